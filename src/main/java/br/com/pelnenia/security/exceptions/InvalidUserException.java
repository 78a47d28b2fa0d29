/*
 * Login failure for an unknown or invalid user; each constructor passes its error code, message
 * and cause unchanged to the LoginException superclass.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class InvalidUserException extends LoginException {
	private static final long serialVersionUID = 6353751515091691568L;

	public InvalidUserException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public InvalidUserException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public InvalidUserException(String mensagem) {
		super(mensagem);
	}

	public InvalidUserException(Throwable causa) {
		super(causa);
	}

	public InvalidUserException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
