/*
 * Connects WebSocket requests from clients to the shared DeviceManager singleton for biometric
 * cadastro work: opening a reader, enrolling or verifying a finger, listing or removing registered
 * fingers, and identifying one given person. setUp must run before any traffic, and tearDown
 * undoes it. Replies to direct requests go only to the sending client. Device-open notices,
 * identification results and device errors are broadcast to every connected client. Device
 * failures other than open or capture failures go through onDeviceError, which also tries to close
 * the device.
 */
package com.fenvanix.pontual.agent.cadastro;

import com.fenvanix.pontual.agent.Protocol;
import com.fenvanix.pontual.agent.ProtocolType;
import com.fenvanix.pontual.agent.biometrics.CaptureFailedException;
import com.fenvanix.pontual.agent.biometrics.DeviceConfiguration;
import com.fenvanix.pontual.agent.biometrics.DeviceHandler;
import com.fenvanix.pontual.agent.biometrics.DeviceManager;
import com.fenvanix.pontual.agent.biometrics.EnrollResult;
import com.fenvanix.pontual.agent.biometrics.OpenDeviceException;
import com.fenvanix.pontual.agent.biometrics.PontualDeviceException;
import com.fenvanix.pontual.agent.biometrics.VerifyResult;
import com.fenvanix.pontual.agent.cadastro.message.DeviceOpenedMessage;
import com.fenvanix.pontual.agent.cadastro.message.EnrollErrorMessage;
import com.fenvanix.pontual.agent.cadastro.message.EnrollMessage;
import com.fenvanix.pontual.agent.cadastro.message.EnrollSuccessMessage;
import com.fenvanix.pontual.agent.cadastro.message.EnrollVerifySuccessMessage;
import com.fenvanix.pontual.agent.cadastro.message.FingerRemovedMessage;
import com.fenvanix.pontual.agent.cadastro.message.FingersRegisteredMessage;
import com.fenvanix.pontual.agent.cadastro.message.FingersRegisteredResultMessage;
import com.fenvanix.pontual.agent.cadastro.message.IdentifiedMessage;
import com.fenvanix.pontual.agent.cadastro.message.IdentifyMessage;
import com.fenvanix.pontual.agent.cadastro.message.NotIdentifiedMessage;
import com.fenvanix.pontual.agent.cadastro.message.OpenDeviceMessage;
import com.fenvanix.pontual.agent.cadastro.message.RemoveFingerMessage;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.agent.websocket.message.DeviceErrorMessage;
import com.fenvanix.pontual.agent.websocket.message.ErrorMessage;
import com.fenvanix.pontual.webapi.TipoDispositivo;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CadastroProtocol extends Protocol implements RemoveFingerMessage.RemoveFingerMessageHandler,
        FingersRegisteredMessage.FingersRegisteredMessageHandler, IdentifyMessage.IdentifyMessageHandler,
        EnrollMessage.EnrollMessageHandler, OpenDeviceMessage.OpenDeviceMessageHandler, DeviceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroProtocol.class);

    @Override
    public void setUp() {
        // Each registration result is passed to the inherited addHandler. This object implements
        // all five handler interfaces, so it is passed as the handler every time.
        addHandler(WebSocketServer.getInstance().registerHandler(IdentifyMessage.TYPE, this));
        addHandler(WebSocketServer.getInstance().registerHandler(EnrollMessage.TYPE, this));
        addHandler(WebSocketServer.getInstance().registerHandler(FingersRegisteredMessage.TYPE, this));
        addHandler(WebSocketServer.getInstance().registerHandler(RemoveFingerMessage.TYPE, this));
        addHandler(WebSocketServer.getInstance().registerHandler(OpenDeviceMessage.TYPE, this));
        // Subscribing to DeviceManager lets it call the DeviceHandler methods below, including the
        // identification results.
        DeviceManager.getInstance().addHandler(this);
    }

    @Override
    public void tearDown() {
        // The inherited teardown runs first, then identification is stopped and the device closed.
        // The DeviceManager subscription is dropped last, so this protocol stays registered while
        // the reader shuts down.
        super.tearDown();
        closeDispositivo();
        DeviceManager.getInstance().removeHandler(this);
    }

    /**
     * DeviceOpenedMessage is broadcast only if openDevice returns without throwing. An
     * OpenDeviceException is logged at info with its cause and reported as a plain ErrorMessage,
     * and the device is not closed. Because it is caught first, it never reaches the general
     * clause. Any other PontualDeviceException takes the full device-error path.
     */
    private void openDispositivo(TipoDispositivo tipoDispositivo, DeviceConfiguration deviceConfiguration) {
        try {
            DeviceManager.getInstance().openDevice(tipoDispositivo, deviceConfiguration);
            WebSocketServer.getInstance().broadcast(new DeviceOpenedMessage());
        } catch (OpenDeviceException ex) {
            LOGGER.info(ex.getMessage(), ex.getCause());
            WebSocketServer.getInstance().broadcast(new ErrorMessage(ex.getMessage()));
        } catch (PontualDeviceException ex) {
            onDeviceError(ex.getMessage(), ex);
        }
    }

    /**
     * Identification is stopped before the device is closed.
     */
    private void closeDispositivo() {
        DeviceManager.getInstance().stopIdentifying();
        DeviceManager.getInstance().closeDevice();
    }

    /**
     * Any exception from closeDevice is only logged, so the original message is still logged and
     * broadcast as a DeviceErrorMessage even when closing also fails.
     */
    @Override
    public void onDeviceError(String message, PontualDeviceException cause) {
        try {
            DeviceManager.getInstance().closeDevice();
        } catch (Exception ex) {
            LOGGER.warn(ex.getMessage(), ex);
        }
        LOGGER.warn(message, cause);
        WebSocketServer.getInstance().broadcast(new DeviceErrorMessage(message));
    }

    @Override
    public void onDeviceIdentifing() {
        LOGGER.info("Identificando pessoa");
    }

    @Override
    public void onDeviceIdentify(Pessoa pessoa) {
        LOGGER.info("Pessoa identificada {}", pessoa.getIdPessoa());
        WebSocketServer.getInstance().broadcast(new IdentifiedMessage(pessoa));
    }

    @Override
    public void onDeviceNotIdentify() {
        LOGGER.info("Pessoa Não identificada");
        WebSocketServer.getInstance().broadcast(new NotIdentifiedMessage());
    }

    @Override
    public void onOpenDevice(WebSocketClient client, OpenDeviceMessage message) {
        // The settings are built from nivelSeguranca, quantidadeMaximaDigitais and
        // qualidadeImagem, in that constructor order. The message's codigo is mapped to a
        // TipoDispositivo before opening.
        DeviceConfiguration deviceConfiguration
                = new DeviceConfiguration(message.getNivelSeguranca(), message.getQuantidadeMaximaDigitais(), message.getQualidadeImagem());
        openDispositivo(TipoDispositivo.fromCodigo(message.getCodigo()), deviceConfiguration);
    }

    @Override
    public void onIdentify(WebSocketClient client, IdentifyMessage message) {
        try {
            Pessoa pessoa = message.getPessoa();
            // The person list is set to a one-element list, pushed to the device, and only then is
            // singleIdentify started. No result is read here. Clients learn the outcome from the
            // IdentifiedMessage or NotIdentifiedMessage broadcast by the callbacks above.
            DeviceManager.getInstance().setPessoas(Collections.singletonList(pessoa));
            DeviceManager.getInstance().syncPessoasDevice();
            DeviceManager.getInstance().singleIdentify();
        } catch (PontualDeviceException ex) {
            onDeviceError(ex.getMessage(), ex);
        }
    }

    @Override
    public void onRemoveFinger(WebSocketClient client, RemoveFingerMessage message) {
        try {
            DeviceManager device = DeviceManager.getInstance();
            String trilhaBiometrica = device.remove(message.getTrilhaBiometrica(), message.getCodigoDedo());
            // The string returned by remove, not the one the client sent, is what goes back to the
            // requester.
            client.send(new FingerRemovedMessage(trilhaBiometrica));
        } catch (PontualDeviceException ex) {
            onDeviceError(ex.getMessage(), ex);
        }
    }

    @Override
    public void onEnroll(WebSocketClient client, EnrollMessage message) {
        try {
            DeviceManager device = DeviceManager.getInstance();
            // When verificacao is true, a new capture is checked against the given trilha and
            // finger, and the reply carries the match flag and image. When it is false, which is
            // also its value if never set, the finger is enrolled and the reply carries the trilha
            // returned by enroll.
            if (message.isVerificacao()) {
                VerifyResult result = device.verify(message.getTrilhaBiometrica(), message.getCodigoDedo());
                client.send(new EnrollVerifySuccessMessage(result.getMatches(), result.getImagem()));

            } else {
                EnrollResult enrollResult = device.enroll(message.getTrilhaBiometrica(), message.getCodigoDedo());
                client.send(new EnrollSuccessMessage(enrollResult.getTrilhaBiometrica(), enrollResult.getImagem()));
            }
        } catch (CaptureFailedException ex) {
            client.send(new EnrollErrorMessage(ex.getMessage()));
        } catch (PontualDeviceException ex) {
            onDeviceError(ex.getMessage(), ex);
        }
    }

    @Override
    public void onFingersRegistred(WebSocketClient client, FingersRegisteredMessage message) {
        try {
            DeviceManager device = DeviceManager.getInstance();
            int[] fingers = device.getRegisteredFingers(message.getTrilhaBiometrica());
            client.send(new FingersRegisteredResultMessage(fingers));
        } catch (PontualDeviceException ex) {
            onDeviceError(ex.getMessage(), ex);
        }
    }

    /**
     * No per-client state is kept, so connecting and disconnecting need no action.
     */
    @Override
    public void onConnect(WebSocketClient client) {
    }

    @Override
    public void onDisconnect(WebSocketClient client) {
    }

    @Override
    public ProtocolType getType() {
        return ProtocolType.CADASTRO;
    }

}
