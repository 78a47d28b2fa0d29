/*
 * Turns a directory exception into one of the SecurityServiceException types by looking for known
 * text in its message. The group lookup path only recognises the unprocessed continuation
 * reference text. The user path checks the password, account expiry, lock, password expiry and
 * continuation markers in that order, and the first marker found decides the type. A null or blank
 * message, or one with no known marker, gives a plain SecurityServiceException. The original
 * exception is passed to the constructor of whichever type is chosen.
 */
package br.com.pelnenia.security.provider.ad;

import br.com.pelnenia.security.exceptions.ExpiredPasswordException;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.exceptions.InvalidRoleException;
import br.com.pelnenia.security.exceptions.InvalidUserException;
import br.com.pelnenia.security.exceptions.LockedUserException;
import br.com.pelnenia.security.exceptions.SecurityServiceException;

public class ADExceptionParser {

	/**
	 * The same text maps to InvalidRoleException during a group search and to InvalidUserException
	 * during a user search.
	 */
	private static final String INVALID_OBJECT = "Unprocessed Continuation Reference(s)";

	private static final String INVALID_PASSWORD = "data 52e";

	private static final String EXPIRED_USER = "data 701";

	private static final String LOCKED_USER = "data 775";

	private static final String EXPIRED_PASSWORD = "data 773";

	/**
	 * @param exception
	 * @return
	 */
	protected static SecurityServiceException parseExceptionInSearchGroup(Exception exception) {
		String message = exception.getMessage();
		// A null message is checked before indexOf so that it cannot throw, and a blank message
		// has nothing to match.
		if (message == null || message.trim().length() == 0) {
			return new SecurityServiceException(exception);
		} else {
			if (message.indexOf(INVALID_OBJECT) >= 0) {
				return new InvalidRoleException(exception);
			} else {
				return new SecurityServiceException(exception);
			}
		}
	}

	/**
	 * @param exception
	 * @return
	 */
	protected static SecurityServiceException parseExceptionInSearchUser(Exception exception) {
		String message = exception.getMessage();
		if (message == null || message.trim().length() == 0) {
			return new SecurityServiceException(exception);
		} else {
			// Matching is plain substring search, so the order of these checks decides the result
			// when a message holds more than one marker.
			if (message.indexOf(INVALID_PASSWORD) >= 0) {
				return new InvalidPasswordException(exception);
			} else if (message.indexOf(EXPIRED_USER) >= 0) {
				return new ExpiredUserException(exception);
			} else if (message.indexOf(LOCKED_USER) >= 0) {
				return new LockedUserException(exception);
			} else if (message.indexOf(EXPIRED_PASSWORD) >= 0) {
				return new ExpiredPasswordException(exception);
			} else if (message.indexOf(INVALID_OBJECT) >= 0) {
				return new InvalidUserException(exception);
			} else {
				return new SecurityServiceException(exception);
			}

		}
	}

}
