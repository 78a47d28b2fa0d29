/*
 * Checks how OAMFilter turns identity headers into a session user and a wrapped request. The
 * provider name and the fornecedor id headers choose between a Funcionario, a Fornecedor and a
 * plain User. The groups header is split at colons, and MIME encoded-words are decoded. Later
 * requests without headers fall back to the user already in the session. Excluded paths and
 * requests with no user pass the original request object on.
 */
package br.com.pelnenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.pelnenia.security.beans.AuthType;
import br.com.pelnenia.security.beans.Fornecedor;
import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.Pais;
import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.beans.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class OAMFilterTest extends FilterTestSupport {


	public OAMFilterTest() {
		super(new OAMFilter(), "OAMFilter");
	}

	@Test
	public void theHeadersOfAnEmployeeGiveAFuncionario() throws Exception {
		MockHttpServletRequest request = request("/oam/index.jsp");
		request.setServerName("127.0.0.1");
		request.addHeader("user.id", "jose");
		// The value is an RFC 2047 Q encoded-word, and the assertion on getName expects the
		// decoded text.
		request.addHeader("user.name", "=?UTF-8?Q?Jos=C3=A9_Gon=C3=A7alves?=");
		request.addHeader("user.email", "jose@corp.example");
		// Two full group DNs joined by a colon. The test expects each to be cut to its CN, in
		// header order.
		request.addHeader("groups", "CN=APP_USERS,OU=Groups,DC=corp,DC=example:CN=APP_ADMINS,OU=Groups,DC=corp,DC=example");
		// This AD provider name makes the user a Funcionario with Pais.MEXICO.
		request.addHeader("user.providerName", "AD_MEXICO");
		request.addHeader("user.funcionario.departamento", "TI");
		request.addHeader("user.funcionario.superior", "CN=Bruno Costa,OU=Users,DC=corp,DC=example");
		// This header sets AuthType.NEGOTIATE. The next test omits it and gets AuthType.FORM.
		request.addHeader("Proxy-Auth-Type", "Negotiate");
		HttpServletRequest passed = run(request);

		Funcionario user = (Funcionario) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("José Gonçalves", user.getName());
		assertEquals("jose@corp.example", user.getEmail());
		assertEquals(List.of("APP_USERS", "APP_ADMINS"), names(user.getRoles()));
		assertEquals("TI", user.getDepartamento());
		assertEquals("Bruno Costa", user.getSuperiorImediato());
		assertEquals("AD_MEXICO", user.getProviderName());
		assertEquals(Pais.MEXICO, user.getPais());
		assertEquals(AuthType.NEGOTIATE, user.getAuthType());
		assertEquals(TipoAcesso.INTERNET, user.getTipoAcesso());
		assertEquals("jose", passed.getRemoteUser());
		assertTrue(passed.isUserInRole("APP_ADMINS"));
		// The wrapped request exposes the very object stored in the session under the attribute
		// "principal".
		assertSame(user, passed.getAttribute("principal"));
	}

	@Test
	public void theHeadersOfASupplierGiveAFornecedorAndOthersAPlainUser() throws Exception {
		MockHttpServletRequest request = request("/oam/index.jsp");
		request.addHeader("user.id", "forn1");
		request.addHeader("user.fornecedor.id", "42");
		// The first group holds a comma but comes from a non-AD provider, so it stays whole.
		request.addHeader("groups", "CN=FORNECEDORES,OU=x:COMPRAS");
		// The presence of user.fornecedor.id makes a Fornecedor. Its provider name gives
		// Pais.BRASIL.
		request.addHeader("user.providerName", "BASE_FORNECEDOR_BRASIL");
		run(request);

		Fornecedor fornecedor = (Fornecedor) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals("42", fornecedor.getIdFornecedor());
		assertEquals(Pais.BRASIL, fornecedor.getPais());
		// only Active Directory groups are cut to their CN
		assertEquals(List.of("CN=FORNECEDORES,OU=x", "COMPRAS"), names(fornecedor.getRoles()));
		assertEquals(AuthType.FORM, fornecedor.getAuthType());
		assertEquals(TipoAcesso.INTRANET, fornecedor.getTipoAcesso());

		// This second request in the same session, carrying only user.id, replaces the session
		// user with a plain User. With no provider the Pais is null, and with no groups the roles
		// are null rather than an empty array.
		request = request("/oam/index.jsp");
		request.addHeader("user.id", "guest");
		HttpServletRequest passed = run(request);
		User user = (User) session.getAttribute(SecurityConstant.SESSION_USER);
		assertEquals(User.class, user.getClass());
		assertNull(user.getPais());
		assertNull(user.getRoles());
		assertEquals("guest", passed.getRemoteUser());
	}

	@Test
	public void withoutHeadersTheSessionsUserIsUsed() throws Exception {
		MockHttpServletRequest first = request("/oam/index.jsp");
		first.addHeader("user.id", "jose");
		first.addHeader("groups", "APP_USERS");
		run(first);

		// This request carries no headers at all, so the identity comes from the session filled by
		// the first run.
		HttpServletRequest passed = run(request("/oam/index.jsp"));
		assertEquals("jose", passed.getRemoteUser());
		assertTrue(passed.isUserInRole("APP_USERS"));
		assertFalse(passed.isUserInRole("APP_ADMINS"));
	}

	@Test
	public void withNoUserOrAnExcludedPathTheRequestPassesUntouched() throws Exception {
		MockHttpServletRequest excluded = request("/oam/public/login.jsp");
		// An excluded path gets the very same request object passed on, not a wrapper.
		assertSame(excluded, run(excluded));

		MockHttpServletRequest anonymous = request("/oam/index.jsp");
		// No user header and an empty session: the request passes unwrapped, with no remote user.
		assertSame(anonymous, run(anonymous));
		assertNull(anonymous.getRemoteUser());
	}

	@Test
	public void mimeEncodedValuesAreDecoded() throws Exception {
		MockHttpServletRequest request = request("/oam/index.jsp");
		request.addHeader("user.id", "ana");
		// The group is a B encoded-word and the provider name a Q encoded-word.
		request.addHeader("groups", "=?UTF-8?B?R0VTVMODTw==?=");
		request.addHeader("user.providerName", "=?UTF-8?Q?AD=5FBRASIL?=");
		run(request);

		User user = (User) session.getAttribute(SecurityConstant.SESSION_USER);
		// A Funcionario of BRASIL results only if the provider name is decoded before it is
		// matched against AD_BRASIL.
		assertEquals(Funcionario.class, user.getClass());
		assertEquals(Pais.BRASIL, user.getPais());
		assertEquals(List.of("GESTÃO"), names(user.getRoles()));
	}
}
