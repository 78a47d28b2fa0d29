/*
 * Enumerates authentication types, each holding a fixed description that its private constructor
 * sets once.
 */
package br.com.pelnenia.security.beans;

import java.io.Serializable;

public enum AuthType implements Serializable {
	FORM("form"),
	NEGOTIATE("Negotiate");
	

	private String descricao = null;

	private AuthType(String typeDescr) {
		this.descricao = typeDescr;
	}

	public String getDescricao() {
		return this.descricao;
	}

}
