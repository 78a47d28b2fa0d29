package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

/**
 * Base of the login failures (unknown user, wrong password, expired account, expired password,
 * locked account), so a handler can catch them all at once.
 */
public class LoginException extends SecurityServiceException {
	private static final long serialVersionUID = 1L;

	public LoginException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public LoginException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public LoginException(String mensagem) {
		super(mensagem);
	}

	public LoginException(Throwable causa) {
		super(causa);
	}

	public LoginException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
