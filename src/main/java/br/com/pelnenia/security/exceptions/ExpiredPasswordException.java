/*
 * Login failure for an expired password; each constructor passes its error code, message and cause
 * unchanged to the LoginException superclass.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class ExpiredPasswordException extends LoginException {
	private static final long serialVersionUID = 1923219677503326575L;

	public ExpiredPasswordException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public ExpiredPasswordException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public ExpiredPasswordException(String mensagem) {
		super(mensagem);
	}

	public ExpiredPasswordException(Throwable causa) {
		super(causa);
	}

	public ExpiredPasswordException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
