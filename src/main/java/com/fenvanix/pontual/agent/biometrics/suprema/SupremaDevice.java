/*
 * Drives a Suprema fingerprint scanner through JNA bindings to the UFScanner and UFMatcher native
 * libraries, keeping one handle for scanning and one for matching. The constructor loads both
 * libraries, binds the first scanner, creates a matcher and writes the security level and timeout
 * to the scanner. Capture repeats reads until the extracted template reaches the quality
 * threshold, and result images are read back from the scanner's own capture buffer. setPessoas
 * fills an in-memory list of people and templates that identify compares in order through the
 * matcher handle.
 */
package com.fenvanix.pontual.agent.biometrics.suprema;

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
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.suprema.ufe33.UFMatcherClass;
import com.suprema.ufe33.UFScannerClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupremaDevice extends AbstractDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupremaDevice.class);

    private UFScannerClass libScanner;
    private UFMatcherClass libMatcher;
    /**
     * Both handles stay null until setup assigns them; checkState rejects calls while either is
     * null.
     */
    private Pointer scannerHandler;
    private Pointer matcherHandler;
    private final List<PessoaContext> contexts;
    /**
     * Minimum extracted template quality that capture waits for: 30, 50 or 70.
     */
    private int imageQuality;

    public SupremaDevice(DeviceConfiguration deviceConfiguration) throws PontualDeviceException {
        super(deviceConfiguration);
        try {
            // Libraries are loaded by name through JNA; failure to load either one surfaces as
            // PontualDeviceException.
            libMatcher = Native.loadLibrary("UFMatcher", UFMatcherClass.class);
            libScanner = Native.loadLibrary("UFScanner", UFScannerClass.class);
        } catch (Throwable t) {
            throw new PontualDeviceException("Falha ao iniciar biblioteca do dispositivo", t);
        }

        // The scanner must be initialized first, because configure writes parameters to
        // scannerHandler. A failing step releases what the earlier ones took.
        try {
            initScanner();
            initMatcher();
            configure();
        } catch (PontualDeviceException ex) {
            close();
            throw ex;
        }

        contexts = new ArrayList<>();
    }

    /**
     * Maps the configured security level onto the scanner's scale: 7 gives 3, 8 gives 5, 9 gives 7
     * and any other value 2. Image quality setting 1 gives 30, 3 gives 70, otherwise 50. The level
     * is written as scanner parameter 203 and the capture timeout as 201.
     */
    private void configure() throws PontualDeviceException {
        int securityLevel = 2;
        switch (getConfiguration().getSecurityLevel()) {
            case 7:
                securityLevel = 3;
                break;
            case 8:
                securityLevel = 5;
                break;
            case 9:
                securityLevel = 7;
                break;
        }

        imageQuality = 50;
        if (getConfiguration().getImageQuality() == 1) {
            imageQuality = 30;
        } else if (getConfiguration().getImageQuality() == 3) {
            imageQuality = 70;
        }

        LOGGER.info("Configurando dipositivo " + "[NivelSeguranca: " + securityLevel + ", Timeout: " + DEFAULT_CAPTURE_TIMEOUT + ", QuantidadeMaximaDigitais: " + getConfiguration().getMaxFingerCount() + ", QualidadeImagem: " + imageQuality + "]");

        handlerScannerReturn(libScanner.UFS_SetParameter(scannerHandler, 203, new IntByReference(securityLevel)), "Falha ao configurar nível de segurança do dispositivo");
        handlerScannerReturn(libScanner.UFS_SetParameter(scannerHandler, 201, new IntByReference(DEFAULT_CAPTURE_TIMEOUT)), "Falha ao configurar timeout do dispositivo");
    }

    /**
     * Creates the matcher handle that identify and verify pass to UFM_Verify, then writes 1 to
     * matcher parameter 301; UFM_Create returns the handle through refMatcher.
     */
    private void initMatcher() throws PontualDeviceException {
        final PointerByReference refMatcher = new PointerByReference();
        handlerMatcherReturn(libMatcher.UFM_Create(refMatcher), "Falha ao iniciar biblioteca de reconhecimento");
        matcherHandler = refMatcher.getValue();

        handlerMatcherReturn(libMatcher.UFM_SetParameter(matcherHandler, 301, new IntByReference(1)), "Falha ao configurar biblioteca de reconhecimento");
    }

    /**
     * Initializes the driver, requires at least one scanner and binds the handle of scanner 0. It
     * writes 2 to parameter 203 and selects template type 2001; configure later overwrites
     * parameter 203 with the mapped level.
     */
    private void initScanner() throws PontualDeviceException {
        int ret = libScanner.UFS_Init();
        if (ret == -201) {
            // driver needs to be updated before use
            handlerScannerReturn(libScanner.UFS_Update(), "Não foi possível atualizar o driver");
        } else {
            // Any other non-zero code from UFS_Init stops construction.
            handlerScannerReturn(ret, "Não foi possível inicializar o driver");
        }

        final IntByReference refScannerNumber = new IntByReference();
        handlerScannerReturn(libScanner.UFS_GetScannerNumber(refScannerNumber), "Falha ao obter número de dispositivos");
        // A successful call that reports zero scanners is still a failure, raised before handle 0
        // is requested.
        if (refScannerNumber.getValue() <= 0) {
            throw new PontualDeviceException("Nenhum dispositivo encontrado");
        }

        final PointerByReference refScanner = new PointerByReference();
        handlerScannerReturn(libScanner.UFS_GetScannerHandle(0, refScanner), "Falha ao abrir dispositivo");
        scannerHandler = refScanner.getValue();

        final IntByReference pValue = new IntByReference(2);
        handlerScannerReturn(libScanner.UFS_SetParameter(scannerHandler, 203, pValue), "Falha ao configurar dispositivo");

        handlerScannerReturn(libScanner.UFS_SetTemplateType(scannerHandler, 2001), "Falha ao configurar o tipo de template do dispositivo");

    }

    /**
     * Captures once, then verifies the capture against every stored template of each loaded person
     * in order, returning the first person for whom UFM_Verify reports 1; returns null when
     * nothing matches, and without capturing when no people are loaded.
     */
    @Override
    public Pessoa identify() throws PontualDeviceException {
        checkState();

        if (contexts.isEmpty()) {
            LOGGER.debug("Nenhum pessoa, abortando identificação");
            return null;
        }

        final byte[] trilha = capture();

        // Reused across comparisons; each UFM_Verify call writes it before it is read.
        final IntByReference refVerify = new IntByReference();
        for (PessoaContext context : contexts) {
            for (DedoInfo dedo : context.getDedos()) {
                for (byte[] trilhaArmazenada : dedo.getTrilhas()) {
                    handlerMatcherReturn(libMatcher.UFM_Verify(matcherHandler, trilha, trilha.length, trilhaArmazenada, trilhaArmazenada.length, refVerify), "Falha na verificaçao");
                    if (refVerify.getValue() == 1) {
                        return context.getPessoa();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Capture runs before exportImage in argument order, so the exported image is the one that
     * produced the template added under codigoDedo.
     */
    @Override
    public EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return new EnrollResult(new DedoList(trilhaBiometrica).add(codigoDedo, capture(), getConfiguration()).format(), exportImage());
    }

    /**
     * Compares only the first stored template for codigoDedo. If there is none, refVerify keeps
     * its initial 0 and the result is a non-match, though a capture has still taken place.
     */
    @Override
    public VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        final DedoInfo dedo = new DedoList(trilhaBiometrica).getByCodigo(codigoDedo);
        final byte[] trilha = capture();
        final IntByReference refVerify = new IntByReference();
        if (dedo != null && !dedo.getTrilhas().isEmpty()) {
            final byte[] trilhaArmazenada = dedo.getTrilhas().get(0);
            handlerMatcherReturn(libMatcher.UFM_Verify(matcherHandler, trilha, trilha.length, trilhaArmazenada, trilhaArmazenada.length, refVerify), "Falha na verificaçao");
        }

        return new VerifyResult(refVerify.getValue() == 1, exportImage());
    }

    /**
     * Returns an empty string for a null or empty input without parsing; otherwise the serialized
     * list with codigoDedo removed.
     */
    @Override
    public String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        if (trilhaBiometrica == null || trilhaBiometrica.isEmpty()) {
            return "";
        }

        return new DedoList(trilhaBiometrica).removeByCodigo(codigoDedo).format();
    }

    /**
     * Uninitializes the scanner library and deletes the matcher, logging non-zero codes in hex
     * without throwing. The constructor also calls it when setup fails, possibly before
     * matcherHandler is assigned.
     */
    @Override
    public void close() {
        int ret = libScanner.UFS_Uninit();
        if (ret != 0) {
            LOGGER.error(String.format("[%03X] Falha ao fechar dispositivo", ret));
        }

        ret = libMatcher.UFM_Delete(matcherHandler);
        if (ret != 0) {
            LOGGER.error(String.format("[%03X] Falha ao fechar biblioteca de reconhecimento", ret));
        }
    }

    /**
     * Repeats clear, capture and extract until the extracted quality reaches imageQuality; the
     * loop is entered because refTemplateQuality starts at 0. Elapsed milliseconds beyond
     * DEFAULT_CAPTURE_TIMEOUT are reported as code -212 and therefore as CaptureFailedException.
     * Example: with imageQuality 50, an extraction of quality 40 triggers another capture and one
     * of 60 ends the loop.
     */
    private byte[] capture() throws PontualDeviceException {
        final IntByReference refTemplateSize = new IntByReference();
        final IntByReference refTemplateQuality = new IntByReference();
        // Fixed 512-byte buffer, cut to the extracted size in refTemplateSize when returned.
        final byte[] trilha = new byte[512];
        final long start = System.currentTimeMillis();
        // capture again until the template reaches the configured quality
        while (refTemplateQuality.getValue() < imageQuality) {
            if (System.currentTimeMillis() - start > DEFAULT_CAPTURE_TIMEOUT) {
                handlerScannerReturn(-212, "Tempo de captura esgotado");
            }

            handlerScannerReturn(libScanner.UFS_ClearCaptureImageBuffer(scannerHandler), "Falha ao limpar dispositivo");
            handlerScannerReturn(libScanner.UFS_CaptureSingleImage(scannerHandler), "Falha ao capturar imagem");

            handlerScannerReturn(libScanner.UFS_Extract(scannerHandler, trilha, refTemplateSize, refTemplateQuality), "Falha ao efetuar a extração da digital");

            LOGGER.info("refTemplateQuality {}", refTemplateQuality.getValue());
        }
        return Arrays.copyOf(trilha, refTemplateSize.getValue());
    }

    /**
     * Both handles are needed, the scanner to capture and the matcher to compare.
     */
    private void checkState() throws PontualDeviceException {
        if (scannerHandler == null || matcherHandler == null) {
            throw new PontualDeviceException("Dispositivo não inicializado");
        }
    }

    /**
     * Only a reported value of 1 counts as a finger on the sensor. A non-zero return code throws
     * through handlerScannerReturn, and any Error from the native call is wrapped as
     * PontualDeviceException.
     */
    @Override
    public boolean isFingerPresent() throws PontualDeviceException {
        checkState();

        try {
            final IntByReference refInt = new IntByReference();
            handlerScannerReturn(libScanner.UFS_IsFingerOn(scannerHandler, refInt), "Falha ao verificar a presença da digital");
            return refInt.getValue() == 1;
        } catch (Error e) {
            throw new PontualDeviceException("Falha na comunicação com o dispositivo", e);
        }
    }

    /**
     * People with a null or empty string are skipped with a warning, strings that fail to parse
     * are logged and skipped, and lists that parse empty are left out, so identify sees only
     * people with at least one finger.
     */
    @Override
    public void setPessoas(List<Pessoa> pessoas) throws PontualDeviceException {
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
     * Requires an initialized device, although only the string is parsed.
     */
    @Override
    public int[] getRegisteredFingers(String trilhaBiometrica) throws PontualDeviceException {
        checkState();
        return new DedoList(trilhaBiometrica).getCodigosRegistrados();
    }

    @Override
    public TipoDispositivo getType() {
        return TipoDispositivo.SUPREMA;
    }

    /**
     * Reads the dimensions of the scanner's current capture buffer, copies width*height bytes out
     * and encodes them; e.g. 320x480 needs 153600 bytes. It reflects whatever the last capture
     * left in that buffer.
     */
    private String exportImage() throws PontualDeviceException {
        final IntByReference refResolution = new IntByReference();
        final IntByReference refHeight = new IntByReference();
        final IntByReference refWidth = new IntByReference();

        handlerScannerReturn(libScanner.UFS_GetCaptureImageBufferInfo(scannerHandler, refWidth, refHeight, refResolution), "Falha ao obter informações da imagem");

        final byte[] pImageData = new byte[refWidth.getValue() * refHeight.getValue()];
        handlerScannerReturn(libScanner.UFS_GetCaptureImageBuffer(scannerHandler, pImageData), "Falha ao obter a imagem");

        return exportImage(refWidth.getValue(), refHeight.getValue(), pImageData);
    }

    /**
     * Unlike handlerScannerReturn, every non-zero code here becomes a plain
     * PontualDeviceException.
     */
    private void handlerMatcherReturn(int ret, String errorMesssage) throws PontualDeviceException {
        if (ret != 0) {
            final String message = String.format("[%03X] " + errorMesssage, ret);
            LOGGER.error(message);
            throw new PontualDeviceException(message);
        }
    }

    /**
     * Codes print as at least three uppercase hex digits; a negative int prints in 32-bit two's
     * complement, so -212 shows as FFFFFF2C.
     */
    private void handlerScannerReturn(int ret, String errorMesssage) throws PontualDeviceException {
        if (ret != 0) {
            final String message = String.format("[%03X] " + errorMesssage, ret);
            LOGGER.error(message);

            // -212: capture timed out
            if (ret == -212) {
                throw new CaptureFailedException("Houve algum problema ao identificar a digital da pessoa ou ela não foi inserida a tempo do dispositivo biométrico confirmar a leitura.");
            }

            throw new PontualDeviceException(message);
        }
    }
}
