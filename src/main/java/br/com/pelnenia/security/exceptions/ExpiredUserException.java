/*
 * Login failure for an expired user account; each constructor passes its error code, message and
 * cause unchanged to the LoginException superclass.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class ExpiredUserException extends LoginException {
	private static final long serialVersionUID = 4295783560545558505L;

	public ExpiredUserException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public ExpiredUserException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public ExpiredUserException(String mensagem) {
		super(mensagem);
	}

	public ExpiredUserException(Throwable causa) {
		super(causa);
	}

	public ExpiredUserException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
