/*
 * Lists each voice prompt the agent can play, pairing a WAV file name under the classpath folder
 * /sounds with an optional delay value. getAudio opens the prompt as an audio stream for
 * SoundPlayer, and getDelay gives callers the stored number.
 */
package com.fenvanix.pontual.agent.sound;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public enum SoundAction {

    CARTAO_VALIDO_INSIRA_DIGITAL("cartao-identificado-insira-digital.wav"),
    CARTAO_INVALIDO("cartao-nao-identificado.wav"),
    DIGITAL_IDENTIFICADA("digital-identificada.wav", 2000),
    DIGITAL_NAO_ENCONTRADA("digital-nao-identificada.wav"),
    FALHA_IDENTIFICACAO("falha-identificacao.wav"),
    FALHA_REGISTRO("falha-marcacao.wav"),
    IDENTIFICANDO_DIGITAL("identificando-digital.wav"),
    MARCACAO_CANCELADA("marcacao-cancelada.wav"),
    MARCACAO_REALIZADA("marcacao-realizada.wav"),
    MATRICULA_ENCONTRADA("matricula-encontrada.wav", 500),
    MATRICULA_NAO_ENCONTRADA("matricula-nao-encontrada.wav"),
    MATRICULA_SEM_PERMISSAO("matricula-sem-permissao.wav");

    private final String fileName;
    /**
     * Zero unless the two-argument constructor sets it; only DIGITAL_IDENTIFICADA (2000) and
     * MATRICULA_ENCONTRADA (500) do.
     */
    private final int delay;

    SoundAction(String fileName) {
        this(fileName, 0);
    }

    SoundAction(String fileName, int delay) {
        this.fileName = fileName;
        this.delay = delay;
    }

    public AudioInputStream getAudio() throws IOException, UnsupportedAudioFileException {
        // Each call opens a new stream, which the caller must close.
        return AudioSystem.getAudioInputStream(getClass().getResource("/sounds/" + fileName));
    }

    public int getDelay() {
        return delay;
    }
}
