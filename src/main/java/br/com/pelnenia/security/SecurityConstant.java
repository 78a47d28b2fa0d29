/*
 * Attribute keys shared by the filters: where the user and filter type are stored, plus keys for
 * logout and error signals.
 */
package br.com.pelnenia.security;

/**
 * Constants globais da aplicacao.
 */
public class SecurityConstant {
	public static final String SESSION_USER = "br.com.pelnenia.security.USER";
	public static final String REQUEST_ATTRIBUTE_USER = "principal";
	public static final String SECURITY_FILTER_TYPE = "SECURITY_FILTER_TYPE";
	public static final String SECURITY_LOGOUT_DONE = "securityLogoutDone";
	public static final String SECURITY_ERROR_MESSAGE = "securityErrorMessage";

}
