/*
 * Login failure for a wrong password; each constructor passes its error code, message and cause
 * unchanged to the LoginException superclass.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class InvalidPasswordException extends LoginException {
	private static final long serialVersionUID = 7430232093072708791L;

	public InvalidPasswordException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public InvalidPasswordException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public InvalidPasswordException(String mensagem) {
		super(mensagem);
	}

	public InvalidPasswordException(Throwable causa) {
		super(causa);
	}

	public InvalidPasswordException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
