/*
 * Runs a time clock (relogio) over WebSocket messages. Browser clients log in, choose an entidade
 * and a relogio, search employees by card number or fingerprint, and register or cancel punches
 * (marcacoes); each step is handed to the relogio, funcionario, marcacao and machine-info services
 * and to the singleton DeviceManager. The shared state is currentRelogio (non-null means a relogio
 * is open), plus token and authCredentials. setUp must run before any message arrives, because it
 * builds the services and registers this instance as the handler. openRelogio sets the relogio and
 * starts the periodic syncs, and closeRelogio undoes both. Most failures go through
 * handlerException, and sound feedback plays only when the open relogio is accessible.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.ExpiredLicenseException;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.Protocol;
import com.fenvanix.pontual.agent.ProtocolType;
import com.fenvanix.pontual.agent.TokenExpiredException;
import com.fenvanix.pontual.agent.biometrics.DeviceConfiguration;
import com.fenvanix.pontual.agent.biometrics.DeviceHandler;
import com.fenvanix.pontual.agent.biometrics.DeviceManager;
import com.fenvanix.pontual.agent.biometrics.PontualDeviceException;
import com.fenvanix.pontual.agent.ponto.message.CancelamentoMarcacaoMessage;
import com.fenvanix.pontual.agent.ponto.message.EntidadeSelectedMessage;
import com.fenvanix.pontual.agent.ponto.message.ForceSyncronizationMessage;
import com.fenvanix.pontual.agent.ponto.message.FuncionarioIdentifiedMessage;
import com.fenvanix.pontual.agent.ponto.message.FuncionarioNotIdentifiedMessage;
import com.fenvanix.pontual.agent.ponto.message.FuncionarioSemPermissaoMessage;
import com.fenvanix.pontual.agent.ponto.message.LoginMessage;
import com.fenvanix.pontual.agent.ponto.message.LogoutMessage;
import com.fenvanix.pontual.agent.ponto.message.MarcacaoMessage;
import com.fenvanix.pontual.agent.ponto.message.MarcacaoSuccessMessage;
import com.fenvanix.pontual.agent.ponto.message.OpenDeviceMessage;
import com.fenvanix.pontual.agent.ponto.message.OpenEntidadeSelectionMessage;
import com.fenvanix.pontual.agent.ponto.message.OpenLoginMessage;
import com.fenvanix.pontual.agent.ponto.message.OpenRelogioMessage;
import com.fenvanix.pontual.agent.ponto.message.OpenRelogioSelectionMessage;
import com.fenvanix.pontual.agent.ponto.message.RelogioSemFuncionariosMessage;
import com.fenvanix.pontual.agent.ponto.message.RelogioSemFuncoesMessage;
import com.fenvanix.pontual.agent.ponto.message.SearchFuncionarioMessage;
import com.fenvanix.pontual.agent.ponto.message.SelectRelogioMessage;
import com.fenvanix.pontual.agent.ponto.message.TokenExpiradoMessage;
import com.fenvanix.pontual.agent.ponto.message.TokenRenovadoMessage;
import com.fenvanix.pontual.agent.ponto.message.UpdateAvailableMessage;
import com.fenvanix.pontual.agent.ponto.message.UpdateNowMessage;
import com.fenvanix.pontual.agent.ponto.message.UpdateRelogioMessage;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.fenvanix.pontual.agent.sound.SoundAction;
import com.fenvanix.pontual.agent.sound.SoundPlayer;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.agent.websocket.message.DeviceErrorMessage;
import com.fenvanix.pontual.agent.websocket.message.ErrorMessage;
import com.fenvanix.pontual.agent.websocket.message.InfoMessage;
import com.fenvanix.pontual.agent.websocket.message.SuccessMessage;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.fenvanix.pontual.webapi.RelogiosResponseDto;
import com.fenvanix.pontual.webapi.RestricaoFuncionario;
import com.fenvanix.pontual.webapi.TipoRelogio;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance acts as the handler for every message type it registers in setUp and for
 * fingerprint device callbacks, so all handlers share the fields below.
 */
public class PontoProtocol extends Protocol implements LoginMessage.LoginMessageHandler,
                                                       EntidadeSelectedMessage.SelectEntidadeMessageHandler,
                                                       SelectRelogioMessage.SelectRelogioMessageHandler,
                                                       MarcacaoMessage.MarcacaoMessageHandler,
                                                       ForceSyncronizationMessage.SyncMarcacoesMessageHandler,
                                                       SearchFuncionarioMessage.SearchFuncionarioMessageHandler,
                                                       LogoutMessage.LogoutMessageHandler,
                                                       OpenDeviceMessage.OpenDeviceMessageHandler,
                                                       UpdateNowMessage.UpdateNowMessageMessageHandler,
                                                       DeviceHandler,
                                                       CancelamentoMarcacaoMessage.CancelamentoMarcacaoMessageHandler,
                                                       FuncionarioSemPermissaoMessage.FuncionarioSemPermissaoMessageHandler,
                                                       TokenRenovadoMessage.TokenRenovadoMessageHandler {
  //#############################################################################################################
  //# Variaveis
  //#############################################################################################################
  //#region
  private static final Logger LOGGER = LoggerFactory.getLogger(PontoProtocol.class);
  /**
   * Created and started in setUp and shut down in tearDown; gives the current time and formats
   * dates for a given relogio, and is also passed to FuncionarioService.
   */
  private TimeKeeper timeKeeper;
  private RelogioService relogioService;
  private FuncionarioService funcionarioService;
  private MarcacaoService marcacaoService;
  /**
   * The same instance is passed into RelogioService, and its sync is forced when a relogio opens
   * and when a full sync is requested.
   */
  private InformacoesMaquinaService informacoesMaquinaService;
  private SoundPlayer soundPlayer;
  /**
   * Access token kept apart from the credentials. It is set on entidade selection or on auto-login
   * from the saved LoginInfo, copied into LoginInfo when a relogio is selected, and cleared by
   * closeRelogio.
   */
  private String token;
  /**
   * On the auto-login path in onConnect the user access part is null and only the saved token is
   * filled in.
   */
  private AuthCredentials authCredentials;
  /**
   * Non-null exactly while a relogio is open (see isOpen). Many handlers read it directly, so they
   * assume a relogio has been opened.
   */
  private RelogioDto currentRelogio;
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Protocol Overrides
  //#############################################################################################################
  //#region
  @Override
  public void setUp()
  {
    // Local database and configuration are initialized before the services are built and before
    // any handler is registered, so every later step and incoming message finds them ready.
    LocalDatabase.getInstance().initialize();
    ConfigurationSevice.getInstance().initialize();
    // The time keeper is built and started before FuncionarioService, which receives it in its
    // constructor.
    this.timeKeeper = new TimeKeeper(this);
    this.timeKeeper.start();
    this.informacoesMaquinaService = new InformacoesMaquinaService(this);
    this.relogioService = new RelogioService(this, this.informacoesMaquinaService);
    this.funcionarioService = new FuncionarioService(this, this.timeKeeper);
    this.marcacaoService = new MarcacaoService(this);
    this.soundPlayer = new SoundPlayer();
    // Each message type is registered on the WebSocket server against this same instance, and the
    // value the server returns is passed to the base Protocol through addHandler.
    this.addHandler(WebSocketServer.getInstance().registerHandler(LoginMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(LogoutMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(EntidadeSelectedMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(SelectRelogioMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(SearchFuncionarioMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(MarcacaoMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(CancelamentoMarcacaoMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(FuncionarioSemPermissaoMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(ForceSyncronizationMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(OpenDeviceMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(UpdateNowMessage.TYPE, this));
    this.addHandler(WebSocketServer.getInstance().registerHandler(TokenRenovadoMessage.TYPE, this));
    // Makes this instance receive the device callbacks (onDeviceIdentify, onDeviceNotIdentify,
    // onDeviceError, onDeviceIdentifing); removed again in tearDown.
    DeviceManager.getInstance().addHandler(this);
  }

  @Override
  public void tearDown()
  {
    // The base teardown runs first. Then an open relogio is closed, which stops the device and the
    // service syncs, before the time keeper and device handler go away.
    super.tearDown();
    if (this.isOpen())
    {
      this.closeRelogio();
    }
    this.timeKeeper.shutdown();
    DeviceManager.getInstance().removeHandler(this);
    // The database is shut down last, after closeRelogio has stopped the services that sync
    // against it.
    LocalDatabase.getInstance().shutdown();
  }

  @Override
  public void onConnect(WebSocketClient client)
  {
    try
    {
      // A client connecting while a relogio is open gets the current state replayed: the relogio,
      // the marcacoes update and the time update.
      if (this.isOpen())
      {
        client.send(new OpenRelogioMessage(this.currentRelogio));
        client.send(this.marcacaoService.getUpdateMarcacoesMessage());
        client.send(this.timeKeeper.getUpdateTimeMessage());

        if (!this.currentRelogio.hasFuncaoEnabled())
        {
          this.onRelogioSemFuncao();
        }

        // The device is reopened only for a BIOMETRICO relogio with no device already open, so a
        // second client does not open it twice.
        if (this.isBiometrico() && !DeviceManager.getInstance().hasDeviceOpen())
        {
          this.openDispositivo();
        }
      }
      else {
        // With no relogio open, the saved login is reused when auto-login is enabled, or when the
        // agent was restarted by an update while a relogio was open and a token was saved.
        LoginInfo loginInfo = Configurations.LOGIN_INFO.get();
        if (loginInfo.isAutoLoginEnabled() || (Configurations.AUTO_OPEN_AFTER_UPDATE.get() && loginInfo.hasToken()))
        {
          this.token = loginInfo.getToken();
          this.authCredentials = new AuthCredentials(null, this.token);
          this.openRelogio(loginInfo.getIdDatabase(), loginInfo.getIdEntidade(), loginInfo.getIdRelogio());
        }
        else {
          client.send(new OpenLoginMessage());
        }
        // The flag is cleared on every connect that finds no relogio open, so it affects only the
        // first such connect after an update.
        Configurations.AUTO_OPEN_AFTER_UPDATE.set(false);
      }
    }
    catch (PontualException ex)
    {
      // Errors from opening or sending are mapped by handlerException and broadcast, not sent back
      // to this client alone.
      this.handlerException(ex);
    }
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Autenticacao
  //#############################################################################################################
  //#region
  @Override
  public void onLogin(WebSocketClient client, LoginMessage message)
  {
    // The login message content is not read; every connected client is moved on to entidade
    // selection.
    WebSocketServer.getInstance().broadcast(new OpenEntidadeSelectionMessage());
  }

  @Override
  public void onEntidadeSelected(WebSocketClient client, EntidadeSelectedMessage message)
  {
    try
    {
      // Credentials and token come from the message before the remote call, so the relogios
      // request below is authenticated with them.
      this.authCredentials = new AuthCredentials(message.getUserAccess(), message.getAccessToken());
      this.token = message.getAccessToken();
      WebSocketServer.getInstance().broadcast(new InfoMessage("Carregando relógios"));

      RequestResource<Void> requestResource = new RequestResource<>(Constants.getVersion(), this.authCredentials);
      // Fetches the relogios the user can choose from the remote API, sending the agent version
      // with the credentials.
      RelogiosResponseDto response = PontualFly.getInstance().relogios(requestResource);
      WebSocketServer.getInstance().broadcast(new OpenRelogioSelectionMessage(response.getRelogios(), message.getHash()));
    }
    catch (PontualException ex)
    {
      // An expired token first broadcasts TokenExpiradoMessage, carrying the operation name and
      // the original message. The exception is then still passed to handlerException like any
      // other.
      if (ex instanceof TokenExpiredException)
      {
        WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("selectEntidade", message));
      }
      this.handlerException(ex);
    }
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Relogio
  //#############################################################################################################
  //#region
  @Override
  public void onSelectRelogio(WebSocketClient client, SelectRelogioMessage message)
  {
    try
    {
      WebSocketServer.getInstance().broadcast(new InfoMessage("Iniciando relógio"));
      // The relogio chosen in the message is synced through the service, and the relogio it
      // returns is the one used from here on.
      RelogioDto relogio = this.relogioService.syncRelogio(message.getRelogio());
      // No recorded employee update for this relogio means its employees were never synced, so
      // clients are warned that the sync below may be slow.
      if (Configurations.ULTIMA_ATUALIZACAO_FUNCIONARIOS.get(relogio) == null)
      {
        WebSocketServer.getInstance().broadcast(new InfoMessage("Sincronizando funcionários, isto pode levar alguns minutos"));
      }
      // A relogio with no function enabled stops here: employees are not synced, the login is not
      // saved and the relogio is not opened.
      if (!relogio.hasFuncaoEnabled())
      {
        onRelogioSemFuncao();
        return;
      }

      this.funcionarioService.syncFuncionarios(relogio, false);
      // With no employees for the relogio, only the requesting client is told, and nothing is
      // saved or opened.
      if (!this.funcionarioService.containsFuncionarios(relogio))
      {
        client.send(new RelogioSemFuncionariosMessage());
        return;
      }

      // The login is saved before opening, so a later connect with auto-open, or after an update,
      // can reopen the same relogio with this token.
      LoginInfo loginInfo = new LoginInfo(message.isAutoOpenEnabled(), this.token, relogio);
      Configurations.LOGIN_INFO.set(loginInfo);
      this.openRelogio(relogio.getIdDatabase(), relogio.getIdEntidade(), relogio.getIdRelogio());
    }
    catch (PontualException ex)
    {
      if (ex instanceof TokenExpiredException)
      {
        WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("selectRelogio", message));
      }
      this.handlerException(ex);
    }
  }

  /**
   * Public so other parts of the agent can report a relogio with no enabled function; all clients
   * are informed.
   */
  public void onRelogioSemFuncao()
  {
    WebSocketServer.getInstance().broadcast(new RelogioSemFuncoesMessage());
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Funcionario
  //#############################################################################################################
  //#region
  @Override
  public void onSearchFuncionario(WebSocketClient client, SearchFuncionarioMessage message)
  {
    try
    {
      // One card number can match several matriculas, so a list comes back and the checks below
      // look at its size.
      List<FuncionarioDto> funcionarios = this.funcionarioService.getByRelogioAndNumeroCartaoPonto(this.currentRelogio, message.getNumeroCartaoPonto());
      // Empty result: a not-identified reply (both flags false) goes to the requester only, with a
      // failure sound on accessible relogios.
      if (funcionarios.isEmpty())
      {
        client.send(new FuncionarioNotIdentifiedMessage(false, false));
        if (this.currentRelogio.isAcessivel())
        {
          this.soundPlayer.addPlayList(SoundAction.FALHA_IDENTIFICACAO);
        }
        return;
      }
      // Both flags are set on every employee before the branch below, because
      // relogioCartaoBometricoForaListaBranca reads the whitelist flag.
      this.populateListaBranca(funcionarios);
      this.populateListaRestricao(funcionarios);
      // On a CARTAO_PONTO_BIOMETRICO relogio a single employee who is not whitelisted must confirm
      // by fingerprint. No identified message is sent here; the answer comes later through
      // onDeviceIdentify or onDeviceNotIdentify. If the device fails to open, openDispositivo has
      // already broadcast the error.
      if (relogioCartaoBometricoForaListaBranca(funcionarios))
      {
        if (this.openDispositivo())
        {
          this.localizaPessoaParaVerificarBiometria(client, funcionarios);
        }
        return;
      }
      // Every other case is identified by card alone; the last argument false marks a
      // non-biometric identification, while onDeviceIdentify passes true.
      client.send(new FuncionarioIdentifiedMessage(funcionarios, this.getDataHoraUltimaMarcacao(), false));
      if (this.currentRelogio.isAcessivel())
      {
        this.playMatriculaEncontrada(this.currentRelogio, funcionarios, false);
      }
    }
    catch (PontualException ex)
    {
      // Search errors are answered only to the requesting client and do not go through
      // handlerException.
      if (this.currentRelogio.isAcessivel())
      {
        this.soundPlayer.addPlayList(SoundAction.FALHA_IDENTIFICACAO);
      }
      LOGGER.error(ex.getMessage(), ex);      
      client.send(new ErrorMessage(ex.getMessage()));
    }
  }

  /**
   * Makes one service lookup per employee to mark whether it is on the relogio's whitelist.
   */
  private void populateListaBranca(List<FuncionarioDto> funcionarios) throws PontualDatabaseException
  {
    for (FuncionarioDto funcionario : funcionarios)
    {
      funcionario.setListaBranca(this.relogioService.containsFuncionarioListaBranca(this.currentRelogio, funcionario));
    }
  }

  /**
   * Same per-employee pattern, marking membership in the relogio's restriction list.
   */
  private void populateListaRestricao(List<FuncionarioDto> funcionarios) throws PontualDatabaseException
  {
    for (FuncionarioDto funcionario : funcionarios)
    {
      funcionario.setListaRestricao(this.relogioService.isListaRestricao(this.currentRelogio, funcionario));
    }
  }

  @Override
  public void onMarcacao(WebSocketClient client, MarcacaoMessage message)
  {
    try
    {
      // Marcacoes need an open relogio; the exception is handled by the catch below like any other
      // failure.
      if (!this.isOpen())
      {
        throw new PontualException("Nenhum relógio está aberto");
      }

      FuncionarioDto funcionario = message.getFuncionario();
      RelogioDto relogio = this.currentRelogio;
      FuncaoDto funcao = message.getFuncao();

      // Checks that the card number sent with the matricula matches the stored one before any
      // permission check.
      this.validateFuncionario(relogio, funcionario);

      // Blocked employees are refused after validation, with their own sound, and no marcacao is
      // made.
      if (this.relogioService.isFuncionarioBloqueado(relogio, funcionario))
      {
        if (relogio.isAcessivel())
        {
          this.soundPlayer.addPlayList(SoundAction.MATRICULA_SEM_PERMISSAO);
        }
        throw new PontualException("A matrícula de funcionário informada não tem permissão para efetuar marcações neste relógio. Somente matrículas autorizadas pelo administrador da entidade ou do relógio podem registrar marcações. Tente novamente em outro relógio.");
      }

      // Passes the biometric and automatic flags from the message along with PontualFly's current
      // offline state.
      MarcacaoDto marcacao = this.marcacaoService.makeMarcacao(
                                                               funcionario,
                                                               relogio,
                                                               funcao,
                                                               message.isBiometrica(),
                                                               message.isAutomatica(),
                                                               PontualFly.getInstance().isOffline());

      // Success goes only to the requesting client, and only after makeMarcacao returned without
      // throwing.
      client.send(new MarcacaoSuccessMessage(funcionario, funcao));

      if (relogio.isAcessivel())
      {
        this.soundPlayer.addPlayList(SoundAction.MARCACAO_REALIZADA);
      }

      // The formatted time is used only in the debug log below.
      String dataHora = this.getTimeKeeper().formatDateTime(marcacao.getDataHora(), relogio);

      LOGGER.debug(String.format(
                                "Notificação da marcação realizada %s da matrícula %s com o cartão ponto %s da entidade %s para a função %s enviada com sucesso",
                                dataHora,
                                marcacao.getIdMatricula(),
                                marcacao.getNumeroCartaoPonto(),
                                marcacao.getIdEntidade(),
                                funcao.getIdFuncao()));
    }
    catch (PontualException ex)
    {
      LOGGER.error(ex.getMessage(), ex);

      // isOpen is checked first because the failure may be the no-relogio-open exception, when
      // currentRelogio is null.
      if (this.isOpen() && this.currentRelogio.isAcessivel())
      {
        this.soundPlayer.addPlayList(SoundAction.FALHA_REGISTRO);
      }

      client.send(new ErrorMessage(ex.getMessage()));
    }

  }

  @Override
  public void onLogout(WebSocketClient client, LogoutMessage message)
  {
    LOGGER.info("onLogout: ");

    // Auto-login is turned off and saved, so the next onConnect shows the login screen instead of
    // reopening this relogio.
    LoginInfo loginInfo = Configurations.LOGIN_INFO.get();
    loginInfo.setAutoLoginEnabled(false);
    Configurations.LOGIN_INFO.set(loginInfo);

    // The relogio is closed before all clients are sent back to login.
    this.closeRelogio();

    WebSocketServer.getInstance().broadcast(new OpenLoginMessage());
  }

  public AuthCredentials getAuthCredentials()
  {
    return this.authCredentials;
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Biometria
  //#############################################################################################################
  //#region
  private void localizaPessoaParaVerificarBiometria(WebSocketClient client,
                                                    List<FuncionarioDto> funcionarios) throws PontualDatabaseException,
                                                                                              PontualDeviceException
  {
    // Only the people behind the matched employees are looked up, for a single fingerprint check.
    List<Pessoa> pessoas = this.funcionarioService.getPessoaByRelogioAndFuncionarios(this.currentRelogio, funcionarios);

    // No person linked: the not-identified reply sets the second flag to true, which tells it
    // apart from an unknown card, and a different sound plays.
    if (pessoas.isEmpty())
    {
      client.send(new FuncionarioNotIdentifiedMessage(false, true));
      if (this.currentRelogio.isAcessivel())
      {
        this.soundPlayer.addPlayList(SoundAction.MATRICULA_NAO_ENCONTRADA);
      }
      return;
    }

    if (this.currentRelogio.isAcessivel())
    {
      this.soundPlayer.addPlayList(SoundAction.CARTAO_VALIDO_INSIRA_DIGITAL);
    }

    WebSocketServer.getInstance().broadcast(
                                            new InfoMessage("Cartão ponto identificado. Insira a digital no leitor biométrico para confirmação da marcação.",
                                                            false));
    // The device gets only these people, is synced, and runs one identification. A BIOMETRICO
    // relogio instead loads every person of the relogio and identifies continuously.
    DeviceManager.getInstance().setPessoas(pessoas);
    DeviceManager.getInstance().syncPessoasDevice();
    DeviceManager.getInstance().singleIdentify();
  }

  private boolean relogioCartaoBometricoForaListaBranca(List<FuncionarioDto> funcionarios)
  {
    // True only on a CARTAO_PONTO_BIOMETRICO relogio with exactly one employee who is not
    // whitelisted; for example, a card matching two matriculas gives false. get(0) runs before the
    // size test, so callers must pass a non-empty list, as onSearchFuncionario does.
    return this.isCartaoPontoBiometrico() && !funcionarios.get(0).isListaBranca() && funcionarios.size() == 1;
  }

  private void handlerException(PontualException ex)
  {
    // Three exception types get their own reaction (no-function notice, update prompt, license
    // handling); every other exception is logged and broadcast as an error to all clients.
    if (ex instanceof RelogioSemFuncaoException)
    {
      this.onRelogioSemFuncao();
    }
    else if (ex instanceof OutdatedException)
    {
      this.onOutdated(true);
    }
    else if (ex instanceof ExpiredLicenseException)
    {
      this.onExpiredLicense();
    }
    else
    {
      LOGGER.error(ex.getMessage(), ex);
      WebSocketServer.getInstance().broadcast(new ErrorMessage(ex.getMessage()));
    }
  }

  private void playMatriculaEncontrada(RelogioDto currentRelogio,
                                       List<FuncionarioDto> funcionarios,
                                       boolean biometrico) throws PontualDatabaseException
  {
    // The permission check runs only for at most one employee on a relogio whose restriction is
    // set and is not SEM_RESTRICAO. A blocked employee gets MATRICULA_SEM_PERMISSAO; in every
    // other case the found sound plays, DIGITAL_IDENTIFICADA when identified by fingerprint and
    // MATRICULA_ENCONTRADA otherwise. With two employees the check is skipped and the found sound
    // plays.
    if ((funcionarios.size() <= 1) && (null != currentRelogio.getRestricaoFuncionario()) &&
        (!RestricaoFuncionario.SEM_RESTRICAO.equals(currentRelogio.getRestricaoFuncionario())))
    {
      FuncionarioDto funcionario = funcionarios.get(0);
      if (this.relogioService.isFuncionarioBloqueado(currentRelogio, funcionario))
      {
        this.soundPlayer.addPlayList(SoundAction.MATRICULA_SEM_PERMISSAO);
      }
      else
      {
        this.soundPlayer.addPlayList(biometrico ? SoundAction.DIGITAL_IDENTIFICADA
                                               : SoundAction.MATRICULA_ENCONTRADA);
      }
    }
    else
    {
      this.soundPlayer.addPlayList(biometrico ? SoundAction.DIGITAL_IDENTIFICADA : SoundAction.MATRICULA_ENCONTRADA);
    }
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Relogio
  //#############################################################################################################
  //#region
  private void openRelogio(Integer idDatabase, Integer idEntidade, Integer idRelogio)
  {
    try
    {
      // currentRelogio is assigned first, so isOpen and isBiometrico are true for the broadcasts
      // and the device check that follow.
      this.currentRelogio = this.relogioService.get(idDatabase, idEntidade, idRelogio);
      LOGGER.debug("Abrindo relógio {} - {}", this.currentRelogio.getIdRelogio(), this.currentRelogio.getDescricao());
      WebSocketServer.getInstance().broadcast(new OpenRelogioMessage(this.currentRelogio));

      WebSocketServer.getInstance().broadcast(this.marcacaoService.getUpdateMarcacoesMessage());
      WebSocketServer.getInstance().broadcast(this.timeKeeper.getUpdateTimeMessage());
      // Periodic syncs start only after clients have the relogio, marcacoes and time; the
      // machine-info service is forced to sync once instead of being started.
      this.funcionarioService.startSync();
      this.marcacaoService.startSync();
      this.informacoesMaquinaService.forceSyncronization();
      this.relogioService.startSync();

      // Only a BIOMETRICO relogio opens the device when it opens; a CARTAO_PONTO_BIOMETRICO
      // relogio opens it on demand from onSearchFuncionario.
      if (this.isBiometrico())
      {
        this.openDispositivo();
      }
    }
    catch (PontualException ex)
    {
      this.handlerException(ex);
    }
  }

  private void closeRelogio()
  {
    if (this.isOpen())
    {
      LOGGER.debug("Fechando relógio {} - {}", this.currentRelogio.getIdRelogio(), this.currentRelogio.getDescricao());

      // Both relogio types that use the device close it, because the card-biometric one may still
      // have it open after a search.
      if (this.isBiometrico() || this.isCartaoPontoBiometrico())
      {
        this.closeDispositivo();
      }
      // Clearing currentRelogio makes isOpen false. The syncs are stopped afterwards, and the
      // saved LoginInfo is left untouched.
      this.currentRelogio = null;
      this.token = null;
      this.funcionarioService.stopSync();
      this.marcacaoService.stopSync();
      this.relogioService.stopSync();
    }
  }

  /**
   * Returns true when the device opened, and false after reporting the failure through
   * onDeviceError. Security level, maximum tracks and image quality all come from the current
   * relogio, so a relogio must be open.
   */
  private boolean openDispositivo()
  {
    try
    {
      DeviceManager deviceManager = DeviceManager.getInstance();
      DeviceConfiguration deviceConfiguration = new DeviceConfiguration(
                                                                        this.currentRelogio.getNivelSegurancaDispositivo(),
                                                                        this.currentRelogio.getQuantidadeMaximaTrilhasDispositivo(),
                                                                        this.currentRelogio.getQualidadeImagemDispositivo());
      deviceManager.openDevice(this.currentRelogio.getTipoDispositivo(), deviceConfiguration);

      // A BIOMETRICO relogio loads all its people and identifies continuously; for the
      // card-biometric type the caller loads the people it needs.
      if (this.isBiometrico())
      {
        this.loadPessoas();
        deviceManager.startIdentifying();
      }
      return true;
    }
    catch (PontualDeviceException ex)
    {
      this.onDeviceError(ex.getMessage(), ex);
    }
    catch (PontualDatabaseException ex)
    {
      // Database failures are wrapped so that they go through the same device error path and
      // broadcast.
      this.onDeviceError(ex.getMessage(), new PontualDeviceException(ex));
    }
    return false;
  }

  private void closeDispositivo()
  {
    DeviceManager.getInstance().stopIdentifying();
    DeviceManager.getInstance().closeDevice();
  }

  private void validateFuncionario(RelogioDto relogio, FuncionarioDto funcionario) throws PontualException
  {
    // If no employee is stored under this matricula, validation passes. Only a stored employee
    // whose card number differs makes it throw.
    FuncionarioDto found = this.funcionarioService.getByRelogioAndId(relogio, funcionario.getIdMatricula());

    if (found != null)
    {
      if (!found.getNumeroCartaoPonto().equals(funcionario.getNumeroCartaoPonto()))
      {
        throw new PontualException("O código da cartão ponto informado não corresponde com o código dessa matrícula, tente novamente!");
      }
    }
  }

  //#############################################################################################################
  //# Manutencao
  //#############################################################################################################
  //#region
  @Override
  public void onForceSyncronization(WebSocketClient client, ForceSyncronizationMessage message)
  {
    // The info is broadcast before the try, so clients see it even when the sync fails.
    WebSocketServer.getInstance().broadcast(new InfoMessage("Sincronizando dados..."));
    try
    {
      // Syncs run in this order, and the first failure skips the rest and the success message.
      this.marcacaoService.forceSyncronization();
      this.funcionarioService.forceSyncronization();
      this.relogioService.forceSyncronization();
      this.informacoesMaquinaService.forceSyncronization();

      WebSocketServer.getInstance().broadcast(new SuccessMessage("Dados sincronizados com sucesso"));
    }
    catch (PontualException ex)
    {
      if (ex instanceof TokenExpiredException)
      {
        WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("forceSyncronization", message));
      }
      this.handlerException(ex);
    }
  }

  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# DeviceHandler
  //#############################################################################################################
  //#region
  @Override
  public void onDeviceError(String message, PontualDeviceException cause)
  {
    // Stopping and closing are guarded so that a failure there is only logged and the device error
    // still reaches the clients.
    try
    {
      DeviceManager.getInstance().stopIdentifying();
      DeviceManager.getInstance().closeDevice();
    }
    catch (Exception ex)
    {
      LOGGER.warn(ex.getMessage(), ex);
    }
    LOGGER.warn(message, cause);
    WebSocketServer.getInstance().broadcast(new DeviceErrorMessage(message));
  }

  @Override
  public void onDeviceIdentifing()
  {
    WebSocketServer.getInstance().broadcast(new InfoMessage("Identificando..."));
  }

  @Override
  public void onDeviceIdentify(Pessoa pessoa)
  {
    try
    {
      LOGGER.info("Pessoa identificada {}", pessoa.getIdPessoa());

      // Loads the employees linked to the identified person on the current relogio and marks them,
      // as the card search does.
      List<FuncionarioDto> funcionarios = this.funcionarioService.getByRelogioAndPessoa(this.currentRelogio, pessoa);
      this.populateListaBranca(funcionarios);
      this.populateListaRestricao(funcionarios);
      if (this.currentRelogio.isAcessivel())
      {
        this.playMatriculaEncontrada(this.currentRelogio, funcionarios, true);
      }
      // Broadcast to all clients, with true marking a fingerprint identification.
      WebSocketServer.getInstance().broadcast(
                                              new FuncionarioIdentifiedMessage(funcionarios,
                                                                               this.getDataHoraUltimaMarcacao(),
                                                                               true));
      // The card-biometric device is closed after its one identification, while a BIOMETRICO
      // device keeps identifying.
      if (this.isCartaoPontoBiometrico())
      {
        this.closeDispositivo();
      }
    }
    catch (PontualException ex)
    {
      // A failure sound plays before the exception is mapped and broadcast by handlerException.
      if (this.currentRelogio.isAcessivel())
      {
        this.soundPlayer.addPlayList(SoundAction.FALHA_IDENTIFICACAO);
      }
      this.handlerException(ex);
    }
  }

  @Override
  public void onDeviceNotIdentify()
  {
    // Flags (true, false) mark a failed fingerprint, unlike the card-search not-found replies.
    WebSocketServer.getInstance().broadcast(new FuncionarioNotIdentifiedMessage(true, false));
    if (this.currentRelogio.isAcessivel())
    {
      this.soundPlayer.addPlayList(SoundAction.DIGITAL_NAO_ENCONTRADA);
    }
    if (this.isCartaoPontoBiometrico())
    {
      this.closeDispositivo();
    }
  }

  @Override
  public void onOpenDevice(WebSocketClient client, OpenDeviceMessage message)
  {
    // Requests from clients to open the device are honoured only on a BIOMETRICO relogio.
    if (this.isBiometrico())
    {
      this.openDispositivo();
    }
  }

  /**
   * Public callback that reloads every person of a BIOMETRICO relogio into the device after an
   * employee sync; failures are only logged.
   */
  public void onFuncionarioSyncronized()
  {
    if (this.isBiometrico())
    {
      try
      {
        this.loadPessoas();
      }
      catch (PontualException ex)
      {
        LOGGER.error("Falha ao recarregar os funcionarios", ex);
      }
    }
  }

  /**
   * Public callback after a relogio sync. It reloads the relogio from the local database and
   * broadcasts it and the marcacoes. The no-function exception is thrown to the caller after those
   * broadcasts, while database failures are only logged and leave the previous currentRelogio in
   * place.
   */
  public void onRelogioSyncronized() throws RelogioSemFuncaoException
  {
    try
    {
      this.currentRelogio = this.relogioService.get(this.currentRelogio.getIdDatabase(),
                                                    this.currentRelogio.getIdEntidade(),
                                                    this.currentRelogio.getIdRelogio());
      WebSocketServer.getInstance().broadcast(new UpdateRelogioMessage(this.currentRelogio));
      WebSocketServer.getInstance().broadcast(this.marcacaoService.getUpdateMarcacoesMessage());
      if (!this.currentRelogio.hasFuncaoEnabled())
      {
        throw new RelogioSemFuncaoException();
      }
    }
    catch (PontualDatabaseException ex)
    {
      LOGGER.error("Falha ao carregar relogio do banco de dados", ex);
    }
  }

  public void onOutdated(boolean fromUserInteraction)
  {
    LOGGER.info("O PontualAgent está desatualizado");
    // With no client connected the agent shuts down. Otherwise clients are offered the update,
    // with the flag saying whether a user action caused the check (handlerException passes true).
    if (!WebSocketServer.getInstance().hasConnectedClients())
    {
      PontualAgent.getInstance().shutdown();
    }
    else {
      WebSocketServer.getInstance().broadcast(new UpdateAvailableMessage(fromUserInteraction));
    }
  }

  /**
   * Shuts down when no client is connected; otherwise it repeats the onLogout steps: turn off
   * auto-login, close the relogio and send everyone to login.
   */
  public void onExpiredLicense()
  {
    LOGGER.info("A licença está expirada");
    if (!WebSocketServer.getInstance().hasConnectedClients())
    {
      PontualAgent.getInstance().shutdown();
    }
    else
    {
      LOGGER.info("onLogout: ");

      LoginInfo loginInfo = Configurations.LOGIN_INFO.get();
      loginInfo.setAutoLoginEnabled(false);
      Configurations.LOGIN_INFO.set(loginInfo);

      this.closeRelogio();

      WebSocketServer.getInstance().broadcast(new OpenLoginMessage());
    }
  }

  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Cancelamento e Atualizacao
  //#############################################################################################################
  //#region
  @Override
  public void onCancelaMarcacao(WebSocketClient client, CancelamentoMarcacaoMessage message)
  {
    // The current time for the relogio is formatted only for the log line; the cancel itself only
    // logs and plays a sound.
    long utcTime = this.getTimeKeeper().getUtcTime(this.currentRelogio);
    String dataHora = this.getTimeKeeper().formatDateTime(utcTime, this.currentRelogio);
    FuncionarioDto funcionario = message.getFuncionario();

    LOGGER.info(String.format("Marcação %s da matrícula %s com o cartão ponto %s da entidade %s para a função %s cancelada",
                              dataHora,
                              funcionario.getIdMatricula(),
                              funcionario.getNumeroCartaoPonto(),
                              funcionario.getIdEntidade(),
                              message.getFuncao().getIdFuncao()));

    if (this.currentRelogio.isAcessivel())
    {
      this.soundPlayer.addPlayList(SoundAction.MARCACAO_CANCELADA);
    }
  }

  @Override
  public void onUpdateNow(WebSocketClient client, UpdateNowMessage message)
  {
    // The auto-open flag is set only when a relogio is open, so that the first onConnect after
    // restart reopens it with the saved token; the shutdown happens either way.
    if (this.isOpen())
    {
      Configurations.AUTO_OPEN_AFTER_UPDATE.set(true);
    }
    PontualAgent.getInstance().shutdown();
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Privates
  //#############################################################################################################
  //#region
  private void loadPessoas() throws PontualDatabaseException, PontualDeviceException
  {
    // Loads every person of the current relogio into the device, replacing the subset a
    // card-biometric search may have set.
    List<Pessoa> pessoas = this.funcionarioService.getPessoasByRelogio(this.currentRelogio);
    DeviceManager.getInstance().setPessoas(pessoas);
  }

  private String getDataHoraUltimaMarcacao() throws PontualDatabaseException
  {
    MarcacaoDto latestMarcacao = this.marcacaoService.getLatestMarcacao(this.currentRelogio);
    // A formatted date is returned only when a latest marcacao exists and the time keeper's
    // isAfterNow check passes; otherwise null goes into the identified message.
    if (latestMarcacao != null && this.timeKeeper.isAfterNow(latestMarcacao.getDataHora(), this.currentRelogio))
    {
      return this.timeKeeper.formatDateTime(latestMarcacao.getDataHora(), this.currentRelogio);
    }
    return null;
  }
  //#endregion
  //#############################################################################################################


  //#############################################################################################################
  //# Getters & Setters
  //#############################################################################################################
  //#region
  public String getToken()
  {
    return this.token;
  }

  /**
   * The open state is derived from currentRelogio alone; no separate flag exists.
   */
  public boolean isOpen()
  {
    return this.currentRelogio != null;
  }

  /**
   * Null-safe, so it can be called while no relogio is open and then returns false.
   */
  private boolean isBiometrico()
  {
    return this.currentRelogio != null && this.currentRelogio.getTipo() == TipoRelogio.BIOMETRICO;
  }

  /**
   * Null-safe like isBiometrico; it tells the relogio type that checks card first and fingerprint
   * second.
   */
  private boolean isCartaoPontoBiometrico()
  {
    return this.currentRelogio != null && this.currentRelogio.getTipo() == TipoRelogio.CARTAO_PONTO_BIOMETRICO;
  }

  public RelogioDto getCurrentRelogio()
  {
    return this.currentRelogio;
  }

  public TimeKeeper getTimeKeeper()
  {
    return this.timeKeeper;
  }

  @Override
  public ProtocolType getType()
  {
    return ProtocolType.PONTO;
  }
  //#endregion
  //#############################################################################################################

  @Override
  public void onAlertaFuncionarioSemPermissao (WebSocketClient client, FuncionarioSemPermissaoMessage message)
  {
    // Nothing happens on relogios that are not accessible. Otherwise only the first set flag plays
    // a sound, in the order no-permission, cancelled, registration failure; with none set, no
    // sound plays.
    if(!this.currentRelogio.isAcessivel()) return;
    SoundAction sound = null;
    if (message.isSemPermissao())
    {
      sound = SoundAction.MATRICULA_SEM_PERMISSAO;
    }
    else if (message.isCancelado())
    {
      sound = SoundAction.MARCACAO_CANCELADA;
    }
    else if (message.isFalhaRegistro())
    {
      sound = SoundAction.FALHA_REGISTRO;
    }
    if (null != sound)
    {
      this.soundPlayer.addPlayList(sound);
    }
  }

  @Override
  public void onTokenRenovado(WebSocketClient client, TokenRenovadoMessage message)
  {
    // The renewed token updates the existing credentials object in place; the separate token field
    // is not changed here.
    this.authCredentials.updateToken(message.getToken());
  }
}
