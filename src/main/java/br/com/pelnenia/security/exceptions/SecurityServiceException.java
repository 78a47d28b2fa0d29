/*
 * Security-service failure built on TechnicalException, which InvalidRoleException extends
 * directly. Each of the five constructors passes its error code, message and cause straight to
 * TechnicalException, so that class decides how each combination is handled.
 */
package br.com.pelnenia.security.exceptions;

import br.com.pelnenia.commons.exception.CodigoErro;
import br.com.pelnenia.commons.exception.TechnicalException;

public class SecurityServiceException extends TechnicalException {
	private static final long serialVersionUID = -2935356955426052791L;

	public SecurityServiceException(CodigoErro codigo, String mensagem) {
		super(codigo, mensagem);
	}

	public SecurityServiceException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(codigo, mensagem, causa);
	}

	public SecurityServiceException(String mensagem) {
		super(mensagem);
	}

	public SecurityServiceException(Throwable causa) {
		super(causa);
	}

	public SecurityServiceException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
