/*
 * Result of a verify call: whether the captured finger matched the stored trace, plus the captured
 * image string.
 */
package com.fenvanix.pontual.agent.biometrics;

public class VerifyResult {

    private Boolean matches;

    private String imagem;

    public VerifyResult(Boolean matches, String imagem) {
        this.matches = matches;
        this.imagem = imagem;
    }

    public Boolean getMatches() {
        return matches;
    }

    public String getImagem() {
        return imagem;
    }
}
