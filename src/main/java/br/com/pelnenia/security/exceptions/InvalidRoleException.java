/*
 * Role lookup failure that extends SecurityServiceException directly; each constructor passes its
 * error code, message and cause unchanged to that class.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class InvalidRoleException extends SecurityServiceException {
	private static final long serialVersionUID = 5431229296535670388L;

	public InvalidRoleException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public InvalidRoleException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public InvalidRoleException(String mensagem) {
		super(mensagem);
	}

	public InvalidRoleException(Throwable causa) {
		super(causa);
	}

	public InvalidRoleException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
