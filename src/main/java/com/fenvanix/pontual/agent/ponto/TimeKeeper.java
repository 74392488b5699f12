/*
 * Keeps a correction between the local clock and the time PontualFly reports, and serves the open
 * relogio's current time through it. checkTime runs every 30 seconds, measures the offset and
 * stores it in timeDiff and TIME_DIFF. getUtcTime subtracts that offset unless the relogio takes
 * its time from the local clock. A second task runs each second, formats date, hour and minute in
 * the relogio's time zone, and broadcasts them over the websocket only when they change. start
 * begins both tasks and shutdown cancels them.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.ExpiredLicenseException;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.TokenExpiredException;
import com.fenvanix.pontual.agent.ponto.message.TokenExpiradoMessage;
import com.fenvanix.pontual.agent.ponto.message.UpdateTimeMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.webapi.HoraResponseDto;
import com.fenvanix.pontual.webapi.OrigemHorario;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeKeeper {

    /**
     * Last measured offset in milliseconds, local minus server. The default of 0 means no
     * correction until an offset is measured or restored.
     */
    public static final ConfigurationKey<Long> TIME_DIFF = new ConfigurationKey<>("time.keeper.timediff", Long.class, 0L);

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeKeeper.class);

    private static final DateTimeFormatter DATA_HORA_FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DATA_FORMATTER = DateTimeFormat.forPattern("EEE, dd/MM/yyyy");
    private static final DateTimeFormatter HORA_FORMATTER = DateTimeFormat.forPattern("HH");
    private static final DateTimeFormatter MINUTO_FORMATTER = DateTimeFormat.forPattern("mm");

    private final PontoProtocol pontoProtocol;

    /**
     * Positive when the local clock runs ahead. For example, 1500 means corrected time is 1.5 s
     * behind the machine clock.
     */
    private long timeDiff;
    private ScheduledFuture<?> syncTimeSchedule;
    private ScheduledFuture<?> updateTimeSchedule;
    /**
     * Last message broadcast, kept to suppress repeats. It is null until the first broadcast.
     */
    private UpdateTimeMessage lastUpdateTimeMessage;

    public TimeKeeper(PontoProtocol pontoProtocol) {
        this.pontoProtocol = pontoProtocol;
    }

    public void start() {
        // Only the sync schedule is checked, so calling start again while it runs does nothing.
        if (this.syncTimeSchedule == null) {
            LOGGER.info("Iniciando gerenciador de tempo");

            // Restores the saved offset, so corrected times are available before the first
            // checkTime finishes.
            this.timeDiff = TIME_DIFF.get();

            // checkTime runs at once and then every 30 s. The display task starts after 1 s and
            // repeats each second.
            this.syncTimeSchedule = PontualAgent.getInstance().getScheduler().scheduleAtFixedRate(this::checkTime, 0, 30, TimeUnit.SECONDS);
            this.updateTimeSchedule = PontualAgent.getInstance().getScheduler().scheduleAtFixedRate(this::sendUpdateTimeMessage, 1, 1, TimeUnit.SECONDS);
        }
    }

    public void shutdown() {
        LOGGER.info("Finalizando gerenciador de tempo");

        if (this.syncTimeSchedule != null) {
            this.syncTimeSchedule.cancel(true);
            this.syncTimeSchedule = null;
        }

        if (this.updateTimeSchedule != null) {
            this.updateTimeSchedule.cancel(true);
            this.updateTimeSchedule = null;
        }
    }

    public long getUtcTime(RelogioDto relogio) {
        // LOCAL relogios use the machine clock as is. Any other origin, including null, applies
        // the offset.
        if (relogio.getOrigemHorario() == OrigemHorario.LOCAL) {
            return DateTime.now(DateTimeZone.UTC).getMillis();
        } else {
            // Example: local now 10:00:02.000 with timeDiff 2000 yields 10:00:00.000 UTC.
            return DateTime.now(DateTimeZone.UTC).minus(this.timeDiff).getMillis();
        }
    }

    public boolean isAfterNow(long time, RelogioDto relogio) {
        // Compares against this relogio's corrected clock, not raw system time.
        return time > this.getUtcTime(relogio);
    }

    public String formatDateTime(long time, RelogioDto relogio) {
        // Prints in the relogio's own zone. For example, an instant at 12:30 UTC in a UTC-3 zone
        // prints as 09:30.
        DateTime dateTime = new DateTime(time, DateTimeZone.forID(relogio.getFusoHorario()));
        return DATA_HORA_FORMATTER.print(dateTime);
    }

    public UpdateTimeMessage getUpdateTimeMessage() {
        if (!pontoProtocol.isOpen()) {
            // With no open relogio there is no zone or time origin to use, so the fixed DEFAULT
            // message is returned.
            return UpdateTimeMessage.DEFAULT;
        }

        RelogioDto relogio = pontoProtocol.getCurrentRelogio();
        long utcTime = this.getUtcTime(relogio);
        DateTime dateTime = new DateTime(utcTime, DateTimeZone.forID(relogio.getFusoHorario()));
        return new UpdateTimeMessage(
                DATA_FORMATTER.print(dateTime),
                HORA_FORMATTER.print(dateTime),
                MINUTO_FORMATTER.print(dateTime)
        );
    }

    private void sendUpdateTimeMessage() {
        if (!pontoProtocol.isOpen()) {
            return;
        }

        try {
            UpdateTimeMessage message = this.getUpdateTimeMessage();

            // The message is resent only when it differs from the last one sent. Its text changes
            // at most once a minute, though the task runs each second.
            if (!message.equals(lastUpdateTimeMessage)) {
                WebSocketServer.getInstance().broadcast(message);
                lastUpdateTimeMessage = message;
            }
        } catch (Exception ex) {
            // Any failure, such as an unknown zone id, is logged here instead of escaping the
            // periodic task.
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    private void checkTime() {
        // Sem credenciais (antes da seleção da entidade) não há como consultar o servidor.
        if (pontoProtocol.getAuthCredentials() == null) {
            return;
        }
        try {
            // The timestamps bracket the request so its duration can be checked.
            long startTime = System.currentTimeMillis();
            HoraResponseDto horaResponse = PontualFly.getInstance().hora(new RequestResource<>(Constants.getVersion(), pontoProtocol.getAuthCredentials()));
            long endTime = System.currentTimeMillis();

            long requestDuration = endTime - startTime;

            // The server read its clock at some point during the request, so the offset can be off
            // by up to the request duration. Over one second draws a warning, but the value is
            // still used.
            if (requestDuration > 1000L) {
                LOGGER.warn("A requisição da hora no servidor levou {}ms, isso pode afetar o calculo da hora", requestDuration);
            }

            // Example: local end 10:00:01.500 and server 10:00:00.000 give timeDiff 1500.
            this.timeDiff = endTime - horaResponse.getHoraUtcServidor();
            LOGGER.debug("Diferença de hora do servidor: {}ms", this.timeDiff);
            // Stored so the next start can restore it.
            TIME_DIFF.set(this.timeDiff);
        } catch (OutdatedException ex) {
            // On any failure below, timeDiff keeps its previous value, and the failure is reported
            // to pontoProtocol, broadcast or logged instead.
            pontoProtocol.onOutdated(false);
        } catch (ExpiredLicenseException ex) {
            pontoProtocol.onExpiredLicense();
        } catch (TokenExpiredException ex) {
            WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("updateTime", null));
        } catch (PontualException ex) {
            LOGGER.warn("Falha ao verificar a hora no servidor", ex);
        }
    }
}
