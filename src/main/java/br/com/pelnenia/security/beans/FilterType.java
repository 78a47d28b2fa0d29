/*
 * Enumerates filter types; each constant's description, returned by getDescricao, is the same text
 * as the constant's name.
 */
package br.com.pelnenia.security.beans;

import java.io.Serializable;

public enum FilterType implements Serializable {
	OAMFilter("OAMFilter"),
	SecurityHttpFilter("SecurityHttpFilter");
	

	private String descricao = null;

	private FilterType(String typeDescr) {
		this.descricao = typeDescr;
	}

	public String getDescricao() {
		return this.descricao;
	}

}
