/*
 * Installs a CA certificate for the agent. install first copies the bundled cacert.crt and
 * keystore.jks from the classpath into the agent home's cert directory, then calls the
 * platform-specific doInstall. getInstance lazily creates one subclass per process, Windows or
 * Linux, under the class lock. An IOException during extraction is logged instead of thrown, so
 * doInstall is skipped and install still returns normally. executeCommand is a helper for
 * subclasses that run external tools.
 */
package com.fenvanix.pontual.agent.cert;

import com.fenvanix.pontual.agent.Constants;
import com.sun.jna.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CertManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertManager.class);

    /**
     * Cached singleton, set once inside the synchronized getInstance.
     */
    private static CertManager INSTANCE;

    public synchronized static CertManager getInstance() {
        if ( INSTANCE == null ) {
            if (Platform.isWindows()) {
                INSTANCE = new WindowsCertManager();
            } else {
                INSTANCE = new LinuxCertManager();
            }
        }
        return INSTANCE;
    }

    protected CertManager() {
    }

    /**
     * Final, so subclasses cannot reorder the steps; doInstall reads the files that
     * extractCertificates writes.
     */
    public final void install() {
        LOGGER.info("Instalando certificados");
        try {
            extractCertificates();
            doInstall();
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    protected abstract void doInstall();

    protected void extractCertificates() throws IOException {
        LOGGER.info("Extraindo certificados");
        File certDir = new File(Constants.getHome()+"/cert");
        // mkdirs is attempted only when the directory is missing, and a false result then means it
        // could not be created.
        if ( !certDir.exists() && !certDir.mkdirs() ) {
            throw new IOException("Falha ao criar diretório para os certificados.");
        }
        copyResourceFile("/cert/cacert.crt", Constants.getHome()+"/cert/cacert.crt");
        copyResourceFile("/cert/keystore.jks", Constants.getHome()+"/cert/keystore.jks");
    }

    protected void copyResourceFile(String source, String dist) throws IOException {
        File distFile = new File(dist);
        // An existing copy is deleted first, so each install replaces it with the bundled
        // resource.
        if ( distFile.exists() && !distFile.delete() ) {
            throw new IOException("Falha ao excluir o arquivo " + distFile.getName() + ".");
        }
        // IOExceptions from opening the output file or copying are rewrapped with a generic
        // message, keeping the original as the cause.
        try (InputStream is = getClass().getResourceAsStream(source); OutputStream os = new FileOutputStream(distFile)) {
            IOUtils.copy(is, os);
        } catch (IOException ex) {
            throw new IOException("Falha ao extrair recursos", ex);
        }
    }

    protected void executeCommand(String command) throws IOException {
        Process process;
        try {
            LOGGER.info("Executando comando: " + command);
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec(command);
            // Standard output is read to the end before waitFor, and only that output is included
            // in the error text.
            String processOut = IOUtils.toString(process.getInputStream());
            int errorCode = process.waitFor();
            if (errorCode != 0) {
                throw new IOException("Comando '"+command+"' retornou o código de erro" + errorCode + "\n Saida: " + processOut);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("Falha comando '"+command+"'", ex);
        }
    }

}
