/*
 * Enumerates the two user types that the User subclasses preset.
 */
package br.com.pelnenia.security.beans;

import java.io.Serializable;

public enum TipoUsuario implements Serializable {
	FORNECEDOR, FUNCIONARIO;

	private static final long serialVersionUID = 1L;
}
