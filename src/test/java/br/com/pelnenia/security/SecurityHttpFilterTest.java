/*
 * Runs SecurityHttpFilter, configured from web.xml, against the directory that ActiveDirectoryRule
 * serves for the whole class. A login posts j_username and j_password to a protected page. On
 * success the request is passed on wrapped, the user is kept in the session and the session id
 * changes. On failure the request is forwarded to the error page with a message in the request's
 * preferred language. The class also covers logout, the excluded prefix and the access type.
 */
package br.com.pelnenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import activedirectory.ActiveDirectoryRule;
import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.beans.User;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SecurityHttpFilterTest extends FilterTestSupport {

	/**
	 * Static and class-level: the directory starts once before the first test and shuts down after
	 * the last, so all tests here share its entries.
	 */
	@ClassRule
	public static final ActiveDirectoryRule directory = new ActiveDirectoryRule();

	public SecurityHttpFilterTest() {
		super(new SecurityHttpFilter(), "SecurityHttpFilter");
	}

	/**
	 * Uses POST with the given preferred locale. It returns the request so callers can read the
	 * attributes the filter set on it. The response and chain of this run stay in the inherited
	 * fields.
	 */
	private MockHttpServletRequest login(String username, String password, Locale locale) throws Exception {
		MockHttpServletRequest request = request("/app/index.jsp");
		request.setMethod("POST");
		request.setParameter("j_username", username);
		request.setParameter("j_password", password);
		request.addPreferredLocale(locale);
		run(request);
		return request;
	}

	@Test
	public void aGoodLoginPassesTheRequestOnWrappedAndKeepsTheUser() throws Exception {
		String sessionId = session.getId();
		login("alice.silva", "Senha@123", Locale.ENGLISH);
		assertNotEquals(sessionId, session.getId()); // a new session id once logged in

		HttpServletRequest passed = (HttpServletRequest) chain.getRequest(); // passed on by the login
		assertEquals("alice.silva", passed.getRemoteUser());
		assertEquals("alice.silva", passed.getUserPrincipal().getName());
		assertTrue(passed.isUserInRole("SAMPLE_GROUP"));
		assertFalse(passed.isSecure()); // plain HTTP stays plain once logged in
		User user = (User) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("alice.silva", user.getUid());
		assertSame(user, passed.getAttribute("principal"));

		// A later GET without credentials is still recognized through the session.
		assertEquals("alice.silva", run(request("/app/index.jsp")).getRemoteUser());
	}

	@Test
	public void withoutAUserItForwardsToTheLoginPage() throws Exception {
		run(request("/app/index.jsp"));
		assertEquals("/app/public/login.jsp", response.getForwardedUrl());
		// With no user, the filter forwards and never calls the chain.
		assertNull(chain.getRequest());
	}

	@Test
	public void aBadLoginForwardsToTheErrorPageWithItsMessageInTheUsersLanguage() throws Exception {
		// Besides English, the test expects Portuguese and Spanish texts.
		Locale pt = new Locale("pt", "BR");
		Locale es = new Locale("es");
		// Each account below is set up in the directory in one failing state: wrong password,
		// unknown user, locked, expired account or expired password.
		assertError("Senha inválida.", login("alice.silva", "wrong", pt));
		assertError("Invalid user.", login("nobody", "Senha@123", Locale.ENGLISH));
		assertError("Usuario bloqueado.", login("carla.lima", "Senha@123", es));
		assertError("La cuenta del usuario ha expirado.", login("davi.rocha", "Senha@123", es));
		assertError("The password has expired.", login("eva.souza", "Senha@123", Locale.ENGLISH));
		// bruno.costa is not in APP_USERS, the role that web.xml asks for
		assertError("Acesso não permitido.", login("bruno.costa", "Senha@123", pt));
		// any other language gets the Portuguese texts
		assertError("Senha inválida.", login("alice.silva", "wrong", Locale.GERMAN));
		// All these logins share one session, and none of them left a user in it.
		assertNull(session.getAttribute(SecurityConstant.SESSION_USER));
	}

	/**
	 * Reads the response and chain of the latest run, so it must be called straight after the
	 * login it checks.
	 */
	private void assertError(String message, MockHttpServletRequest request) {
		assertEquals("/app/public/error.jsp", response.getForwardedUrl());
		assertEquals(message, request.getAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE));
		assertNull(chain.getRequest());
	}

	@Test
	public void theLogoutUrlEndsTheSession() throws Exception {
		login("alice.silva", "Senha@123", Locale.ENGLISH);
		MockHttpServletRequest logout = request("/app/logout");
		run(logout);

		assertTrue(session.isInvalid());
		assertEquals("/app/public/logout.jsp", response.getForwardedUrl());
		// Logout also flags the request with SECURITY_LOGOUT_DONE set to true before forwarding to
		// logout.jsp.
		assertEquals(true, logout.getAttribute(SecurityConstant.SECURITY_LOGOUT_DONE));
	}

	@Test
	public void theExcludedPrefixPassesUntouched() throws Exception {
		MockHttpServletRequest request = request("/app/public/login.jsp");
		run(request);
		// The excluded prefix is passed on as the same object, unwrapped.
		assertSame(request, chain.getRequest());
	}

	@Test
	public void theAccessTypeComesFromInternetAddresses() throws Exception {
		login("alice.silva", "Senha@123", Locale.ENGLISH);
		assertEquals(TipoAcesso.INTRANET, ((User) session.getAttribute(SecurityConstant.SESSION_USER)).getTipoAcesso());

		// Removes the session user so the next request must log in again.
		session.clearAttributes();
		MockHttpServletRequest request = request("/app/index.jsp");
		request.setLocalName("127.0.0.1");
		request.setParameter("j_username", "alice.silva");
		request.setParameter("j_password", "Senha@123");
		run(request);
		assertEquals(TipoAcesso.INTERNET, ((User) session.getAttribute(SecurityConstant.SESSION_USER)).getTipoAcesso());
	}
}
