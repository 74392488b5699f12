/*
 * Collects a description of the host machine and sends it to the server at most once a day while a
 * clock connection is open. syncInformacoesMaquina checks the open connection and the stored
 * last-sync time, builds the request through createRequestDto and captureMachineInformation, posts
 * it with the connection's credentials, and stores the sync time taken from the response. The
 * machine identifier is an MD5 hex digest of the joined MAC addresses of active non-loopback
 * interfaces, so it stays the same across runs while those interfaces are unchanged. Any failure
 * during a sync is logged and swallowed.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.webapi.InformacoesMaquinaDto;
import com.fenvanix.pontual.webapi.InformacoesMaquinaRequestDto;
import com.fenvanix.pontual.webapi.InformacoesMaquinaResponseDto;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InformacoesMaquinaService {
	private static final Logger LOGGER = LoggerFactory.getLogger(InformacoesMaquinaService.class);
	/**
	 * Divisor for both steps of the conversion, bytes to kilobytes and kilobytes to megabytes, in
	 * the memory helpers.
	 */
	private static final int KB = 1024;
	private final PontoProtocol pontoProtocol;

	public InformacoesMaquinaService(PontoProtocol pontoProtocol) {
		this.pontoProtocol = pontoProtocol;
	}

	/**
	 * Scheduled path: sends only when no sync is recorded or the last one is more than a day old.
	 */
	public void syncInformacoesMaquina() {
		syncInformacoesMaquina(false);
	}

	/**
	 * Sends regardless of the stored time, but still only when a clock connection is open.
	 */
	public void forceSyncronization() {
		syncInformacoesMaquina(true);
	}

	public void syncInformacoesMaquina(boolean force) {
		// Every exception is caught below, so callers never see a failure. A failed attempt leaves
		// the stored time unchanged, so the next call retries.
		try {
			if (!pontoProtocol.isOpen()) {
				LOGGER.debug("Nenhum relogio aberto, abortando sincronização");
				return;
			}
			Long ultimaAtualizacao = Configurations.ULTIMA_ATUALIZACAO_INFORMACOES_MAQUINA.get();
			if (isAtualizavel(ultimaAtualizacao) || force) {
				LOGGER.debug("Iniciando a sincronização das informações da máquina");
				InformacoesMaquinaRequestDto requestDto = createRequestDto();
				InformacoesMaquinaResponseDto responseDto = PontualFly.getInstance().informacoesMaquina(new RequestResource<>(Constants.getVersion(), pontoProtocol.getAuthCredentials(), requestDto));
				// The stored time is the one carried back in the response, and isAtualizavel
				// compares against it on the next call.
				Configurations.ULTIMA_ATUALIZACAO_INFORMACOES_MAQUINA.set(responseDto.getInformacoes().getDhSincronizacao());
				LOGGER.debug("Sincronização das informações da máquina realizada");
			}
		} catch (Exception e) {
			LOGGER.warn("Falha ao sincronizar informações da máquina", e);
		}
	}

	private boolean isAtualizavel(Long ultimaAtualizacao) {
		// True when no sync is recorded or the last one is more than one day old. A sync at 10:00
		// one day becomes due again only after 10:00 the next day.
		return ultimaAtualizacao == null || new DateTime(ultimaAtualizacao).plusDays(1).isBefore(DateTime.now());
	}

	private InformacoesMaquinaRequestDto createRequestDto() throws PontualException {
		RelogioDto relogio = pontoProtocol.getCurrentRelogio();
		return InformacoesMaquinaRequestDto.Builder.create().informacoes(captureMachineInformation(relogio.getIdRelogio())).build();
	}

	private InformacoesMaquinaDto captureMachineInformation(Integer idRelogio) throws PontualException {
		// Memory figures and the timestamp are read at call time, so the report reflects the JVM
		// state at the moment of the sync.
		return InformacoesMaquinaDto.Builder.create()
			.idRelogio(idRelogio)
			.identificadorMaquina(getIdentificadorGerado())
			.sistemaOperacional(getSistemaOperacional())
			.versaoJvm(System.getProperty("java.runtime.version"))
			.nomeJvm(System.getProperty("java.vm.name"))
			.arquiteturaSistema(System.getProperty("os.arch"))
			.dhSincronizacao(LocalDateTime.now().toDateTime().getMillis())
			.totalMemoriaJvm(getQuantidadeMemoriaJvm())
			.totalMemoriaUsadaJvm(getQuantidadeMemoriaUsada())
			.totalMemoriaMaquina(getQuantidadeMemoriaFisica())
			.build();
	}

	private String getIdentificadorGerado() throws PontualException {
		List<String> macAddresses = getMacAddresses();
		Iterator<String> iterator = macAddresses.iterator();
		// Addresses are joined with no separator, in the order the interfaces and their addresses
		// are enumerated. With no qualifying interface, nothing is joined before hashing.
		String macs = "";
		while (iterator.hasNext()) {
			macs = macs.concat(iterator.next());
		}
		return DigestUtils.md5Hex(macs);
	}

	private List<String> getMacAddresses() throws PontualException {
		try {
			List<String> macAddresses = new ArrayList<>();
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				NetworkInterface network = networks.nextElement();
				// Virtual, loopback and down interfaces are skipped.
				if (network.isVirtual() || network.isLoopback() || !network.isUp()) {
					continue;
				}
				for (InterfaceAddress address : network.getInterfaceAddresses()) {
					if (address.getAddress().isAnyLocalAddress() || address.getAddress().isLinkLocalAddress()) {
						continue;
					}
					// The interface's MAC is appended once for each remaining address, so an
					// interface with both an IPv4 and a routable IPv6 address contributes its MAC
					// twice.
					macAddresses.add(formatMacAddress(network.getHardwareAddress()));
				}
			}
			return macAddresses;
		} catch (SocketException e) {
			LOGGER.debug("Falha ao capturar as informações da máquina", e);
			throw new PontualException("Falha ao capturar as informações da máquina", e);
		}
	}

	private String formatMacAddress(byte[] address) {
		// interfaces without a hardware address (e.g. tunnels) contribute nothing
		if (address == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length; i++) {
			// Each byte becomes two uppercase hex digits, with dashes between bytes, so {0x0A,
			// 0x1B} gives "0A-1B". %02X prints a negative byte in its two-digit unsigned form.
			sb.append(String.format("%02X%s", address[i], (i < address.length - 1) ? "-" : ""));
		}
		return sb.toString();
	}

	private String getQuantidadeMemoriaFisica() {
		OperatingSystemMXBean mxBean = ManagementFactory.getOperatingSystemMXBean();
		// Total physical memory is only available through the com.sun.management extension of the
		// bean. Other JVMs get "-1 MB".
		if (mxBean instanceof com.sun.management.OperatingSystemMXBean) {
			com.sun.management.OperatingSystemMXBean operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) mxBean;
			// Integer division truncates before the +1 is added. For example, exactly 8192 MB of
			// bytes reports "8193 MB", and 8000.5 MB reports "8001 MB".
			return (operatingSystemMXBean.getTotalPhysicalMemorySize() / KB / KB + 1) + " MB";
		}
		return "-1 MB";
	}

	private String getQuantidadeMemoriaJvm() {
		// This is the heap the JVM currently reserves, not its maximum, with the same
		// truncate-then-add-one rounding.
		return (Runtime.getRuntime().totalMemory() / KB / KB + 1) + " MB";
	}

	private String getQuantidadeMemoriaUsada() {
		// Used heap is reserved minus free. The + operators are evaluated left to right, so the
		// arithmetic finishes before the string is joined, and 100 MB used gives "101 MB".
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / KB / KB + 1 + " MB";
	}

	private String getSistemaOperacional() {
		String operationSystem = System.getProperty("os.name");
		operationSystem = operationSystem == null ? "undefined" : operationSystem;
		// Only an os.name equal to "linux", ignoring case, is refined through lsb_release. Every
		// other value is returned unchanged.
		if (!"linux".equals(operationSystem.toLowerCase())) {
			return operationSystem;
		}
		return getLinuxSystem();
	}
	private String getLinuxSystem() {
		try {
			// Runs lsb_release -d and reads its standard output. An IOException, such as the
			// command not existing, falls back to "Linux".
			Process process = Runtime.getRuntime().exec("lsb_release -d");
			try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				// Only the first output line is read, with its label stripped. Leading whitespace
				// is kept, and a command with no output counts as plain Linux.
				String linha = br.readLine();
				return linha != null ? linha.replace("Description:", "") : "Linux";
			} finally {
				// The process is destroyed after the line is read, whether or not reading
				// succeeded.
				process.destroy();
			}
		} catch (IOException e) {
			LOGGER.warn("Nâo foi possível identificar a versão do Linux, comando inválido.");
			return "Linux";
		}
	}
}
