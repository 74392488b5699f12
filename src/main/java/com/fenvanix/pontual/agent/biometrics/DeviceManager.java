/*
 * Keeps one process-wide manager that owns at most one open biometric reader. It passes enroll,
 * verify, remove and registered-finger queries to that reader, and it can run a background thread
 * that polls the reader to identify people. These calls share the instance lock, so a polling pass
 * and a direct query never overlap. A person list given to setPessoas reaches the reader only at
 * the start of the next polling pass. Results go to the registered DeviceHandler objects as
 * callbacks.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.fenvanix.pontual.agent.biometrics.multilaser.MultilaserDevice;
import com.fenvanix.pontual.agent.biometrics.nitgen.NitgenDevice;
import com.fenvanix.pontual.agent.biometrics.secugen.SecugenDevice;
import com.fenvanix.pontual.agent.biometrics.suprema.SupremaDevice;
import com.fenvanix.pontual.agent.biometrics.suprema.SupremaV2Device;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.webapi.TipoDispositivo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceManager {

    /**
     * Pause in milliseconds between the end of one polling pass and the start of the next.
     */
    private static final int VERIFY_FINGER_INTERVAL = 500;

    /**
     * Pause in milliseconds after an identification attempt. identify sleeps while still holding
     * the lock, so the next poll starts at least 2500 ms after an identification finishes, and
     * other synchronized calls wait during that time.
     */
    private static final int IDENTIFY_EXHAUSTION = 2000;

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceManager.class);

    private static final DeviceManager INSTANCE = new DeviceManager();

    /**
     * Null whenever no reader is open; hasDeviceOpen and checkState both rely on that.
     */
    private AbstractDevice device;

    private boolean identifying;

    /**
     * The one thread allowed to keep polling; startIdentifying replaces it and stopIdentifying
     * clears it.
     */
    private IdentifyThread identifyThread;

    /**
     * Backed by a ConcurrentHashMap, so handlers can be added or removed from any thread without
     * the manager lock while a notification loop iterates. Adding the same handler twice keeps a
     * single entry.
     */
    private final Set<DeviceHandler> handlers = Collections.newSetFromMap(new ConcurrentHashMap<DeviceHandler, Boolean>());

    private List<Pessoa> pessoas;

    /**
     * True from setPessoas until a polling pass has pushed the list to the reader without an
     * exception.
     */
    private boolean shouldUpdatePessoas;

    private DeviceManager() {

    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Polls the device every 500 ms while it is the manager's identify thread; stopIdentifying ends
     * the loop after the current pass, even when identifying starts again before that.
     */
    private class IdentifyThread extends Thread {

        @Override
        public void run() {
            while (identifyThread == this) {
                try {
                    identify();
                    // An interrupt only cuts the sleep short; the loop keeps running until
                    // stopIdentifying lets go of this thread.
                    Thread.sleep(VERIFY_FINGER_INTERVAL);
                } catch (InterruptedException e) {
                    // não faz nada
                }
            }
        }

    }

    /**
     * Asking for the type that is already open returns without reopening, so the existing reader
     * and its configuration stay in place. A different type first closes the current reader. Each
     * device constructor opens the hardware, so if it throws, device stays null and no reader is
     * open.
     */
    public synchronized void openDevice(final TipoDispositivo tipoDispositivo, final DeviceConfiguration configuration) throws PontualDeviceException {
        LOGGER.info("Abrindo dispositivo {}", tipoDispositivo.name());
        if (hasDeviceOpen()) {
            if (device.getType() == tipoDispositivo) {
                LOGGER.warn("Dispositivo já está aberto");
                return;
            }

            closeDevice();
        }

        if (tipoDispositivo == TipoDispositivo.NITGEN) {
            this.device = new NitgenDevice(configuration);
        } else if (tipoDispositivo == TipoDispositivo.SUPREMA) {
            this.device = new SupremaDevice(configuration);
        } else if (tipoDispositivo == TipoDispositivo.SUPREMAV2) {
            this.device = new SupremaV2Device(configuration);
        } else if (tipoDispositivo == TipoDispositivo.SECUGEN) {
            this.device = new SecugenDevice(configuration);
        } else if (tipoDispositivo == TipoDispositivo.MULTILASER) {
            this.device = new MultilaserDevice(configuration);
        } else {
            throw new PontualDeviceException("Tipo de dispositivo desconhecido");
        }
    }

    public synchronized void closeDevice() {
        if (hasDeviceOpen()) {
            LOGGER.info("Fechando dispositivo {}", device.getType().name());
            device.close();
            // Clearing the field is what marks the manager as closed; later queries then fail in
            // checkState.
            device = null;
        }
    }

    /**
     * The list is only handed to the device on the next identify pass, not immediately;
     * synchronized so it never lands between that pass's sync and the clearing of the flag.
     */
    public synchronized void setPessoas(List<Pessoa> pessoas) {
        this.pessoas = pessoas;
        shouldUpdatePessoas = true;
    }

    /**
     * This method and the three delegates below throw when no reader is open. Because they are
     * synchronized, they wait out any polling pass in progress, including its 2000 ms pause.
     */
    public synchronized int[] getRegisteredFingers(String trilhaBiometrica) throws PontualDeviceException {
        checkState();
        return device.getRegisteredFingers(trilhaBiometrica);
    }

    public synchronized String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return this.device.remove(trilhaBiometrica, codigoDedo);
    }

    public synchronized EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return this.device.enroll(trilhaBiometrica, codigoDedo);
    }

    public synchronized VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
        checkState();
        return this.device.verify(trilhaBiometrica, codigoDedo);
    }

    /**
     * Times one identify call on the reader and turns the result into callbacks. A person gives
     * onIdentify, a null result or a CaptureFailedException gives onNotIdentify, and any other
     * device exception gives onError. It takes no lock itself and expects an open reader.
     */
    public void singleIdentify() {
        try {
            long start = System.currentTimeMillis();
            Pessoa pessoa = device.identify();
            LOGGER.debug("Tempo de identificação: " + (System.currentTimeMillis() - start) + "ms");
            if (pessoa != null) {
                onIdentify(pessoa);
            } else {
                onNotIdentify();
            }
        } catch (CaptureFailedException ex) {
            onNotIdentify();
        } catch (PontualDeviceException ex) {
            // erro genérico: notifica os handlers
            onError(ex.getMessage(), ex);
        }
    }

    /**
     * Does nothing if polling is already on; otherwise it starts a fresh IdentifyThread.
     */
    public synchronized void startIdentifying() {
        if (identifying) {
            return;
        }

        identifying = true;
        identifyThread = new IdentifyThread();
        identifyThread.start();
    }

    public synchronized void stopIdentifying() {
        if (!identifying) {
            return;
        }

        identifying = false;
        // The running thread is not interrupted; it stops on its own once it sees it is no longer
        // the identify thread.
        identifyThread = null;
    }

    /**
     * Pushes the last list from setPessoas to the reader right away, leaves shouldUpdatePessoas
     * unchanged, and needs an open reader.
     */
    public void syncPessoasDevice() throws PontualDeviceException {
        device.setPessoas(pessoas);
    }

    /**
     * One polling pass, run under the lock. With no reader it returns at once. Otherwise it first
     * syncs any pending person list, then checks for a finger; only when one is present does it
     * announce identifying, run singleIdentify and sleep.
     */
    private synchronized void identify() {
        if (device == null) {
            return;
        }

        try {
            if (shouldUpdatePessoas) {
                syncPessoasDevice();
                // Cleared only after a successful sync, so a failed sync is tried again on the
                // next pass.
                shouldUpdatePessoas = false;
            }

            if (device.isFingerPresent()) {
                onIdentifing();
                singleIdentify();
                Thread.sleep(IDENTIFY_EXHAUSTION);
            }
        } catch (PontualDeviceException ex) {
            onError(ex.getMessage(), ex);
        } catch (InterruptedException e) {

        }
    }

    public void addHandler(DeviceHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(DeviceHandler handler) {
        handlers.remove(handler);
    }

    private void checkState() throws PontualDeviceException {
        if (!hasDeviceOpen()) {
            throw new PontualDeviceException("Nenhum dispositivo iniciado");
        }
    }

    /**
     * Each notifier calls the handlers one by one on the current thread. During polling that
     * thread holds the manager lock, so a slow handler delays the next pass.
     */
    private void onNotIdentify() {
        for (DeviceHandler handler : handlers) {
            handler.onDeviceNotIdentify();
        }
    }

    private void onIdentifing() {
        for (DeviceHandler handler : handlers) {
            handler.onDeviceIdentifing();
        }
    }

    private void onIdentify(Pessoa pessoa) {
        for (DeviceHandler handler : handlers) {
            handler.onDeviceIdentify(pessoa);
        }
    }

    private void onError(String message, PontualDeviceException cause) {
        for (DeviceHandler handler : handlers) {
            handler.onDeviceError(message, cause);
        }
    }

    public boolean hasDeviceOpen() {
        return this.device != null;
    }
}
