/*
 * Adapts a Nitgen fingerprint reader, driven through the NBioBSPJNI library, to the agent's device
 * abstraction for identifying, enrolling, verifying and removing fingerprints. Stored records
 * travel as text-encoded FIR strings. To edit one, helpers wrap the string in an INPUT_FIR, export
 * it to a DATA structure with an array of per-finger entries, change that array, then import it
 * into a handle and read back a new string. Identification searches an in-memory index that
 * setPessoas fills, keyed by each person's position in the list. The constructor opens and
 * configures the device, and close nulls the library handle, which checkState treats as closed.
 */
package com.fenvanix.pontual.agent.biometrics.nitgen;

import com.fenvanix.pontual.agent.biometrics.AbstractDevice;
import com.fenvanix.pontual.agent.biometrics.CaptureFailedException;
import com.fenvanix.pontual.agent.biometrics.DeviceConfiguration;
import com.fenvanix.pontual.agent.biometrics.EnrollResult;
import com.fenvanix.pontual.agent.biometrics.PontualDeviceException;
import com.fenvanix.pontual.agent.biometrics.VerifyResult;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.webapi.TipoDispositivo;
import com.nitgen.SDK.BSP.NBioBSPJNI;
import com.nitgen.SDK.BSP.NBioBSPJNI.Export.DATA;
import com.nitgen.SDK.BSP.NBioBSPJNI.Export.FINGER_DATA;
import com.nitgen.SDK.BSP.NBioBSPJNI.FIR_HANDLE;
import com.nitgen.SDK.BSP.NBioBSPJNI.FIR_TEXTENCODE;
import com.nitgen.SDK.BSP.NBioBSPJNI.INPUT_FIR;
import com.nitgen.SDK.BSP.NBioBSPJNI.IndexSearch.SAMPLE_INFO;
import com.nitgen.SDK.BSP.NBioBSPJNI.WINDOW_OPTION;
import com.sun.jna.Platform;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NitgenDevice extends AbstractDevice {

	private static final Logger LOGGER = LoggerFactory.getLogger(NitgenDevice.class);

	private NBioBSPJNI bsp;
	private NBioBSPJNI.IndexSearch indexSearch;
	/**
	 * Shared settings object: configure fills it, capture reads DefaultTimeout, identify reads
	 * SecurityLevel, and isFingerPresent temporarily changes the timeout.
	 */
	private NBioBSPJNI.INIT_INFO_0 init_info;
	private NBioBSPJNI.Export export;
	/**
	 * Decided once in the constructor; when false, isFingerPresent falls back to a short capture.
	 */
	private boolean hasCheckfinger;

	public NitgenDevice(DeviceConfiguration deviceConfiguration) throws PontualDeviceException {
		super(deviceConfiguration);
		// Catching Throwable also turns native loading errors such as linkage errors into a
		// PontualDeviceException.
		try {
			bsp = new NBioBSPJNI();
		} catch (Throwable t) {
			throw new PontualDeviceException("Falha ao carregar o driver do dispositivo", t);
		}
		if (bsp.IsErrorOccured()) {
			throw new PontualDeviceException(String.format("[%03X] Não foi possível inicializar o driver", bsp.GetErrorCode()));
		} else {
			int ret = bsp.OpenDevice();
			// The library is disposed before handlerApiReturn throws, so a failed open leaves
			// nothing allocated.
			if (ret != 0) {
				bsp.dispose();
			}
			handlerApiReturn(ret, "Não foi possível inicializar o dispositivo");
			// On Windows CheckFinger is assumed to work; elsewhere it is probed by one call that
			// must return zero.
			hasCheckfinger = Platform.isWindows() || canUseCheckFinger();
			indexSearch = bsp.new IndexSearch();
			export = bsp.new Export();

			configure();
		}
	}

	/**
	 * Security level is clamped to 1..9, so 0 becomes 1 and 12 becomes 9. Image quality setting 1
	 * maps to 30, 3 to 70, and anything else, including 2, to 50. The same quality applies to
	 * enroll, verify and identify.
	 */
	private void configure() {
		init_info = bsp.new INIT_INFO_0();
		int securityLevel = getConfiguration().getSecurityLevel();
		if (securityLevel < 1) {
			securityLevel = 1;
		} else if (securityLevel > 9) {
			securityLevel = 9;
		}
		int imageQuality = 50;
		if (getConfiguration().getImageQuality() == 1) {
			imageQuality = 30;
		} else if (getConfiguration().getImageQuality() == 3) {
			imageQuality = 70;
		}
		LOGGER.info("Configurando dipositivo [NivelSeguranca: " + securityLevel + ", Timeout: " + DEFAULT_CAPTURE_TIMEOUT + ", QuantidadeMaximaDigitais: " + getConfiguration().getMaxFingerCount() + ", QualidadeImagem: " + imageQuality + "]");
		init_info.SecurityLevel = securityLevel;
		init_info.DefaultTimeout = DEFAULT_CAPTURE_TIMEOUT;
		init_info.EnrollImageQuality = imageQuality;
		init_info.VerifyImageQuality = imageQuality;
		init_info.IdentifyImageQuality = imageQuality;
		init_info.MaxFingersForEnroll = getConfiguration().getMaxFingerCount();
		bsp.SetInitInfo(init_info);
	}

	@Override
	public Pessoa identify() throws PontualDeviceException {
		checkState();

		// Returns before capturing, so no finger is read when there is nobody to match.
		if (getPessoas().isEmpty()) {
			LOGGER.debug("Nenhum pessoa, abortando identificação");
			return null;
		}

		CaptureResult captureResult = capture();
		NBioBSPJNI.IndexSearch.FP_INFO info = indexSearch.new FP_INFO();
		// A nonzero return here yields null instead of an exception. info.ID is the list position
		// passed to AddFIR in setPessoas, so it is bounds-checked against the current list.
		if (indexSearch.Identify(captureResult.getInput_fir(), init_info.SecurityLevel, info) == 0) {
			if (info.ID >= 0 && info.ID < getPessoas().size()) {
				return getPessoas().get(info.ID);
			}
		}
		return null;
	}

	/**
	 * Blocks for up to DefaultTimeout. It returns the FIR used for matching and the audit FIR that
	 * exportImage reads the image from. Cancellation and timeout surface as CaptureFailedException
	 * through handlerApiReturn.
	 */
	private CaptureResult capture() throws PontualDeviceException {
		WINDOW_OPTION winOption = bsp.new WINDOW_OPTION();
		winOption.WindowStyle = 1;
		FIR_HANDLE input_fir_handle = bsp.new FIR_HANDLE();
		FIR_HANDLE audit_fir_handle = bsp.new FIR_HANDLE();
		int ret = bsp.Capture(2, input_fir_handle, init_info.DefaultTimeout, audit_fir_handle, winOption);
		handlerApiReturn(ret, "Falha ao efetuar captura");
		INPUT_FIR input_fir = bsp.new INPUT_FIR();
		input_fir.SetFIRHandle(input_fir_handle);
		INPUT_FIR audit_fir = bsp.new INPUT_FIR();
		audit_fir.SetFIRHandle(audit_fir_handle);
		return new CaptureResult(input_fir, audit_fir);
	}

	@Override
	public EnrollResult enroll(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
		checkState();

		DATA data = getRawData(trilhaBiometrica);

		CaptureResult captureResult = capture();

		NBioBSPJNI.Export.FINGER_DATA finger_data = getRawData(captureResult.getInput_fir()).FingerData[0];
		finger_data.FingerID = codigoDedo.byteValue();
		addFingerData(data, finger_data);

		return new EnrollResult(getTextFIR(data), exportImage(captureResult.getAudit_fir()));
	}

	@Override
	public VerifyResult verify(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
		// The capture happens first, so an image is returned even when the stored record lacks the
		// requested finger and result stays false.
		CaptureResult captureResult = capture();

		Boolean result = new Boolean(false);

		DATA data = getRawData(trilhaBiometrica);
		if (hasFingerData(data, codigoDedo)) {
			// The stored record is narrowed to the requested finger, so a match against another of
			// the person's fingers does not count.
			INPUT_FIR stored_fir = getInputFirWithFinger(trilhaBiometrica, codigoDedo);
			int ret = bsp.VerifyMatch(stored_fir, captureResult.getInput_fir(), result, null);
			handlerApiReturn(ret, "Falha ao verificar digital");
		}

		return new VerifyResult(result, exportImage(captureResult.getAudit_fir()));
	}

	@Override
	public String remove(String trilhaBiometrica, Integer codigoDedo) throws PontualDeviceException {
		DATA data = getRawData(trilhaBiometrica);
		removeFingerData(data, codigoDedo);
		return getTextFIR(data);
	}

	@Override
	public void setPessoas(List<Pessoa> pessoas) throws PontualDeviceException {
		// The base list is updated first, so the index positions used below match what identify
		// reads through getPessoas.
		super.setPessoas(pessoas);

		handlerApiReturn(indexSearch.ClearDB(), "Falha ao limpar trilhas");

		for (int index = 0; index < pessoas.size(); index++) {
			Pessoa pessoa = pessoas.get(index);
			if (pessoa.getTrilhaBiometrica() != null && !pessoa.getTrilhaBiometrica().isEmpty()) {
				try {
					INPUT_FIR input_fir = getInputFir(pessoa.getTrilhaBiometrica());
					SAMPLE_INFO sample = indexSearch.new SAMPLE_INFO();
					handlerApiReturn(indexSearch.AddFIR(input_fir, index, sample), "Falha ao adicionar trilha biometrica");
				} catch (Exception e) {
					LOGGER.error("Falha ao adicionar trilha biometrica da pessoa " + pessoa.getIdPessoa(), e);
				}
			} else {
				LOGGER.warn("Pessoa {} sem trilha biometrica", pessoa.getIdPessoa());
			}
		}
	}

	@Override
	public boolean isFingerPresent() throws PontualDeviceException {
		checkState();

		if (hasCheckfinger) {
			Boolean value = new Boolean(false);
			int ret = bsp.CheckFinger(value);
			handlerApiReturn(ret, "Falha ao verificar a presença da digital");
			return value.booleanValue();
		} else {
			try {
				// A capture with a timeout of 500 stands in for presence detection. The finally
				// block restores the default because init_info is shared with capture.
				init_info.DefaultTimeout = 500;
				bsp.SetInitInfo(init_info);
				FIR_HANDLE fir_handle = bsp.new FIR_HANDLE();
				int ret = bsp.Capture(fir_handle);
				fir_handle.dispose();
				return ret == 0;
			} finally {
				init_info.DefaultTimeout = DEFAULT_CAPTURE_TIMEOUT;
				bsp.SetInitInfo(init_info);
			}
		}
	}

	@Override
	public int[] getRegisteredFingers(String trilhaBiometrica) throws PontualDeviceException {
		checkState();

		// An empty record has no fingers, so the library is not called.
		if (trilhaBiometrica == null || trilhaBiometrica.isEmpty()) {
			return new int[0];
		}

		// Uses a local Export instead of the shared field.
		NBioBSPJNI.Export export = bsp.new Export();
		NBioBSPJNI.INPUT_FIR input_fir = getInputFir(trilhaBiometrica);
		NBioBSPJNI.Export.DATA data = export.new DATA();
		// Finger IDs are read in stored order.
		handlerApiReturn(export.ExportFIR(input_fir, data, 2), "Erro ao extrair informações");
		int[] fingers = new int[data.FingerData.length];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = data.FingerData[i].FingerID;
		}
		return fingers;
	}

	private boolean canUseCheckFinger() {
		Boolean value = new Boolean(false);
		int ret = bsp.CheckFinger(value);
		return ret == 0;
	}

	private String exportImage(NBioBSPJNI.INPUT_FIR input_fir) throws PontualDeviceException {
		NBioBSPJNI.Export.AUDIT audit = export.new AUDIT();
		export.ExportAudit(input_fir, audit);
		// The first finger's first template is passed, together with the image dimensions, to the
		// inherited exportImage overload.
		if (audit.FingerNum > 0) {
			return exportImage(audit.ImageWidth, audit.ImageHeight, audit.FingerData[0].Template[0].Data);
		}
		throw new PontualDeviceException("Falha ao exportar imagem");
	}

	private void addFingerData(DATA data, FINGER_DATA finger_data) throws PontualDeviceException {
		// A finger ID already present is replaced in place, so the count stays the same.
		for (int i = 0; i < data.FingerData.length; i++) {
			if (data.FingerData[i].FingerID == finger_data.FingerID) {
				data.FingerData[i] = finger_data;
				return;
			}
		}
		// Example: with a maximum of 3 and three fingers stored, a new ID raises FingerNum to 4
		// and throws.
		data.FingerNum++;
		if (data.FingerNum > getConfiguration().getMaxFingerCount()) {
			throw new CaptureFailedException("O número máximo de digitais para esta pessoa foi atingido. Caso seja necessário capturar novas digitais para esta pessoa, aumente o máximo de digitais na \'Configurações de Biometria\' para a entidade selecionada.");
		}
		data.FingerData = Arrays.copyOf(data.FingerData, data.FingerNum);
		data.FingerData[data.FingerData.length - 1] = finger_data;
	}

	private void removeFingerData(DATA data, int fingerId) {
		if (!hasFingerData(data, fingerId)) {
			return;
		}
		FINGER_DATA[] oldFingersData = data.FingerData;
		data.FingerNum--;
		// The new array is one shorter, which relies on each finger ID appearing once, as
		// addFingerData keeps.
		data.FingerData = new NBioBSPJNI.Export.FINGER_DATA[data.FingerNum];
		for (int i = 0, j = 0; i < oldFingersData.length; i++) {
			if (oldFingersData[i].FingerID != fingerId) {
				data.FingerData[j++] = oldFingersData[i];
			}
		}
	}

	private boolean hasFingerData(DATA data, int fingerId) {
		// Null data or a zero count means no finger.
		if (data != null && data.FingerNum > 0) {
			for (int i = 0; i < data.FingerData.length; i++) {
				if (data.FingerData[i].FingerID == fingerId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The text is only wrapped here. Malformed text fails later, when a library call uses this
	 * input.
	 */
	private INPUT_FIR getInputFir(String trilha) {
		INPUT_FIR input_fir = bsp.new INPUT_FIR();
		FIR_TEXTENCODE fir_textencode = bsp.new FIR_TEXTENCODE();
		fir_textencode.TextFIR = trilha;
		input_fir.SetTextFIR(fir_textencode);
		return input_fir;
	}

	private INPUT_FIR getInputFir(DATA data) {
		INPUT_FIR input_fir = bsp.new INPUT_FIR();
		input_fir.SetFIRHandle(getFirHandler(data));
		return input_fir;
	}

	/**
	 * If the finger is missing the result holds zero fingers. verify only calls this after
	 * hasFingerData succeeds.
	 */
	private INPUT_FIR getInputFirWithFinger(String trilha, Integer codigoDedo) throws PontualDeviceException {
		NBioBSPJNI.Export.DATA data = getRawData(trilha);
		NBioBSPJNI.Export.FINGER_DATA[] oldFingersData = data.FingerData;
		data.FingerNum = 0;
		data.FingerData = new NBioBSPJNI.Export.FINGER_DATA[]{};
		for (FINGER_DATA oldFingerData : oldFingersData) {
			if (oldFingerData.FingerID == codigoDedo.intValue()) {
				data.FingerNum = 1;
				data.FingerData = new NBioBSPJNI.Export.FINGER_DATA[]{oldFingerData};
				break;
			}
		}
		return getInputFir(data);
	}

	private DATA getRawData(String trilha) throws PontualDeviceException {
		// Gives a person with no record yet an empty template that enroll can append to.
		if (trilha == null || trilha.isEmpty()) {
			DATA data = export.new DATA();
			data.FingerNum = 0;
			data.SamplesPerFinger = 1;
			data.EncryptType = 0;
			data.FingerData = new FINGER_DATA[]{};
			return data;
		} else {
			return getRawData(getInputFir(trilha));
		}
	}

	private DATA getRawData(INPUT_FIR input_fir) throws PontualDeviceException {
		DATA data = export.new DATA();
		int ret = export.ExportFIR(input_fir, data, 0);
		handlerApiReturn(ret, "Erro ao extrair informações");
		// Overwritten after every export, so DATA from either getRawData path reports one sample
		// per finger when imported back.
		data.SamplesPerFinger = 1;
		return data;
	}

	private FIR_HANDLE getFirHandler(DATA data) {
		FIR_HANDLE fir_handle = bsp.new FIR_HANDLE();
		export.ImportFIR(data, fir_handle);
		return fir_handle;
	}

	private String getTextFIR(DATA data) throws PontualDeviceException {
		// Zero fingers give an empty string without calling the library, mirroring how getRawData
		// treats empty input.
		if (data.FingerNum <= 0) {
			return "";
		}
		FIR_HANDLE fir_handle = getFirHandler(data);
		FIR_TEXTENCODE fir_textencode = bsp.new FIR_TEXTENCODE();
		handlerApiReturn(bsp.GetTextFIRFromHandle(fir_handle, fir_textencode), "Falha ao converter a digital");
		return fir_textencode.TextFIR;
	}

	private void handlerApiReturn(int ret, String errorMesssage) throws PontualDeviceException {
		if (ret != 0) {
			// Codes are shown as three-digit uppercase hex, so 515 becomes "[203]".
			String message = String.format("[%03X] " + errorMesssage, ret);
			LOGGER.error(message);
			// cancelamento, tempo esgotado ou tecla pressionada durante a captura
			if (ret == 515 || ret == 516 || ret == 513) {
				throw new CaptureFailedException("Houve algum problema ao identificar a digital da pessoa ou ela não foi inserida a tempo do dispositivo biométrico confirmar a leitura.");
			} else {
				throw new PontualDeviceException(message);
			}
		}
	}

	@Override
	public void close() {
		bsp.CloseDevice();
		bsp.dispose();
		bsp = null;
	}

	@Override
	public TipoDispositivo getType() {
		return TipoDispositivo.NITGEN;
	}

	private void checkState() throws PontualDeviceException {
		if (bsp == null) {
			throw new PontualDeviceException("Dispositivo fechado");
		}
	}

	/**
	 * Pairs the matching FIR and the audit FIR produced by one capture.
	 */
	private static class CaptureResult {

		private NBioBSPJNI.INPUT_FIR input_fir;
		private NBioBSPJNI.INPUT_FIR audit_fir;

		public CaptureResult(INPUT_FIR input_fir, INPUT_FIR audit_fir) {
			this.input_fir = input_fir;
			this.audit_fir = audit_fir;
		}

		public INPUT_FIR getInput_fir() {
			return input_fir;
		}

		public INPUT_FIR getAudit_fir() {
			return audit_fir;
		}
	}
}
