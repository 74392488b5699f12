/*
 * Base class for biometric readers. Subclasses implement identification, enrolment, verification,
 * removal, finger presence and registered-finger lookup. This class keeps the mandatory
 * configuration and the list of people used for matching, and turns raw grey-scale captures into
 * Base64 JPEG strings.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.webapi.TipoDispositivo;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.jboss.resteasy.util.Base64;

public abstract class AbstractDevice {

    public static final int DEFAULT_CAPTURE_TIMEOUT = 10000;

    private List<Pessoa> pessoas;
    private DeviceConfiguration configuration;

    /**
     * A null configuration is rejected here, so getConfiguration never returns null.
     */
    public AbstractDevice(DeviceConfiguration configuration) throws PontualDeviceException {
        if (configuration == null) {
            throw new PontualDeviceException("Configuração do dispositivo inválida");
        }

        this.configuration = configuration;
    }

    public abstract Pessoa identify() throws PontualDeviceException;

    public abstract EnrollResult enroll(String pessoaId, Integer codigoDedo) throws PontualDeviceException;

    public abstract VerifyResult verify(String pessoaId, Integer codigoDedo) throws PontualDeviceException;

    public abstract String remove(String pessoaId, Integer codigoDedo) throws PontualDeviceException;

    public abstract boolean isFingerPresent() throws PontualDeviceException;

    public abstract int[] getRegisteredFingers(String pessoaId) throws PontualDeviceException;

    public abstract void close();

    public abstract TipoDispositivo getType();

    /**
     * Stores the reference as given; null is accepted and makes getPessoas return an empty list.
     */
    public void setPessoas(List<Pessoa> pessoas) throws PontualDeviceException {
        this.pessoas = pessoas;
    }

    /**
     * data holds one grey byte per pixel, row by row, so it needs at least w*h bytes; a 256x360
     * capture, for example, needs 92,160. The image is stretched to a fixed 130x170 regardless of
     * its aspect ratio, encoded as JPEG and returned as Base64 text. An IOException is rethrown as
     * PontualDeviceException.
     */
    protected String exportImage(int w, int h, byte[] data) throws PontualDeviceException {
        try {
            BufferedImage fingerImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            fingerImage.getRaster().setDataElements(0, 0, w, h, data);
            BufferedImage novaImagem = new BufferedImage(130, 170, fingerImage.getType());
            Graphics2D g2d = novaImagem.createGraphics();
            g2d.drawImage(fingerImage, 0, 0, 130, 170, null);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ImageIO.write(novaImagem, "jpg", outputStream);
            return Base64.encodeBytes(outputStream.toByteArray());
        } catch (IOException ex) {
            throw new PontualDeviceException("Falha ao gerar imagem", ex);
        }
    }

    /**
     * Never returns null, so subclasses can iterate without checks.
     */
    protected List<Pessoa> getPessoas() {
        if (pessoas == null) {
            return Collections.emptyList();
        }
        return pessoas;
    }

    protected DeviceConfiguration getConfiguration() {
        return configuration;
    }
}
