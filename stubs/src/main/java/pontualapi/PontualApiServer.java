/*
 * Stand-in for the Pontual API server, which cannot be had here: a small HTTP server on this
 * machine that answers what the agent asks of the API, from a JSON data file read again at every
 * request (stubs/pontual-api.json is a sample). Started with the API URL the agent is given
 * (pontual.agent.api.url), the agent version it offers and the data file:
 *
 *   java -cp "target/classes:target/home/lib/*" pontualapi.PontualApiServer http://localhost:8098/pontual-ponto/api 2020.1.0 stubs/pontual-api.json [update.zip]
 *
 * GET <api url>/version answers that version. With a fourth argument, the update package (a zip),
 * GET <api url>/update-url answers <api url>/downloads/pontual-agent.zip, which serves that file.
 *
 * The agent's requests are POSTs with a JSON body and the headers Authorization (Bearer <token>)
 * and Pontual-Agent-Version: a token missing from the data file's "tokens" gets 401 "Token
 * expirado", a version below "versaoMinima" gets 412 "Agente desatualizado", and a path or relógio
 * the data file does not hold gets 404 "Recurso não encontrado: <path>", as an ErrorDto (code,
 * message). Employees removed from the data file are answered as removed from then on.
 */
package pontualapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvanix.pontual.webapi.Versao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PontualApiServer {

    private final HttpServer server;
    private final String basePath;
    private final String version;
    private final String dataFile;
    private final String updateFile;
    private final String apiUrl;
    private final Gson gson = new Gson();

    /**
     * Employees as last read from the data file, by idMatricula, with the time each was last seen to
     * change and the time each one missing from the file was seen to go.
     */
    private final Map<Integer, JsonObject> funcionarios = new HashMap<>();
    private final Map<Integer, Long> alteracoes = new HashMap<>();
    private final Map<Integer, Long> exclusoes = new HashMap<>();
    private final Map<Integer, JsonObject> informacoes = new HashMap<>();
    private final JsonArray marcacoes = new JsonArray();
    private long ultimaLeitura;

    public PontualApiServer(String apiUrl, String version, String dataFile, String updateFile) throws IOException {
        URI uri = URI.create(apiUrl);
        this.apiUrl = apiUrl;
        this.updateFile = updateFile;
        this.basePath = uri.getPath().replaceAll("/$", "");
        this.version = version;
        this.dataFile = dataFile;
        this.server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        this.server.createContext(basePath + "/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PontualApiServer server = new PontualApiServer(args[0], args[1], args[2], args.length > 3 ? args[3] : null);
        server.start();
        System.out.println("Pontual API stand-in em " + args[0] + ", versão " + args[1] + ", dados " + args[2]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The marcações received so far.
     */
    public synchronized JsonArray getMarcacoes() {
        return marcacoes.deepCopy();
    }

    /**
     * The machine information received so far, by idRelogio.
     */
    public synchronized JsonObject getInformacoes(int idRelogio) {
        return informacoes.get(idRelogio);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            if ("GET".equals(exchange.getRequestMethod())) {
                if ("/version".equals(path)) {
                    send(exchange, 200, "text/plain", version);
                } else if (updateFile != null && "/update-url".equals(path)) {
                    send(exchange, 200, "text/plain", apiUrl + "/downloads/pontual-agent.zip");
                } else if (updateFile != null && "/downloads/pontual-agent.zip".equals(path)) {
                    byte[] zip = Files.readAllBytes(Paths.get(updateFile));
                    exchange.getResponseHeaders().set("Content-Type", "application/zip");
                    exchange.sendResponseHeaders(200, zip.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(zip);
                    }
                } else {
                    send(exchange, 404, "text/plain", "");
                }
                return;
            }
            JsonObject dados = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String agentVersion = exchange.getRequestHeaders().getFirst("Pontual-Agent-Version");
            if (agentVersion == null || Versao.valueOf(agentVersion).isLower(Versao.valueOf(dados.get("versaoMinima").getAsString()))) {
                sendError(exchange, 412, "Agente desatualizado");
            } else if (!accepts(dados.getAsJsonArray("tokens"), authorization)) {
                sendError(exchange, 401, "Token expirado");
            } else {
                JsonObject body;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement element = JsonParser.parseReader(reader);
                    body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                }
                JsonElement resposta = answer(path, body, dados);
                if (resposta == null) {
                    sendError(exchange, 404, "Recurso não encontrado: " + path);
                } else {
                    // the answers to the agent's POSTs are JSON, an empty body included
                    send(exchange, 200, "application/json", resposta.isJsonNull() ? "" : gson.toJson(resposta));
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            sendError(exchange, 500, String.valueOf(ex.getMessage()));
        }
    }

    private JsonElement answer(String path, JsonObject body, JsonObject dados) {
        JsonObject resposta = new JsonObject();
        if ("/admin/relogios".equals(path)) {
            resposta.add("relogios", dados.getAsJsonArray("relogios"));
        } else if (path.startsWith("/admin/relogios/")) {
            int idRelogio = Integer.parseInt(path.substring("/admin/relogios/".length()));
            for (JsonElement relogio : dados.getAsJsonArray("relogios")) {
                if (relogio.getAsJsonObject().get("idRelogio").getAsInt() == idRelogio) {
                    resposta.add("relogio", relogio);
                    return resposta;
                }
            }
            return null;
        } else if ("/pessoal/matriculas".equals(path)) {
            long agora = atualizaFuncionarios(dados.getAsJsonArray("funcionarios"));
            Long ultimaAtualizacao = body.has("ultimaAtualizacao") ? body.get("ultimaAtualizacao").getAsLong() : null;
            JsonArray alterados = new JsonArray();
            for (Map.Entry<Integer, JsonObject> funcionario : funcionarios.entrySet()) {
                if (ultimaAtualizacao == null || alteracoes.get(funcionario.getKey()) > ultimaAtualizacao) {
                    alterados.add(funcionario.getValue());
                }
            }
            JsonArray excluidos = new JsonArray();
            for (Map.Entry<Integer, Long> exclusao : exclusoes.entrySet()) {
                if (ultimaAtualizacao == null || exclusao.getValue() > ultimaAtualizacao) {
                    excluidos.add(exclusao.getKey());
                }
            }
            resposta.addProperty("ultimaAtualizacao", agora);
            resposta.add("funcionarios", alterados);
            resposta.add("funcionariosExcluidos", excluidos);
        } else if ("/admin/horarios".equals(path)) {
            resposta.addProperty("horaUtcServidor", System.currentTimeMillis());
        } else if ("/admin/informacoes".equals(path)) {
            JsonObject recebidas = body.getAsJsonObject("informacoes");
            recebidas.addProperty("dhSincronizacao", System.currentTimeMillis());
            informacoes.put(recebidas.get("idRelogio").getAsInt(), recebidas);
            System.out.println("Informações da máquina recebidas: " + recebidas);
            resposta.add("informacoes", recebidas);
        } else if ("/marcacao/marcacoes".equals(path)) {
            for (JsonElement marcacao : body.getAsJsonArray("marcacoes")) {
                marcacoes.add(marcacao);
                System.out.println("Marcação recebida: " + marcacao);
            }
            return JsonNull.INSTANCE;
        } else {
            return null;
        }
        return resposta;
    }

    /**
     * Compares the file's employees with the ones read before; returns the time of this reading,
     * always later than the one before.
     */
    private long atualizaFuncionarios(JsonArray lidos) {
        long agora = ultimaLeitura = Math.max(System.currentTimeMillis(), ultimaLeitura + 1);
        Map<Integer, JsonObject> atuais = new HashMap<>();
        for (JsonElement lido : lidos) {
            atuais.put(lido.getAsJsonObject().get("idMatricula").getAsInt(), lido.getAsJsonObject());
        }
        for (Map.Entry<Integer, JsonObject> atual : atuais.entrySet()) {
            if (!atual.getValue().equals(funcionarios.get(atual.getKey()))) {
                alteracoes.put(atual.getKey(), agora);
            }
            exclusoes.remove(atual.getKey());
        }
        for (Integer idMatricula : funcionarios.keySet()) {
            if (!atuais.containsKey(idMatricula)) {
                exclusoes.put(idMatricula, agora);
                alteracoes.remove(idMatricula);
            }
        }
        funcionarios.clear();
        funcionarios.putAll(atuais);
        return agora;
    }

    private static boolean accepts(JsonArray tokens, String authorization) {
        for (JsonElement token : tokens) {
            if (("Bearer " + token.getAsString()).equals(authorization)) {
                return true;
            }
        }
        return false;
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        send(exchange, status, "application/json", gson.toJson(error));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
