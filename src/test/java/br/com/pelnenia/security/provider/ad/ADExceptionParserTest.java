/*
 * Maps NamingException messages to the security exceptions. For user searches, the code after
 * "data" in an AD bind error selects the login exception, and a referral message means an unknown
 * user. Any other message, blank included, gives the base SecurityServiceException. For group
 * searches only the referral message is specific, becoming InvalidRoleException, and a null
 * message must not throw.
 */
package br.com.pelnenia.security.provider.ad;

import static org.junit.Assert.assertEquals;

import br.com.pelnenia.security.exceptions.ExpiredPasswordException;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.exceptions.InvalidRoleException;
import br.com.pelnenia.security.exceptions.InvalidUserException;
import br.com.pelnenia.security.exceptions.LockedUserException;
import br.com.pelnenia.security.exceptions.SecurityServiceException;

import javax.naming.NamingException;

import org.junit.Test;

public class ADExceptionParserTest {

	/**
	 * Returns only the class, so the assertions require the exact type, not a subclass.
	 */
	private static Class<?> user(String message) {
		return ADExceptionParser.parseExceptionInSearchUser(new NamingException(message)).getClass();
	}

	private static Class<?> group(String message) {
		return ADExceptionParser.parseExceptionInSearchGroup(new NamingException(message)).getClass();
	}

	@Test
	public void mapsTheDirectoryCodesOfABind() {
		// The shape of an AD bind failure with LDAP result code 49. Only the data code differs
		// between the cases below.
		String prefix = "[LDAP: error code 49 - AcceptSecurityContext error, ";
		assertEquals(InvalidPasswordException.class, user(prefix + "data 52e, v1]"));
		assertEquals(ExpiredUserException.class, user(prefix + "data 701, v1]"));
		assertEquals(LockedUserException.class, user(prefix + "data 775, v1]"));
		assertEquals(ExpiredPasswordException.class, user(prefix + "data 773, v1]"));
		assertEquals(InvalidUserException.class, user("Unprocessed Continuation Reference(s)"));
		assertEquals(SecurityServiceException.class, user("connection refused"));
		assertEquals(SecurityServiceException.class, user(" "));
	}

	@Test
	public void mapsAGroupOutsideTheDirectoryToAnInvalidRole() {
		assertEquals(InvalidRoleException.class, group("Unprocessed Continuation Reference(s)"));
		// A bind data code means nothing in a group search and gives the base exception.
		assertEquals(SecurityServiceException.class, group("data 52e"));
		assertEquals(SecurityServiceException.class, group(null));
	}
}
