/*
 * Holds one shared JAX-RS client for the remote Pontual API and exposes one method per endpoint,
 * each posting a JSON body to a path under the configured API URL. The client runs on an Apache
 * HttpClient engine with a TLS socket factory, an optional proxy from the configuration and a Gson
 * body handler. Every call goes through request, which adds credential and version headers, turns
 * non-OK replies into PontualException subclasses and records in the offline flag whether the
 * server answered.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.TokenExpiredException;
import com.fenvanix.pontual.webapi.ErrorDto;
import com.fenvanix.pontual.webapi.FuncionarioRequestDto;
import com.fenvanix.pontual.webapi.FuncionarioResponseDto;
import com.fenvanix.pontual.webapi.GravaMarcacaoRequestDto;
import com.fenvanix.pontual.webapi.HoraResponseDto;
import com.fenvanix.pontual.webapi.InformacoesMaquinaRequestDto;
import com.fenvanix.pontual.webapi.InformacoesMaquinaResponseDto;
import com.fenvanix.pontual.webapi.LoginRequestDto;
import com.fenvanix.pontual.webapi.LoginResponseDto;
import com.fenvanix.pontual.webapi.RelogioRequestDto;
import com.fenvanix.pontual.webapi.RelogioResponseDto;
import com.fenvanix.pontual.webapi.RelogiosResponseDto;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PontualFly {

    private static final Logger LOGGER = LoggerFactory.getLogger(PontualFly.class);
    /**
     * Built eagerly when the class loads, so a TLS setup failure surfaces there as an unchecked
     * exception.
     */
    private static final PontualFly INSTANCE = new PontualFly();

    private final Client client;
    /**
     * Reflects only the last request: true after a transport failure, false as soon as any HTTP
     * response arrives, even an error status.
     */
    private boolean offline;

    private PontualFly() {
        ResteasyClientBuilder builder = new ResteasyClientBuilder();
        if (Constants.isTest() || Constants.isDevelopment()) {
            builder.disableTrustManager().hostnameVerification(ResteasyClientBuilder.HostnameVerificationPolicy.ANY);
        }
        SSLConnectionSocketFactory factory = getSslConnectionSocketFactory();
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .setSSLSocketFactory(factory);
        configureProxy(httpClientBuilder);
        final ApacheHttpClient4Engine httpClientEngine = new ApacheHttpClient4Engine(httpClientBuilder.build());
        client = builder
                .connectionPoolSize(3)
                .httpEngine(httpClientEngine)
                .register(GsonMessageBodyHandler.class)
                .build();
    }

    public static PontualFly getInstance() {
        return INSTANCE;
    }

    /**
     * NoSuchAlgorithmException and KeyManagementException become UnsupportedOperationException, so
     * the constructor declares no checked exceptions.
     */
    private SSLConnectionSocketFactory getSslConnectionSocketFactory() {
        try {
            SSLContext sslContext = SSLContexts.custom().useTLS().build();
            return new SSLConnectionSocketFactory(
                    sslContext,
                    new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"},
                    null,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new UnsupportedOperationException("Falha ao configurar o TLS", e);
        }
    }

    public LoginResponseDto login(RequestResource<LoginRequestDto> request) throws PontualException {
        return request(request, LoginResponseDto.class, "login");
    }

    public RelogiosResponseDto relogios(RequestResource<Void> request) throws PontualException {
        return request(request, RelogiosResponseDto.class, "admin/relogios");
    }

    public RelogioResponseDto relogio(RequestResource<RelogioRequestDto> request) throws PontualException {
        // The relogio id goes into the path, so id 42 posts to admin/relogios/42; the body must be
        // non-null.
        return request(request, RelogioResponseDto.class, "admin/relogios/" + request.getBody().getIdRelogio());
    }

    public InformacoesMaquinaResponseDto informacoesMaquina(RequestResource<InformacoesMaquinaRequestDto> request) throws PontualException {
        return request(request, InformacoesMaquinaResponseDto.class, "admin/informacoes");
    }

    public FuncionarioResponseDto funcionarios(RequestResource<FuncionarioRequestDto> request) throws PontualException {
        return request(request, FuncionarioResponseDto.class, "pessoal/matriculas");
    }

    public HoraResponseDto hora(RequestResource<Object> requestDto) throws PontualException {
        return request(requestDto, HoraResponseDto.class, "admin/horarios");
    }

    public void gravaMarcacoes(RequestResource<GravaMarcacaoRequestDto> requestDto) throws PontualException {
        // The body is read as Void, so only the status matters; a non-OK status still throws.
        request(requestDto, Void.class, "marcacao/marcacoes");
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Each call is a POST carrying the user access, bearer token and agent version from the
     * resource; credentials and version must be non-null.
     */
    private <T, E> T request(RequestResource<E> resource, Class<T> responseDto, String path) throws PontualException {
        try {
            WebTarget target = getWebTarget().path(path);
            AuthCredentials credentials = resource.getCredentials();
            Response response = target
                    .request()
                    .accept("application/json")
                    .header("User-Access", credentials.getUserAccess())
                    .header("Authorization", "Bearer " + credentials.getAccessToken())
                    .header("Pontual-Agent-Version", resource.getVersion().toString())
                    .header("Content-Type", "application/json")
                    .post(Entity.entity(resource.getBody(), "application/json"));
            offline = false;
            // Any status other than 200 is read as an ErrorDto, so a 201 or 204 reply also takes
            // this path; initializeErrorType runs before translateException reads the type.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                ErrorDto errorDto = response.readEntity(ErrorDto.class);
                errorDto.initializeErrorType();
                throw translateException(errorDto);
            }
            return response.readEntity(responseDto);
        } catch (ProcessingException ex) {
            offline = true;
            throw new PontualException("Falha na comunicação com o servidor remoto", ex);
        }
    }

    /**
     * A null type gives a plain PontualException, OUTDATED an OutdatedException and TOKEN_EXPIRADO
     * a TokenExpiredException, each with the server's message; other types fall back to
     * PontualException, which the scheduled sync task only logs.
     */
    private PontualException translateException(ErrorDto error) {
        if (error.getErrorType() == null) {
            return new PontualException(error.getMessage());
        }
        switch (error.getErrorType()) {
            case OUTDATED:
                return new OutdatedException(error.getMessage());
            case TOKEN_EXPIRADO:
                return new TokenExpiredException(error.getMessage());
            default:
                return new PontualException(error.getMessage());
        }
    }

    private WebTarget getWebTarget() {
        // The base URL is read from Constants on each call rather than cached.
        return client.target(Constants.getApiUrl());
    }

    /**
     * An absent or empty setting leaves the client connecting directly; a malformed URL is logged
     * and also leaves it direct.
     */
    private void configureProxy(HttpClientBuilder builder) {
        String proxy = Constants.getProxyUrl();

        if (proxy == null || proxy.isEmpty()) {
            return;
        }

        try {
            URL url = new URL(proxy);
            String userInfo = url.getUserInfo();

            // URL.getPort gives -1 when the proxy URL names no port.
            builder.setProxy(new HttpHost(url.getHost(), url.getPort(), url.getProtocol()));

            if (userInfo != null && !userInfo.isEmpty()) {
                // Splits at the first colon only, so a password may contain colons: user:pa:ss
                // gives user and pa:ss.
                String[] auth = userInfo.split(":", 2);

                if (auth.length == 2) {
                    String user = auth[0];
                    String pass = auth[1];

                    BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

                    // The credentials apply only to the proxy's host and port.
                    credentialsProvider.setCredentials(new AuthScope(url.getHost(), url.getPort()), new UsernamePasswordCredentials(user, pass));

                    builder.setDefaultCredentialsProvider(credentialsProvider);
                } else {
                    // The proxy stays set, just without credentials.
                    LOGGER.error("Não foi possível configurar a autenticação do proxy");
                }
            }
        } catch (
                MalformedURLException e) {
            LOGGER.error("Não foi possível configurar o proxy", e);
        }
    }
}
