/*
 * Updates the agent's bootstrap jar when the running version is below 02.1.08-018, and reports
 * whether a restart is needed. update retries doUpdate every 60 seconds until one attempt
 * completes. doUpdate compares the jar's checksum before and after UpdateUtils.update. The
 * download URL comes from the API through getUpdateUrl, with a fixed fallback.
 */
package com.fenvanix.pontual.agent.update;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.commons.UpdateFaultException;
import com.fenvanix.pontual.agent.commons.UpdateUtils;
import com.fenvanix.pontual.webapi.Versao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapUpdate {

    private static final Logger LOGGER = LoggerFactory.getLogger(BootstrapUpdate.class);
    private static final BootstrapUpdate INSTANCE = new BootstrapUpdate();
    private static final String FILENAME = "pontual-agent-bootstrap.jar";


    public static BootstrapUpdate getInstance() {
        return INSTANCE;
    }

    public boolean update() {
        LOGGER.info("Realizando checagem de atualização do pontual agent bootstrap");
        if (Constants.getVersion().isLower(Versao.valueOf("02.1.08-018"))) {
            boolean precisaReiniciar = false;
            boolean updated;
            // Loops with no attempt limit: the method returns only after doUpdate completes
            // without throwing.
            do {
                try {
                    precisaReiniciar = doUpdate();
                    updated = true;
                } catch (Exception ex) {
                    LOGGER.error("Falha ao atualizar bootstrap", ex);
                    updated = false;
                    try { // Aguarda 60 segundos para iniciar uma nova tentativa de download
                        // An interrupt during this wait is logged, and the loop goes on to the
                        // next attempt.
                        Thread.sleep(60_000L);
                    } catch (InterruptedException e) {
                        LOGGER.error("Falha ao adormecer processo", e);
                    }
                }
            } while (!updated);

            return precisaReiniciar;
        } else {
            LOGGER.info("Atualização do pontual-agent-bootstrap.jar não necessaria");
            return false;
        }
    }

    private boolean doUpdate() throws UpdateFaultException {
        try {
            String bootstrapFilePath = Constants.getHome() + "/lib/" + FILENAME;
            String oldBootstrapChecksum = UpdateUtils.getChecksum(bootstrapFilePath);

            UpdateUtils.update(Constants.getHome(), getUpdateUrl());

            LOGGER.info("Atualização do pontual-agent-bootstrap.jar efetuada com sucesso");

            LOGGER.info("Checksum boostrap antigo: " + oldBootstrapChecksum);
            String checksumArquivoAtualizado = UpdateUtils.getChecksum(bootstrapFilePath);
            LOGGER.info("Checksum boostrap atualizado: " + checksumArquivoAtualizado);

            // A restart is needed when there was no earlier checksum or the checksum changed: old
            // null gives true, old "a1" with new "a1" gives false, and old "a1" with new "b2"
            // gives true.
            return oldBootstrapChecksum == null || !oldBootstrapChecksum.equals(checksumArquivoAtualizado);
        } catch (Exception e) {
            LOGGER.error("Falha ao atualizar pontual-agent-bootstrap.jar", e);
            // Any failure, including one from getUpdateUrl, is rewrapped so update sees a single
            // exception type and schedules a retry.
            throw new UpdateFaultException("Falha ao atualizar pontual-agent-bootstrap.jar", e);
        }
    }

    private static String getUpdateUrl() throws IOException {
        // The current time as the query string makes each request URL distinct, which together
        // with setUseCaches(false) keeps cached answers out.
        URL url = new URL(Constants.getApiUrl() + "/update-url?" + System.currentTimeMillis());
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            // Only the first line of the response body is used as the update URL.
            return reader.readLine();
        } catch (Exception e) {
            LOGGER.warn("Falha ao recuperar url do update", e);
            // The fallback covers failures while opening or reading the response; errors from new
            // URL or openConnection escape to doUpdate instead.
            return Constants.getApiUrl() + "/downloads/pontual-agent.zip?" + System.currentTimeMillis();
        }
    }
}
