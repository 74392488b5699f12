/*
 * Immutable pair returned by an enroll call: the trace string the device built and the captured
 * finger image as a string.
 */
package com.fenvanix.pontual.agent.biometrics;

public class EnrollResult {

    private String trilhaBiometrica;

    private String imagem;

    public EnrollResult(String trilhaBiometrica, String imagem) {
        this.trilhaBiometrica = trilhaBiometrica;
        this.imagem = imagem;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    public String getImagem() {
        return imagem;
    }

}
