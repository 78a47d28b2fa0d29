/*
 * User subtype with an idFornecedor; toString appends it on a new line after the base User text.
 */
package br.com.pelnenia.security.beans;

import java.io.Serializable;

public class Fornecedor extends User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String idFornecedor;

	public Fornecedor() {
		super();
		// Runs after super(), so each new instance starts typed as FORNECEDOR; the inherited
		// public setter can still change it later.
		this.setTipoUsuario(TipoUsuario.FORNECEDOR);
	}

	@Override
	public String toString() {
		String retorno = super.toString();
		retorno += "\n idFornecedor[" + this.idFornecedor + "]";
		return retorno;
	}

	/**
	 * @return the idFornecedor
	 */
	public String getIdFornecedor() {
		return idFornecedor;
	}

	/**
	 * @param idFornecedor the idFornecedor to set
	 */
	public void setIdFornecedor(String idFornecedor) {
		this.idFornecedor = idFornecedor;
	}

	

}
