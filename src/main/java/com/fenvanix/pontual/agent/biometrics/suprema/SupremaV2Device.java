/*
 * Drives a BioMini fingerprint scanner and matcher through BioMiniSDK calls, behind the
 * AbstractDevice contract. The constructor opens the scanner, then creates the matcher, then
 * applies configuration, and stores the two handles that later calls test through checkState.
 * capture repeats scans until the extracted template reaches the configured quality. enroll,
 * verify and identify then compare or store that template against templates that DedoList decodes
 * from a person's biometric string. setPessoas loads the in-memory list that identify scans, and
 * each SDK return code goes through one of two handler methods that turn nonzero codes into
 * exceptions.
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
import com.suprema.BioMiniSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupremaV2Device extends AbstractDevice {
    private static final Logger LOGGER = LoggerFactory.getLogger(SupremaV2Device.class);

    private BioMiniSDK bioMini;
    /**
     * Filled through a one-element out array by initScanner and still zero before that, which is
     * what checkState tests for.
     */
    private long scannerHandler;
    private long matcherHandler;
    /**
     * Replaced as a whole by setPessoas and only read by identify, in the order people were given.
     */
    private final List<PessoaContext> contexts;
    /**
     * Minimum template quality capture waits for, set by configure to 30, 50 or 70.
     */
    private int imageQuality;

    /**
     * Catches Throwable, so Errors raised while building the SDK object also surface as a
     * PontualDeviceException.
     */
    public SupremaV2Device(DeviceConfiguration deviceConfiguration) throws PontualDeviceException {
        super(deviceConfiguration);
        try {
            bioMini = new BioMiniSDK();
        } catch (Throwable t) {
            throw new PontualDeviceException("Falha ao iniciar biblioteca do dispositivo", t);
        }
        try {
            // initScanner must come first, because configure writes parameters through the
            // scannerHandler it sets.
            initScanner();
            initMatcher();
            configure();
        } catch (PontualDeviceException ex) {
            // No object is built, so what the earlier steps took is released here.
            close();
            throw ex;
        }
        contexts = new ArrayList<>();
    }

    private void configure() throws PontualDeviceException {
        // Maps the configured level to the SDK value, for example 9 gives 7, 8 gives 5, 7 gives 3,
        // and any other value keeps 2.
        int securityLevel = 2;
        switch (getConfiguration().getSecurityLevel()) {
            case 9:
                securityLevel = 7;
                break;

            case 8:
                securityLevel = 5;
                break;

            case 7:
                securityLevel = 3;
                break;

            default:
                break;
        }

        // A configured image quality of 1 gives 30, 3 gives 70, and anything else keeps the
        // default 50.
        imageQuality = 50;
        if (getConfiguration().getImageQuality() == 1) {
            imageQuality = 30;
        } else if (getConfiguration().getImageQuality() == 3) {
            imageQuality = 70;
        }

        LOGGER.info("Configurando dipositivo [" + "NivelSeguranca: " + securityLevel + ", Timeout: " + DEFAULT_CAPTURE_TIMEOUT + ", QuantidadeMaximaDigitais: " + getConfiguration().getMaxFingerCount() + ", QualidadeImagem: " + imageQuality + "]");

        // 203 e 201 são os códigos de parâmetro do scanner no BioMini SDK
        handlerScannerReturn(bioMini.UFS_SetParameter(scannerHandler, 203, new int[]{securityLevel}), "Falha ao configurar n\u00edvel de seguran\u00e7a do dispositivo");
        // configure runs after initScanner, so the security level set here replaces the 2 that
        // initScanner wrote to the same parameter 203.
        handlerScannerReturn(bioMini.UFS_SetParameter(scannerHandler, 201, new int[]{DEFAULT_CAPTURE_TIMEOUT}), "Falha ao configurar timeout do dispositivo");
    }

    private void initMatcher() throws PontualDeviceException {
        // The SDK returns the handle through a one-element array, which is read right after the
        // call succeeds.
        long[] ref_matcher = new long[1];
        handlerMatcherReturn(bioMini.UFM_Create(ref_matcher), "Falha ao iniciar biblioteca de reconhecimento");
        this.matcherHandler = ref_matcher[0];

        int[] param_value = new int[]{1};
        handlerMatcherReturn(bioMini.UFM_SetParameter(matcherHandler, 301, param_value), "Falha ao configurar biblioteca de reconhecimento");
    }

    private void initScanner() throws PontualDeviceException {
        int result = bioMini.UFS_Init();
        // -201: falha na inicialização do driver, tenta atualizá-lo
        if (result == -201) {
            handlerScannerReturn(bioMini.UFS_Update(), "N\u00e3o foi poss\u00edvel atualizar o driver");
        } else {
            handlerScannerReturn(result, "N\u00e3o foi poss\u00edvel inicializar o driver");
        }

        int[] ref_scanner_num = new int[1];
        handlerScannerReturn(bioMini.UFS_GetScannerNumber(ref_scanner_num), "Falha ao obter n\u00famero de dispositivos");
        // A count of zero is reported as its own error even when the SDK call itself returned
        // success.
        if (ref_scanner_num[0] <= 0) {
            throw new PontualDeviceException("Nenhum dispositivo encontrado");
        }

        long[] ref_scanner = new long[1];
        // Always opens index 0, the first scanner reported, even if several are attached.
        handlerScannerReturn(bioMini.UFS_GetScannerHandle(0, ref_scanner), "Falha ao abrir dispositivo");
        this.scannerHandler = ref_scanner[0];

        int[] pValue = new int[]{2};
        handlerScannerReturn(bioMini.UFS_SetParameter(scannerHandler, 203, pValue), "Falha ao configurar dispositivo");
        handlerScannerReturn(bioMini.UFS_SetTemplateType(scannerHandler, 2001), "Falha ao configurar o tipo de template do dispositivo");
    }

    @Override
    public Pessoa identify() throws PontualDeviceException {
        checkState();

        // Returns before capturing, so no finger is requested while nobody is loaded.
        if (this.contexts.isEmpty()) {
            LOGGER.debug("Nenhum pessoa, abortando identifica\u00E7\u00E3o");
            return null;
        }

        byte[] trilha = capture();

        int[] ref_verify = new int[1];
        // The first stored template that matches wins, following list order, and any matcher error
        // ends the whole search with an exception instead of skipping that template.
        for (PessoaContext context : contexts) {
            for (DedoInfo dedo : context.getDedos()) {
                for (byte[] trilhaArmazenada : dedo.getTrilhas()) {
                    handlerMatcherReturn(bioMini.UFM_Verify(matcherHandler, trilha, trilha.length, trilhaArmazenada, trilhaArmazenada.length, ref_verify), "Falha na verifica\u00E7ao");
                    if (ref_verify[0] == 1)
                        return context.getPessoa();
                }
            }
        }

        return null;
    }

    @Override
    public EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        // capture runs before exportImage, which reads the image buffer that this capture left on
        // the scanner.
        return new EnrollResult(new DedoList(trilhaBiometrica).add(codigoDedo, capture(), getConfiguration()).format(), exportImage());
    }

    @Override
    public VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        DedoInfo dedo = new DedoList(trilhaBiometrica).getByCodigo(codigoDedo);
        byte[] trilha = capture();
        int[] ref_verify = new int[1];
        // With no stored finger for the code, a capture still happens and ref_verify stays 0, so
        // the result is a non-match with the image. Only the first stored template of the finger
        // is compared.
        if (dedo != null && !dedo.getTrilhas().isEmpty()) {
            byte[] trilhaArmazenada = dedo.getTrilhas().get(0);
            handlerMatcherReturn(bioMini.UFM_Verify(matcherHandler, trilha, trilha.length, trilhaArmazenada, trilhaArmazenada.length, ref_verify), "Falha na verifica\u00E7ao");
        }

        return new VerifyResult(ref_verify[0] == 1, exportImage());
    }

    @Override
    public String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        // A null or empty string gives an empty string without parsing.
        if (trilhaBiometrica == null || trilhaBiometrica.isEmpty()) {
            return "";
        }

        return new DedoList(trilhaBiometrica).removeByCodigo(codigoDedo).format();
    }

    @Override
    public void close() {
        // Failures are only logged, so the matcher delete still runs after a failed scanner
        // uninit. A code of 5 would be logged as [005].
        int err = bioMini.UFS_Uninit();
        if (err != 0) {
            LOGGER.error(String.format("[%03X] Falha ao fechar dispositivo", err));
        }

        err = bioMini.UFM_Delete(matcherHandler);
        if (err != 0) {
            LOGGER.error(String.format("[%03X] Falha ao fechar biblioteca de reconhecimento", err));
        }
    }

    private byte[] capture() throws PontualDeviceException {
        int[] ref_template_size = new int[1];
        int[] ref_template_quality = new int[1];
        // The template buffer is fixed at 512 bytes and is returned trimmed to ref_template_size.
        byte[] trilha = new byte[512];

        long t = System.currentTimeMillis();
        // Quality starts at 0 and the threshold is at least 30, so at least one scan always runs.
        // Low-quality extractions are discarded and the scan is repeated.
        while (ref_template_quality[0] < imageQuality) {
            // Passing -212 makes handlerScannerReturn throw CaptureFailedException, which is the
            // only way the loop ends without reaching the quality.
            if ((System.currentTimeMillis() - t) > DEFAULT_CAPTURE_TIMEOUT)
                handlerScannerReturn(-212, "Tempo de captura esgotado");

            // Cleared before each attempt so extraction reads only the image from this pass.
            handlerScannerReturn(bioMini.UFS_ClearCaptureImageBuffer(scannerHandler), "Falha ao limpar dispositivo");

            handlerScannerReturn(bioMini.UFS_CaptureSingleImage(scannerHandler), "Falha ao capturar imagem");

            handlerScannerReturn(bioMini.UFS_Extract(scannerHandler, trilha, ref_template_size, ref_template_quality),
                    "Falha ao efetuar a extra\u00E7\u00E3o da digital");
            LOGGER.info("refTemplateQuality {}", ref_template_quality[0]);
        }

        return Arrays.copyOf(trilha, ref_template_size[0]);
    }

    private void checkState() throws PontualDeviceException {
        // Both handles must be positive. A handle still at its default of zero means its init step
        // did not store a value.
        if (scannerHandler <= 0 || matcherHandler <= 0) {
            throw new PontualDeviceException("Dispositivo n\u00E3o inicializado");
        }
    }

    @Override
    public boolean isFingerPresent() throws PontualDeviceException {
        checkState();

        // Catches Error as well, so a failure inside the native call reaches callers as a
        // PontualDeviceException.
        try {
            int[] isOn = new int[1];
            handlerScannerReturn(bioMini.UFS_IsFingerOn(scannerHandler, isOn), "Falha ao verificar a presen\u00E7a da digital");
            return isOn[0] == 1;
        } catch (Error e) {
            throw new PontualDeviceException("Falha na comunica\u00E7\u00E3o com o dispositivo", e);
        }
    }

    @Override
    public void setPessoas(List<Pessoa> pessoas) throws PontualDeviceException {
        // The list is emptied first, so any person whose string fails to parse is dropped and not
        // kept from an earlier load.
        contexts.clear();

        for (Pessoa pessoa : pessoas) {
            if (pessoa.getTrilhaBiometrica() == null || pessoa.getTrilhaBiometrica().isEmpty()) {
                LOGGER.warn("Pessoa {} sem trilha biometrica", pessoa.getIdPessoa());
                continue;
            }
            try {
                String trilhaBiometrica = pessoa.getTrilhaBiometrica();
                DedoList dedos = new DedoList(trilhaBiometrica);
                // Strings that parse to no fingers are left out, so identify never visits a person
                // without templates.
                if (!dedos.isEmpty()) {
                    contexts.add(new PessoaContext(pessoa, dedos));
                }
            } catch (Exception ex) {
                LOGGER.warn("Falha ao efetuar o parse da trilha biometrica da pessoa " + pessoa.getIdPessoa(), ex);
            }
        }
    }

    @Override
    public int[] getRegisteredFingers(String trilhaBiometrica) throws PontualDeviceException {
        checkState();
        return new DedoList(trilhaBiometrica).getCodigosRegistrados();
    }

    @Override
    public TipoDispositivo getType() {
        return TipoDispositivo.SUPREMAV2;
    }

    private String exportImage() throws PontualDeviceException {
        int[] ref_resolution = new int[1];
        int[] ref_height = new int[1];
        int[] ref_width = new int[1];
        handlerScannerReturn(bioMini.UFS_GetCaptureImageBufferInfo(scannerHandler, ref_width, ref_height, ref_resolution), "Falha ao obter informa\u00E7\u00F5es da imagem");
        // The image is one byte per pixel, so a 320 by 480 capture needs a 153600-byte buffer.
        byte[] pImageData = new byte[ref_width[0] * ref_height[0]];
        handlerScannerReturn(bioMini.UFS_GetCaptureImageBuffer(scannerHandler, pImageData), "Falha ao obter a imagem");
        return exportImage(ref_width[0], ref_height[0], pImageData);
    }

    private void handlerMatcherReturn(int err, String errorMesssage) throws PontualDeviceException {
        if (err != 0) {
            // The code is printed as hex padded to three digits, for example 5 becomes [005]
            // followed by the message.
            String message = String.format("[%03X] " + errorMesssage, err);
            LOGGER.error(message);
            throw new PontualDeviceException(message);
        }
    }

    private void handlerScannerReturn(int err, String errorMesssage) throws PontualDeviceException {
        if (err != 0) {
            String message = String.format("[%03X] " + errorMesssage, err);
            LOGGER.error(message);

            // -212: captura abortada por tempo esgotado
            if (err == -212) {
                throw new CaptureFailedException("Houve algum problema ao identificar a digital da pessoa ou ela não foi inserida a tempo do dispositivo biométrico confirmar a leitura.");
            }

            throw new PontualDeviceException(message);
        }
    }
}
