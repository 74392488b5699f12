/*
 * Drives a SecuGen fingerprint reader through the JSGFPLib JNI binding to capture, enroll, verify
 * and identify fingerprints against stored templates. The constructor loads the library, opens
 * device 0, reads the image dimensions and the maximum template size, and sizes one shared image
 * buffer. Capture fills that buffer and builds a template from it, so exportImage right after a
 * capture returns the image just read. setPessoas replaces the in-memory list of people and parsed
 * templates that identify walks in order, and after close the library reference is null, so every
 * method that calls checkState then fails.
 */
package com.fenvanix.pontual.agent.biometrics.secugen;

import SecuGen.FDxSDKPro.jni.JSGFPLib;
import SecuGen.FDxSDKPro.jni.SGDeviceInfoParam;
import SecuGen.FDxSDKPro.jni.SGFingerInfo;

import com.fenvanix.pontual.agent.biometrics.AbstractDevice;
import com.fenvanix.pontual.agent.biometrics.CaptureFailedException;
import com.fenvanix.pontual.agent.biometrics.DedoInfo;
import com.fenvanix.pontual.agent.biometrics.DedoList;
import com.fenvanix.pontual.agent.biometrics.DeviceConfiguration;
import com.fenvanix.pontual.agent.biometrics.EnrollResult;
import com.fenvanix.pontual.agent.biometrics.PessoaContext;
import com.fenvanix.pontual.agent.biometrics.PontualDeviceException;
import com.fenvanix.pontual.agent.biometrics.VerifyResult;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.webapi.TipoDispositivo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecugenDevice extends AbstractDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecugenDevice.class);

    /**
     * Timeout and quality passed to GetImageEx by isFingerPresent, kept apart from the full
     * capture settings.
     */
    private static final int FINGER_PRESENT_TIMEOUT = 500;
    private static final int FINGER_PRESENT_QUALITY = 10;

    /**
     * Set to null by close; checkState treats null as an uninitialized device.
     */
    private JSGFPLib lib;
    private SGDeviceInfoParam deviceInfoParam;
    /**
     * Quality threshold handed to GetImageEx during capture: 30, 50 or 70, chosen in configure.
     */
    private long imageQuality;
    /**
     * Match threshold passed to MatchTemplate, held within 1..9 by configure.
     */
    private long securityLevel;
    private int maxTemplateSize;
    /**
     * Shared raw image buffer of imageHeight*imageWidth bytes, overwritten by each capture and
     * each presence check, so it holds the last image read.
     */
    private byte[] imageBuffer;
    /**
     * People with parsed templates, replaced as a whole by setPessoas and scanned in insertion
     * order by identify.
     */
    private final List<PessoaContext> contexts;

    public SecugenDevice(DeviceConfiguration configuration) throws PontualDeviceException {
        super(configuration);

        // Any Throwable, including a failure to load the native library, becomes a
        // PontualDeviceException.
        try {
            lib = new JSGFPLib();
        } catch (Throwable t) {
            throw new PontualDeviceException("Falha ao carregar o driver do dispositivo", t);
        }

        // Each SDK call returns 0 on success; handlerApiReturn turns any other code into an
        // exception, so construction stops at the first failing step, closing the library.
        try {
            handlerApiReturn(lib.Init(255L), "Não foi possível inicializar o dispositivo");
            handlerApiReturn(lib.OpenDevice(0L), "Não foi possível abrir o dispositivo");

            deviceInfoParam = new SGDeviceInfoParam();
            handlerApiReturn(lib.GetDeviceInfo(deviceInfoParam), "Não foi possível recuperar as informações do dispositivo");

            final int[] maxSize = new int[1];
            handlerApiReturn(lib.GetMaxTemplateSize(maxSize), "Falha ao recuperar o tamanho maximo do template");
            // GetMaxTemplateSize writes through a one-element array; capture allocates each
            // template with this size.
            maxTemplateSize = maxSize[0];
        } catch (PontualDeviceException ex) {
            close();
            throw ex;
        }

        // Example: a 300x400 image gives a 120000-byte buffer.
        imageBuffer = new byte[deviceInfoParam.imageHeight * deviceInfoParam.imageWidth];

        configure();

        contexts = new ArrayList<>();
    }

    /**
     * Derives securityLevel and imageQuality from the configuration. Example: level 12 becomes 9
     * and level 0 becomes 1; image quality setting 1 gives 30, 3 gives 70 and any other value 50.
     */
    private void configure() {
        securityLevel = getConfiguration().getSecurityLevel();
        // keep the security level within 1..9
        if (securityLevel < 1) {
            securityLevel = 1L;
        } else if (securityLevel > 9) {
            securityLevel = 9L;
        }

        imageQuality = 50;
        if (getConfiguration().getImageQuality() == 1) {
            imageQuality = 30;
        } else if (getConfiguration().getImageQuality() == 3) {
            imageQuality = 70;
        }

        LOGGER.info("Configurando dipositivo " + "[NivelSeguranca: " + securityLevel + ", Timeout: " + DEFAULT_CAPTURE_TIMEOUT + ", QuantidadeMaximaDigitais: " + getConfiguration().getMaxFingerCount() + ", QualidadeImagem: " + imageQuality + "]");
    }

    /**
     * Captures once and compares the capture with every stored template of every loaded person,
     * returning the first person that matches, or null; with no people loaded it returns null
     * without capturing. A non-zero MatchTemplate code ends the search with an exception.
     */
    @Override
    public Pessoa identify() throws PontualDeviceException {
        checkState();
        if (contexts.isEmpty()) {
            LOGGER.debug("Nenhum pessoa, abortando identificação");
            return null;
        }

        final byte[] trilha = capture();

        // MatchTemplate reports through this one-element array, which is reused and read after
        // each call.
        final boolean[] matched = new boolean[1];
        for (PessoaContext context : contexts) {
            for (DedoInfo dedo : context.getDedos()) {
                for (byte[] trilhaArmazenada : dedo.getTrilhas()) {
                    handlerApiReturn(lib.MatchTemplate(trilhaArmazenada, trilha, securityLevel, matched), "Falha na verificaçao");
                    if (matched[0]) {
                        return context.getPessoa();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Arguments run left to right, so capture fills imageBuffer before exportImage reads it, and
     * the returned image belongs to the template just added under codigoDedo.
     */
    @Override
    public EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return new EnrollResult(new DedoList(trilhaBiometrica).add(codigoDedo, capture(), getConfiguration()).format(), exportImage());
    }

    /**
     * Captures even when codigoDedo has no stored template, and then compares only the first one;
     * with nothing to compare, matched stays false and the result is a non-match carrying the
     * captured image.
     */
    @Override
    public VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        final DedoInfo dedo = new DedoList(trilhaBiometrica).getByCodigo(codigoDedo);
        byte[] capture = capture();
        final boolean[] matched = new boolean[1];
        if (dedo != null && !dedo.getTrilhas().isEmpty()) {
            handlerApiReturn(lib.MatchTemplate(dedo.getTrilhas().get(0), capture, securityLevel, matched), "Falha na verificaçao");
        }

        return new VerifyResult(matched[0], exportImage());
    }

    /**
     * Does not touch the sensor; returns the serialized list with codigoDedo removed.
     */
    @Override
    public String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return new DedoList(trilhaBiometrica).removeByCodigo(codigoDedo).format();
    }

    /**
     * A short, low-quality read succeeds only when a finger is on the sensor; any non-zero code,
     * timeout included, yields false rather than an exception. The read overwrites imageBuffer.
     */
    @Override
    public boolean isFingerPresent() throws PontualDeviceException {
        checkState();

        return lib.GetImageEx(imageBuffer, FINGER_PRESENT_TIMEOUT, 0, FINGER_PRESENT_QUALITY) == 0L;
    }

    @Override
    public int[] getRegisteredFingers(String trilhaBiometrica) {
        return new DedoList(trilhaBiometrica).getCodigosRegistrados();
    }

    /**
     * People with a null or empty string are skipped with a warning, strings that fail to parse
     * are logged and skipped, and lists that parse empty are left out.
     */
    @Override
    public void setPessoas(List<Pessoa> pessoas) {
        contexts.clear();
        for (Pessoa pessoa : pessoas) {

            if (pessoa.getTrilhaBiometrica() == null || pessoa.getTrilhaBiometrica().isEmpty()) {
                LOGGER.warn("Pessoa {} sem trilha biometrica", pessoa.getIdPessoa());
                continue;
            }

            try {
                final String trilhaBiometrica = pessoa.getTrilhaBiometrica();
                final DedoList dedos = new DedoList(trilhaBiometrica);
                if (!dedos.isEmpty()) {
                    contexts.add(new PessoaContext(pessoa, dedos));
                }
            } catch (Exception ex) {
                LOGGER.warn("Falha ao efetuar o parse da trilha biometrica da pessoa " + pessoa.getIdPessoa(), ex);
            }

        }

    }

    /**
     * Also called by the constructor when a setup step fails; afterwards lib is null, so
     * checkState rejects further use.
     */
    @Override
    public void close() {
        lib.CloseDevice();
        lib.Close();
        lib = null;
    }

    @Override
    public TipoDispositivo getType() {
        return TipoDispositivo.SECUGEN;
    }

    /**
     * Reads an image at the configured quality, measures its quality for the template metadata and
     * extracts a template of maxTemplateSize bytes, returned untrimmed; the finally block turns
     * the LED off even when a step throws.
     */
    private byte[] capture() throws PontualDeviceException {
        try {
            lib.SetLedOn(true);

            handlerApiReturn(lib.GetImageEx(imageBuffer, DEFAULT_CAPTURE_TIMEOUT, 0, imageQuality), "Falha ao capturar imagem");

            final int[] quality = new int[1];
            handlerApiReturn(lib.GetImageQuality(deviceInfoParam.imageWidth, deviceInfoParam.imageHeight, imageBuffer, quality), "Falha ao verificar a qualidade da imagem");

            byte[] templateBuffer = new byte[maxTemplateSize];

            final SGFingerInfo fingerInfo = new SGFingerInfo();
            fingerInfo.ImageQuality = quality[0];
            fingerInfo.ImpressionType = 0;
            fingerInfo.ViewNumber = 1;

            handlerApiReturn(lib.CreateTemplate(fingerInfo, imageBuffer, templateBuffer), "Falha ao extrair informações da imagem");

            return templateBuffer;
        } finally {
            lib.SetLedOn(false);
        }
    }

    private String exportImage() throws PontualDeviceException {
        return exportImage(deviceInfoParam.imageWidth, deviceInfoParam.imageHeight, imageBuffer);
    }

    /**
     * Prefixes the code to the message, e.g. code 2 gives "[2] " followed by the text; code 54
     * becomes the distinct CaptureFailedException type.
     */
    private void handlerApiReturn(long ret, String errorMesssage) throws PontualDeviceException {
        if (ret != 0L) {
            final String message = String.format("[%d] " + errorMesssage, ret);
            LOGGER.error(message);

            // 54: capture timed out
            if (ret == 54L) {
                throw new CaptureFailedException("Houve algum problema ao identificar a digital da pessoa ou ela não foi inserida a tempo do dispositivo biométrico confirmar a leitura.");
            }

            throw new PontualDeviceException(message);
        }
    }

    private void checkState() throws PontualDeviceException {
        if (lib == null) {
            throw new PontualDeviceException("Dispositivo não inicializado");
        }
    }

}
