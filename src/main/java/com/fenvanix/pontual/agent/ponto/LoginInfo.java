/*
 * Holds the saved login state: an auto-login flag, a token, and the database, entity and clock ids
 * copied from a RelogioDto.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.webapi.RelogioDto;

public class LoginInfo {
	private boolean autoLoginEnabled;
	private String token;
	private Integer idDatabase;
	private Integer idEntidade;
	private Integer idRelogio;

	public LoginInfo() {
		// default constructor
	}

	/**
	 * A null clock leaves all three ids null, while the flag and token are still set.
	 */
	public LoginInfo(boolean autoLoginEnabled, String token, RelogioDto relogio) {
		this.autoLoginEnabled = autoLoginEnabled;
		this.token = token;
		if (relogio != null) {
			this.idDatabase = relogio.getIdDatabase();
			this.idEntidade = relogio.getIdEntidade();
			this.idRelogio = relogio.getIdRelogio();
		}
	}

	public boolean hasToken(){
		// A null token and an empty token both count as having no token.
		return token != null && !token.isEmpty();
	}

	public boolean isAutoLoginEnabled() {
		return autoLoginEnabled;
	}

	public void setAutoLoginEnabled(boolean autoLoginEnabled) {
		this.autoLoginEnabled = autoLoginEnabled;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getIdDatabase() {
		return idDatabase;
	}

	public void setIdDatabase(Integer idDatabase) {
		this.idDatabase = idDatabase;
	}

	public Integer getIdEntidade() {
		return idEntidade;
	}

	public void setIdEntidade(Integer idEntidade) {
		this.idEntidade = idEntidade;
	}

	public Integer getIdRelogio() {
		return idRelogio;
	}

	public void setIdRelogio(Integer idRelogio) {
		this.idRelogio = idRelogio;
	}
}
