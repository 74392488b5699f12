/*
 * Drives a fingerprint reader through a native library loaded with JNA and refuses to run on a JVM
 * whose architecture name contains 64. The constructor loads the library and opens the reader.
 * Templates of up to 512 bytes live on the Java side as trace strings parsed by DedoList. identify
 * checks a captured template against each stored one by loading the pair into the reader and
 * calling PSMatch. Checked statuses go through handlerReturn, and each capture or comparison
 * starts with PSEmpty and the configured security level.
 */
package com.fenvanix.pontual.agent.biometrics.multilaser;

import com.fenvanix.pontual.agent.biometrics.AbstractDevice;
import com.fenvanix.pontual.agent.biometrics.CaptureFailedException;
import com.fenvanix.pontual.agent.biometrics.DedoInfo;
import com.fenvanix.pontual.agent.biometrics.DedoList;
import com.fenvanix.pontual.agent.biometrics.DeviceConfiguration;
import com.fenvanix.pontual.agent.biometrics.EnrollResult;
import com.fenvanix.pontual.agent.biometrics.OpenDeviceException;
import com.fenvanix.pontual.agent.biometrics.PessoaContext;
import com.fenvanix.pontual.agent.biometrics.PontualDeviceException;
import com.fenvanix.pontual.agent.biometrics.VerifyResult;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.webapi.TipoDispositivo;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultilaserDevice extends AbstractDevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(MultilaserDevice.class);

    private MultilaserNativeProtocol protocol;

    /**
     * Reader handle from PSOpenDeviceEx, passed to every native call.
     */
    private Pointer handler;

    /**
     * People with a parsed, non-empty finger list, rebuilt by setPessoas and scanned in order by
     * identify.
     */
    private final List<PessoaContext> contexts = new ArrayList<>();

    public MultilaserDevice(DeviceConfiguration configuration) throws PontualDeviceException {
        super(configuration);

        init();
        open();
    }

    private void init() throws PontualDeviceException {
        // os.arch names the running JVM's architecture, so a 64-bit JVM reporting amd64 is
        // rejected here, while an x86 JVM passes.
        if (System.getProperty("os.arch").contains("64")) {
            throw new OpenDeviceException("Dispositivo biométrico utilizado não suporta a versão 64 bits do java. Solicite ao administrador do computador que instale a versão 32 bits");
        }

        try {
            protocol = Native.loadLibrary("SynoAPIEx", MultilaserNativeProtocol.class);
        } catch (Throwable e) {
            throw new PontualDeviceException("Falha ao carregar biblioteca do dispositivo, não foi encontrada uma biblioteca para a arquitetura desse sistema disponível");
        }
    }

    private void open() throws PontualDeviceException {
        PointerByReference reference = new PointerByReference();
        int ret = protocol.PSOpenDeviceEx(reference, 2, 1, 1, 2, 0);
        // A non-OK status throws before handler is assigned, so handler is set only after a
        // successful open.
        handlerReturn(ret, "Falha ao abrir leitor");
        handler = reference.getValue();
    }

    @Override
    public Pessoa identify() throws PontualDeviceException {
        checkState();
        // With no one loaded it returns null before touching the reader, which DeviceManager
        // reports as not identified.
        if (contexts.isEmpty()) {
            LOGGER.debug("Nenhum pessoa, abortando identificação");
            return null;
        }

        clearAndConfigurer();

        int ret = protocol.PSGetImage(handler, MultilaserNativeProtocol.N_ADDR);
        // No finger becomes CaptureFailedException; any other non-OK status throws
        // PontualDeviceException and ends the whole identification.
        handlerReturn(ret, "Falha ao realizar captura");

        // generate current trace
        ret = protocol.PSGenChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID);
        handlerReturn(ret, "Falha ao realizar captura");

        // upload
        byte[] trilha = new byte[512];
        // Filled by PSUpChar and reused below as the size whenever the captured template is sent
        // back for a comparison.
        IntByReference length = new IntByReference();
        ret = protocol.PSUpChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID, trilha, length);
        handlerReturn(ret, "Falha ao realizar captura");
        for (PessoaContext context : contexts) {

            for (DedoInfo dedo : context.getDedos()) {

                for (byte[] trilhaArmazenada : dedo.getTrilhas()) {

                    // Empties the reader before each pair, so only the stored template and the
                    // captured one are present for the match, and reapplies the security level.
                    clearAndConfigurer();

                    // download
                    ret = protocol.PSDownChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID, trilhaArmazenada, new IntByReference(512));
                    handlerReturn(ret, "Falha na verificaçao");

                    // storage registry
                    ret = protocol.PSStoreChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID, 1);
                    handlerReturn(ret, "Falha na verificaçao");

                    ret = protocol.PSDownChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID + 1, trilha, length);
                    handlerReturn(ret, "Falha na verificaçao");

                    ret = protocol.PSStoreChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID + 1, 2);
                    handlerReturn(ret, "Falha na verificaçao");

                    // compare
                    IntByReference fgNum = new IntByReference();
                    protocol.PSTemplateNum(handler, MultilaserNativeProtocol.N_ADDR, fgNum);

                    IntByReference score = new IntByReference();
                    ret = protocol.PSMatch(handler, MultilaserNativeProtocol.N_ADDR, score);
                    // Only PS_OK counts as a match. Any other status, errors included, moves on to
                    // the next template without throwing, and the score is not read.
                    if (ret == MultilaserNativeProtocol.PS_OK) {
                        return context.getPessoa();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        clearAndConfigurer();

        int ret = protocol.PSGetImage(handler, MultilaserNativeProtocol.N_ADDR);
        handlerReturn(ret, "Falha  ao realizar captura");

        String imagem = exportImage();

        byte[] trilha = new byte[512];

        // generate current trace
        ret = protocol.PSGenChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID);
        handlerReturn(ret, "Falha  ao realizar captura");

        // upload
        IntByReference length = new IntByReference();
        ret = protocol.PSUpChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID, trilha, length);
        handlerReturn(ret, "Falha  ao realizar captura");


        // The whole 512-byte buffer is added; the uploaded length is not used to trim it.
        return new EnrollResult(new DedoList(trilhaBiometrica).add(codigoDedo, trilha, getConfiguration()).format(), imagem);
    }

    private void clearAndConfigurer() {
        // clear
        protocol.PSEmpty(handler, MultilaserNativeProtocol.N_ADDR);

        configureSecurity();
    }

    @Override
    public VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        DedoInfo dedo = new DedoList(trilhaBiometrica).getByCodigo(codigoDedo);

        clearAndConfigurer();

        int ret = protocol.PSGetImage(handler, MultilaserNativeProtocol.N_ADDR);
        handlerReturn(ret, "Falha  ao realizar captura");

        String imagem = exportImage();

        // generate current trace
        ret = protocol.PSGenChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID);
        handlerReturn(ret, "Falha  ao realizar captura");

        ret = -1;
        if (dedo != null && !dedo.getTrilhas().isEmpty()) {
            byte[] trilhaArmazenada = dedo.getTrilhas().get(0);

            protocol.PSDownChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID + 1, trilhaArmazenada, new IntByReference(512));
            // storage registry
            protocol.PSStoreChar(handler, MultilaserNativeProtocol.N_ADDR, MultilaserNativeProtocol.I_BUFFER_ID + 1, 2);

            IntByReference fgNum = new IntByReference();
            protocol.PSTemplateNum(handler, MultilaserNativeProtocol.N_ADDR, fgNum);
            fgNum.setValue(fgNum.getValue() + 1);

            IntByReference score = new IntByReference();

            ret = protocol.PSMatch(handler, MultilaserNativeProtocol.N_ADDR, score);
        }

        return new VerifyResult(ret == MultilaserNativeProtocol.PS_OK, imagem);
    }

    /**
     * The buffer holds 256 x 288 = 73728 bytes. The upload status and reported length are ignored,
     * and the inherited exportImage turns the raw bytes into the returned string.
     */
    private String exportImage() throws PontualDeviceException {
        // imagem bruta de 256 x 288
        byte[] imageData = new byte[256 * 288];
        IntByReference imageLength = new IntByReference();
        protocol.PSUpImage(handler, MultilaserNativeProtocol.N_ADDR, imageData, imageLength);
        return exportImage(256, 288, imageData);
    }

    @Override
    public String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();

        return (trilhaBiometrica == null || trilhaBiometrica.isEmpty()) ? "" : new DedoList(trilhaBiometrica).removeByCodigo(codigoDedo).format();
    }

    @Override
    public boolean isFingerPresent() throws PontualDeviceException {
        checkState();

        try {
            int ret = protocol.PSGetImage(handler, MultilaserNativeProtocol.N_ADDR);
            return (ret == MultilaserNativeProtocol.PS_OK);
        } finally {
            protocol.PSEmpty(handler, MultilaserNativeProtocol.N_ADDR);
        }
    }

    @Override
    public int[] getRegisteredFingers(String trilhaBiometrica) throws PontualDeviceException {
        checkState();
        return new DedoList(trilhaBiometrica).getCodigosRegistrados();
    }

    @Override
    public void close() {
        // Clear from device memory the templates  saved in reading device
        int ret = protocol.PSEmpty(handler, MultilaserNativeProtocol.N_ADDR);
        if (ret != MultilaserNativeProtocol.PS_OK) {
            LOGGER.error(String.format("[%03X] Falha ao limpar biblioteca de reconhecimento", ret));
        }

        // Close device
        ret = protocol.PSCloseDeviceEx(handler);
        if (ret != MultilaserNativeProtocol.PS_OK) {
            LOGGER.error(String.format("[%03X] Falha ao fechar biblioteca de reconhecimento", ret));
        }
    }

    @Override
    public TipoDispositivo getType() {
        return TipoDispositivo.MULTILASER;
    }

    @Override
    public void setPessoas(List<Pessoa> pessoas) {
        contexts.clear();

        for (Pessoa pessoa : pessoas) {
            LOGGER.info(pessoa.getNome());
            LOGGER.info(pessoa.getIdPessoa().toString());
            if (pessoa.getTrilhaBiometrica() == null || pessoa.getTrilhaBiometrica().isEmpty()) {
                LOGGER.warn("Pessoa {} sem trilha biometrica", pessoa.getIdPessoa());
                continue;
            }

            try {
                String trilhaBiometrica = pessoa.getTrilhaBiometrica();
                DedoList dedos = new DedoList(trilhaBiometrica);

                if (!dedos.isEmpty()) {
                    contexts.add(new PessoaContext(pessoa, dedos));
                }
            } catch (Exception ex) {
                LOGGER.warn("Falha ao efetuar o parse da trilha biometrica da pessoa " + pessoa.getIdPessoa(), ex);
            }
        }
    }

    /**
     * PS_OK returns quietly and PS_NO_FINGER throws CaptureFailedException without logging. Any
     * other status is logged and thrown with a hex prefix; for example, status 3 with "Falha ao
     * realizar captura" gives "[003] Falha ao realizar captura".
     */
    private void handlerReturn(int ret, String errorMesssage) throws PontualDeviceException {
        if (ret == MultilaserNativeProtocol.PS_OK) {
            return;
        }

        if (ret == MultilaserNativeProtocol.PS_NO_FINGER) {
            throw new CaptureFailedException("Houve algum problema ao identificar a digital da pessoa ou ela não foi inserida a tempo do dispositivo biométrico confirmar a leitura.");
        }

        String message = String.format("[%03X] " + errorMesssage, ret);
        LOGGER.error(message);
        throw new PontualDeviceException(message);
    }

    private void checkState() throws PontualDeviceException {
        if (protocol == null || handler == null) {
            throw new PontualDeviceException("Dispositivo não inicializado");
        }
    }

    /**
     * Clamps the configured level to the native range 1 to 5 before applying it: 7 becomes 5, 0
     * becomes 1, and 3 is kept. The status of PSSetSecurLevel is ignored.
     */
    private void configureSecurity() {
        int securityLevel = getConfiguration().getSecurityLevel();
        if (securityLevel > MultilaserNativeProtocol.SecurLevels.HIGHEST) {
            securityLevel = MultilaserNativeProtocol.SecurLevels.HIGHEST;
        } else if (securityLevel < MultilaserNativeProtocol.SecurLevels.LOWEST) {
            securityLevel = MultilaserNativeProtocol.SecurLevels.LOWEST;
        }

        protocol.PSSetSecurLevel(handler, MultilaserNativeProtocol.N_ADDR, securityLevel);
    }
}
