/*
 * Login failure for a locked user account; each constructor passes its error code, message and
 * cause unchanged to the LoginException superclass.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;

public class LockedUserException extends LoginException {
	private static final long serialVersionUID = 8156525917446281157L;

	public LockedUserException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public LockedUserException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public LockedUserException(String mensagem) {
		super(mensagem);
	}

	public LockedUserException(Throwable causa) {
		super(causa);
	}

	public LockedUserException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
