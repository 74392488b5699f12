/*
 * Holds one finger's code and its list of biometric templates, which can be added as raw bytes or
 * as Base64 text.
 */
package com.fenvanix.pontual.agent.biometrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.resteasy.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DedoInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(DedoInfo.class);

    private int codigo;
    private List<byte[]> trilhas = new ArrayList<>();

    /**
     * Text that fails to decode is logged and dropped, so the list gains no entry.
     */
    public void addTrilha(String trilha) {
        try {
            addTrilha(Base64.decode(trilha));
        } catch (IOException ex) {
            LOGGER.warn("Falha ao converter da trilha biometrica", ex);
        }
    }

    public void addTrilha(byte[] trilha) {
        trilhas.add(trilha);
    }

    /**
     * Replaces all existing templates with this single one; DedoList.add uses it when re-capturing
     * a finger that is already stored.
     */
    public void setTrilha(byte[] trilha) {
        trilhas.clear();
        trilhas.add(trilha);
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<byte[]> getTrilhas() {
        return trilhas;
    }

}
