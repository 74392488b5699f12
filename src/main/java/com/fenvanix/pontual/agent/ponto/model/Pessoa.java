/*
 * Carries one person's idDatabase, idPessoa, nome and trilhaBiometrica values through read-only
 * getters; the ids are boxed Integers and so may be null.
 */
package com.fenvanix.pontual.agent.ponto.model;

public class Pessoa {

	private Integer idDatabase;
	
	private Integer idPessoa;
	
	private String nome;
	
	private String trilhaBiometrica; 
	
	public Integer getIdDatabase() {
		return idDatabase;
	}
	
	public Integer getIdPessoa() {
		return idPessoa;
	}
	
	public String getTrilhaBiometrica() {
		return trilhaBiometrica;
	}
	
	public String getNome() {
		return nome;
	}
	
}
