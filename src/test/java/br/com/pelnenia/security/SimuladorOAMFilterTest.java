/*
 * Drives SimuladorOAMFilter. Its login action builds the session user from form parameters, copies
 * the uid into a user.id response header and redirects to the index page. Other pages with no
 * session user are forwarded to the login page, and logout invalidates the session. Ignored
 * patterns and file extensions are passed on untouched.
 */
package br.com.pelnenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.pelnenia.security.beans.Fornecedor;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SimuladorOAMFilterTest extends FilterTestSupport {


	public SimuladorOAMFilterTest() {
		super(new SimuladorOAMFilter(), "SimuladorOAMFilter");
	}

	@Test
	public void theLoginActionMakesAFornecedorAndRedirects() throws Exception {
		MockHttpServletRequest login = request("/sim/login");
		login.setParameter("uid", "ana");
		login.setParameter("nome", "Ana");
		// Comma separated with a space. The test expects the second name to be exactly G2, so the
		// parts come out trimmed.
		login.setParameter("grupos", "G1, G2");
		login.setParameter("pais", "BR");
		// An idFornecedor parameter makes the session user a Fornecedor.
		login.setParameter("idFornecedor", "7");
		run(login);

		assertEquals("/sim/index.jsp", response.getRedirectedUrl());
		// The uid is echoed as a user.id response header.
		assertEquals("ana", response.getHeader("user.id"));
		Fornecedor user = (Fornecedor) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("7", user.getIdFornecedor());
		assertEquals("G2", user.getRoles()[1].getName());

		MockHttpServletRequest page = request("/sim/index.jsp");
		run(page);
		// Once logged in, pages pass as the same object, not as a wrapper.
		assertSame(page, chain.getRequest());
	}

	@Test
	public void othersGoToTheLoginPageAndLogoutEndsTheSession() throws Exception {
		run(request("/sim/index.jsp"));
		assertEquals("/sim/public/login.jsp", response.getForwardedUrl());
		assertNull(chain.getRequest());

		run(request("/sim/logout"));
		assertTrue(session.isInvalid());
		assertEquals("/sim/public/login.jsp", response.getForwardedUrl());
	}

	@Test
	public void ignoredPatternsAndExtensionsPass() throws Exception {
		MockHttpServletRequest pattern = request("/sim/public/login.jsp");
		run(pattern);
		assertSame(pattern, chain.getRequest());

		// The upper-case .CSS still passes, so the extension check ignores case.
		MockHttpServletRequest extension = request("/sim/style.CSS");
		run(extension);
		assertSame(extension, chain.getRequest());
	}
}
