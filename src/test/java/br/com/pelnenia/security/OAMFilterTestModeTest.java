/*
 * Runs OAMFilter with the system property security.mode set to test. In that mode it takes the
 * user from login form parameters instead of headers. A request with no user and no uid is
 * forwarded to the login page. A request carrying uid builds the session user and is redirected to
 * its own path. Later requests pass through wrapped with the session user, and the logout path
 * invalidates the session.
 */
package br.com.pelnenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.pelnenia.security.beans.Fornecedor;
import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.TipoAcesso;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * OAMFilter started with -Dsecurity.mode=test (surefire gives each test class its own JVM).
 */
public class OAMFilterTestModeTest extends FilterTestSupport {


	@BeforeClass
	public static void testMode() {
		// This runs before any test instance, and so before the filter is built and initialized.
		// The property stays set for the rest of the JVM.
		System.setProperty("security.mode", "test");
	}

	public OAMFilterTestModeTest() {
		super(new OAMFilter(), "OAMFilter");
	}

	@Test
	public void theLoginFormMakesTheUser() throws Exception {
		assertTrue(OAMFilter.isSecurityModeTest());
		run(request("/oam/index.jsp"));
		// There is no uid parameter and no session user yet, so the filter forwards to the login
		// page.
		assertEquals("/oam/public/login.jsp", response.getForwardedUrl());

		MockHttpServletRequest login = request("/oam/index.jsp");
		login.setParameter("uid", "maria");
		login.setParameter("nome", "Maria");
		login.setParameter("email", "maria@corp.example");
		login.setParameter("grupos", "APP_USERS:APP_ADMINS");
		login.setParameter("providerName", "AD_BRASIL");
		// S here gives TipoAcesso.INTERNET. Without the parameter, as in the next test, the user
		// gets INTRANET.
		login.setParameter("acesso.internet", "S");
		run(login);
		// The login request is redirected back to the requested path rather than passed down the
		// chain.
		assertEquals("/oam/index.jsp", response.getRedirectedUrl());
		Funcionario maria = (Funcionario) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("Maria", maria.getName());
		assertEquals(TipoAcesso.INTERNET, maria.getTipoAcesso());

		// A plain request after the login is wrapped with the session user.
		HttpServletRequest passed = run(request("/oam/index.jsp"));
		assertEquals("maria", passed.getRemoteUser());
		assertTrue(passed.isUserInRole("APP_ADMINS"));
	}

	@Test
	public void anIdFornecedorMakesAFornecedor() throws Exception {
		MockHttpServletRequest login = request("/oam/index.jsp");
		login.setParameter("uid", "forn1");
		// An idFornecedor parameter turns the user into a Fornecedor.
		login.setParameter("idFornecedor", "42");
		login.setParameter("providerName", "BASE_FORNECEDOR_MEXICO");
		run(login);

		Fornecedor fornecedor = (Fornecedor) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("42", fornecedor.getIdFornecedor());
		assertEquals(TipoAcesso.INTRANET, fornecedor.getTipoAcesso());
	}

	@Test
	public void theLogoutPathEndsTheSession() throws Exception {
		MockHttpServletRequest login = request("/oam/index.jsp");
		login.setParameter("uid", "maria");
		run(login);

		// The logout path invalidates the session and forwards to the login page without calling
		// the chain.
		run(request("/oam/logout"));
		assertTrue(session.isInvalid());
		assertEquals("/oam/public/login.jsp", response.getForwardedUrl());
		assertNull(chain.getRequest());
	}
}
