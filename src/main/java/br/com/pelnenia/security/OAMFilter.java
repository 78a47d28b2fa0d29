/*
 * Builds the logged-in user from headers that an upstream access manager places on each request,
 * and exposes that user to the rest of the chain. When the user.id header is present, the
 * providerName header decides whether a Fornecedor, a Funcionario or a plain User is built. The
 * result is stored in the session and the request, and the chain runs with a wrapper carrying the
 * user's roles. Without that header, the user comes from the session. In test mode, a logout path
 * or a fake login driven by request parameters can take over instead.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.commons.util.StringUtil;
import br.com.pelnenia.security.beans.AuthType;
import br.com.pelnenia.security.beans.FilterType;
import br.com.pelnenia.security.beans.Fornecedor;
import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.Pais;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.beans.User;

import com.sun.xml.messaging.saaj.packaging.mime.internet.MimeUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Implementacao utilizando o M.S. Active Directory, atraves
 * do Oracle Access Manager. A implementacao sera usar o 
 * header, preenchido pelo Oracle Access Manager
 */
public class OAMFilter extends AbstractSecurityFilter {

	/**
	 * Header names filled by the proxy. The presence of HEADER_USER_UID selects the header path
	 * over the session path.
	 */
	public final static String	HEADER_GROUPS	= "groups";
	public final static String	HEADER_USER_UID	= "user.id";
	public final static String  HEADER_USER_NAME	= "user.name";
	public final static String	HEADER_USER_EMAIL	= "user.email";
	public final static String	HEADER_USER_ID_FORNECEDOR	= "user.fornecedor.id";
	public final static String	HEADER_USER_PROVIDER_NAME	= "user.providerName";
	public final static String	HEADER_USER_DEPARTAMENTO	= "user.funcionario.departamento";
	public final static String  HEADER_USER_SUPERIOR_IMEDIATO = "user.funcionario.superior";
	public final static String  HEADER_AUTH_TYPE	= "Proxy-Auth-Type";
    /**
     * Compared exactly against the providerName header to pick the user type and, in setPais, the
     * country.
     */
    public final static String  BASE_FORNECEDOR_BRASIL = "BASE_FORNECEDOR_BRASIL";
    public final static String  BASE_FORNECEDOR_MEXICO = "BASE_FORNECEDOR_MEXICO";
    public final static String  AD_BRASIL = "AD_BRASIL";
    public final static String  AD_MEXICO = "AD_MEXICO";

	private Logger logger = Logger.getLogger(OAMFilter.class);

	/**
	 * All three come from init parameters and may be null. Both test-mode branches forward to
	 * loginPage, so it needs a value when test mode is on.
	 */
	private String logoutServletPath = null;
	private String loginPage = null;
	private String excludeUrlPattern = null;

	private static final long	serialVersionUID = 1L;
	
	/**
	 * Both methods delegate to the SecurityModeUtil singleton. isSecurityModeTest gates the logout
	 * and fake-login branches in doFilter.
	 */
	public static String getSecurityMode() {
		return SecurityModeUtil.getInstance().getSecurityMode();
	}
	
	public static boolean isSecurityModeTest() {
		return SecurityModeUtil.getInstance().isTestEnable();
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// super.init runs first so that getFilterConfig returns this config to permitirAcesso.
		super.init(filterConfig);
		loginPage = filterConfig.getInitParameter("form-login-page");
		logoutServletPath = filterConfig.getInitParameter("logout-servlet-path");
		excludeUrlPattern = filterConfig.getInitParameter("exclude-url-pattern");

	}

	@Override
	public void destroy() {
		// Override: Nao tem necessidade de executar.
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException { 
		HttpServletRequest req = (HttpServletRequest) request;
		HttpSession session = req.getSession();
		// Set before any branch, so the filter type is recorded even when the chain runs without a
		// user.
		req.setAttribute(SecurityConstant.SECURITY_FILTER_TYPE, FilterType.OAMFilter);

		String uid = req.getHeader(HEADER_USER_UID);

		// The session user is read only for this log line, showing who was stored before the
		// headers replace it.
		if (logger.isDebugEnabled()) {
			User userSessao = (User) session.getAttribute(SecurityConstant.SESSION_USER);
			
			String idUsuarioAntes = (userSessao != null) ? userSessao.getUid() : ""; 
			
			StringBuilder sb = new StringBuilder();
			sb.append("======================= Dados do usuario...==============================\n");
			sb.append("URL[" + req.getRequestURL() + "] \n");
			sb.append("Usuario antes[" + idUsuarioAntes + "] \n");
			sb.append("UID: [" + uid + "] \n");
			sb.append("session:" + session.getId() + "\n");
			sb.append("EMAIL:" + req.getHeader(HEADER_USER_EMAIL) + "\n");
			sb.append("GROUPS:" + req.getHeader(HEADER_GROUPS) + "\n");
			sb.append("ID FORNECEDOR:" + req.getHeader(HEADER_USER_ID_FORNECEDOR) + "\n");
			sb.append("PROVIDER NAME:" + req.getHeader(HEADER_USER_PROVIDER_NAME) + "\n");
			sb.append("DEPARTAMENTO:" + req.getHeader(HEADER_USER_DEPARTAMENTO) + "\n");
			sb.append("SUPERIOR IMEDIATO:" + req.getHeader(HEADER_USER_SUPERIOR_IMEDIATO) + "\n");
			sb.append("AUTH_TYPE:" + req.getHeader(HEADER_AUTH_TYPE) + "\n");

			logger.debug(sb.toString());
		}

		User user = null;
		// Headers take precedence: whenever uid is present, the user is rebuilt on every request
		// and overwrites any session user.
		if (uid != null) {
			String name = req.getHeader(HEADER_USER_NAME);
		    // A value containing "UTF-8" is treated as a MIME encoded-word such as =?UTF-8?B?...?=
		    // and decoded. idFornecedor and authType are used as received.
		    if (name != null && name.contains("UTF-8"))
		    	name = MimeUtility.decodeText(name);
		    String email = req.getHeader(HEADER_USER_EMAIL);
		    if (email != null && email.contains("UTF-8"))
		    	email = MimeUtility.decodeText(email);
		    String grupos = req.getHeader(HEADER_GROUPS);
		    if (grupos != null && grupos.contains("UTF-8"))
		    	grupos = MimeUtility.decodeText(grupos);
		    String idFornecedor = req.getHeader(HEADER_USER_ID_FORNECEDOR);
		    String providerName = req.getHeader(HEADER_USER_PROVIDER_NAME);
		    if (providerName != null && providerName.contains("UTF-8"))
		    	providerName = MimeUtility.decodeText(providerName);
		    String departamento = req.getHeader(HEADER_USER_DEPARTAMENTO);
		    if (departamento != null && departamento.contains("UTF-8"))
		    	departamento = MimeUtility.decodeText(departamento);
		    String superiorImediato = req.getHeader(HEADER_USER_SUPERIOR_IMEDIATO);
		    if (superiorImediato != null && superiorImediato.contains("UTF-8"))
		    	superiorImediato = MimeUtility.decodeText(superiorImediato);
		    String authType = req.getHeader(HEADER_AUTH_TYPE);
		    
		    // The access type depends on the host name the request was addressed to.
		    TipoAcesso tipoAcesso = IndentifyTypeAccess.isInternetAccess(request.getServerName()); 
		    
		    // A null or unrecognised providerName falls through to the plain User branch, which
		    // sets no country.
		    if (BASE_FORNECEDOR_BRASIL.equals(providerName) || BASE_FORNECEDOR_MEXICO.equals(providerName)) {
		    	user = getFornecedor(uid, name, email, grupos, idFornecedor, providerName, authType, tipoAcesso);
		    } else if (AD_BRASIL.equals(providerName) || AD_MEXICO.equals(providerName)) {
		        user = getFuncionario(uid, name, email, grupos, departamento, superiorImediato, providerName, authType, tipoAcesso);
		    } else {
		    	// User que não possue provider
		    	user = getUser(uid, name, email, grupos, providerName, authType, tipoAcesso);
		    	 
		    }
		    
		    // Kept in the session so that later requests without the uid header can be served from
		    // it.
		    session.setAttribute(SecurityConstant.SESSION_USER, user);
            req.setAttribute(SecurityConstant.REQUEST_ATTRIBUTE_USER, user);
		    
		    // The wrapper makes getUserPrincipal and isUserInRole answer from this user rather
		    // than from the container.
		    chain.doFilter(new HttpServletRequestWrapper(req, new SimplePrincipal(user), user.getRoles()), response);
		} else {
			// Paths starting with the exclude prefix continue unwrapped, with no session lookup.
			if (excludeUrlPattern != null && req.getServletPath().startsWith(excludeUrlPattern))
				chain.doFilter(request, response);
			else {
				if (logger.isDebugEnabled())
	        		logger.debug("O atributo '"+ HEADER_USER_UID +"' nao foi informado no header, recuperando o usuario da sessao");

				user = (User) session.getAttribute(SecurityConstant.SESSION_USER); 
					
		        // Checked before the session user, so in test mode this path always invalidates
		        // the session and shows the login page, even for a logged-in user.
		        if (isSecurityModeTest() && req.getServletPath().equals(logoutServletPath)) { 
		        	req.getSession().invalidate();
		        	req.getRequestDispatcher(loginPage).forward(request, response);
		        } else if (user == null && isSecurityModeTest()) {
		        	if (logger.isDebugEnabled())
		        		logger.debug("############### Aten\u00e7\u00e3o: Mode teste habilitado pra a API de Seguran\u00e7a! #################");
		        	this.executarFiltroFake(request, response, chain); 
		        } else if (user == null) {
					logger.warn("Usuario nao encontrado na sessao.");
					chain.doFilter(request, response);
				} else {
					// Only the request attribute is refreshed, because the session already holds
					// this user.
					req.setAttribute(SecurityConstant.REQUEST_ATTRIBUTE_USER, user);
					chain.doFilter(new HttpServletRequestWrapper(req, new SimplePrincipal(user), user.getRoles()), response);
				}
			}
		} 
	}

	/**
	 * idFornecedor is stored as the raw string. Only executarFiltroFake checks that it is numeric.
	 */
	private User getFornecedor(String uid, String name, String email, String groups, String idFornecedor, String providerName, String authType, TipoAcesso tipoAcesso) {
		Fornecedor user = new Fornecedor();
		popularUser(user, uid, name, email, groups, providerName, authType, tipoAcesso);
		user.setIdFornecedor(idFornecedor);
		user.setProviderName(providerName); 
		setPais(user, providerName);
		return user;
	}

	private User getUser(String uid, String name, String email, String groups, String providerName, String authType, TipoAcesso tipoAcesso) {
		User user = new User();
		popularUser(user, uid, name, email, groups, providerName, authType, tipoAcesso); 
		user.setProviderName(providerName);
		setPais(user, providerName);
		return user;
	} 

	/**
	 * Both Brazil providers map to BRASIL and both Mexico providers to MEXICO. Any other name,
	 * including null, leaves the country unset.
	 */
	private void setPais(User user, String providerName) {
		if (user != null) {
			if (AD_BRASIL.equals(providerName) || BASE_FORNECEDOR_BRASIL.equals(providerName))
				user.setPais(Pais.BRASIL);
			else if (AD_MEXICO.equals(providerName) || BASE_FORNECEDOR_MEXICO.equals(providerName))
				user.setPais(Pais.MEXICO);
		}
	}

	private User getFuncionario(String uid, String name, String email, String groups, String departamento, String superiorImediato, String providerName, String authType, TipoAcesso tipoAcesso) {
		Funcionario user = new Funcionario();
		popularUser(user, uid, name, email, groups, providerName, authType, tipoAcesso);
		user.setDepartamento(departamento);
		// Extrai o nome do superior de um DN no formato "CN=nome,..."
		if (superiorImediato != null && superiorImediato.length() > 3 && superiorImediato.indexOf(",") > 3) {
			// Takes the text from index 3 up to the first comma: "CN=Gestor,OU=Users" yields
			// "Gestor". The checks keep substring in range; otherwise no superior is set.
			superiorImediato = superiorImediato.substring(3, superiorImediato.indexOf(","));
			user.setSuperiorImediato(superiorImediato);
		}
		user.setProviderName(providerName); 
		setPais(user, providerName);
		
		return user;
	}

	/**
	 * Returns null rather than an empty array when grupos is null or yields no tokens, for example
	 * "" or ":::".
	 */
	private Role[] getRoles(String grupos, String providerName) {
		Role[] roles = null;
		if (grupos != null) {
			List<Role> rolesList = new ArrayList<Role>();
			if (AD_BRASIL.equals(providerName) || AD_MEXICO.equals(providerName)) {
			    // AD groups arrive as colon-separated DNs. "CN=Compras,OU=G:CN=TI,OU=G" gives the
			    // roles "Compras" and "TI", and a token without a comma keeps its whole text.
			    for (StringTokenizer stringtokenizer = new StringTokenizer(grupos, ":"); stringtokenizer
			            .hasMoreTokens();) {
			        String group = stringtokenizer.nextToken().trim();
			        if (group.contains(","))
			        	group = group.substring(3, group.indexOf(","));
			        Role role = new Role();
			        role.setName(group);
			        rolesList.add(role);
			    }
			} else {
				// Other providers send plain names, so "admin:gestor" gives the roles "admin" and
				// "gestor".
				for (StringTokenizer stringtokenizer = new StringTokenizer(grupos, ":"); stringtokenizer
			            .hasMoreTokens();) {
			        String group = stringtokenizer.nextToken().trim();
			        Role role = new Role();
			        role.setName(group);
			        rolesList.add(role);
			    } 
			}
			int rolesListSize = rolesList.size();
			if (rolesListSize > 0)
			    roles = rolesList.toArray(new Role[rolesListSize]);
		}
		return roles;
	}

	private void popularUser(User user, String uid, String name, String email, String groups, String providerName, String authType, TipoAcesso tipoAcesso ) {
		// Shared by all three builders. Any authType other than NEGOTIATE's description, including
		// null, becomes FORM.
		user.setTipoAcesso(tipoAcesso);
		user.setUid(uid);
		user.setName(name);
		user.setEmail(email);
		user.setRoles(getRoles(groups, providerName));
		if (AuthType.NEGOTIATE.getDescricao().equals(authType))
			user.setAuthType(AuthType.NEGOTIATE);
		else
			user.setAuthType(AuthType.FORM);
	}
	
	/**
	 * Execucao do filtro Fake. Apenas quando desenvolvimento.
	 */
	public void executarFiltroFake(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) req;
		HttpServletResponse httpRes = (HttpServletResponse) res;

		// Without a uid parameter, the login page is shown instead of a user being built.
		String uid = httpReq.getParameter("uid");

		if (uid == null) {
			httpReq.getRequestDispatcher(loginPage).forward(req, res);
		} else {
			TipoAcesso tipoAcesso = null;
			// Only "S", in any case, marks internet access. Any other value, or no value, means
			// intranet.
			boolean acessoExterno = "S".equalsIgnoreCase(httpReq.getParameter("acesso.internet")); 
			
			if (acessoExterno)
				tipoAcesso = TipoAcesso.INTERNET;
			else
				tipoAcesso = TipoAcesso.INTRANET; 
			
			String grupos = httpReq.getParameter("grupos");
			String nome = httpReq.getParameter("nome");
			String email = httpReq.getParameter("email");
			String idFornecedor = httpReq.getParameter("idFornecedor");
			String providerName = httpReq.getParameter("providerName");
			Integer idFornecedorInt;
			try {
				// An empty or missing idFornecedor selects an employee. A non-numeric value ends
				// the request with 400 before any user is built.
				idFornecedorInt = StringUtil.isEmpty(idFornecedor) ? null : Integer.valueOf(idFornecedor);  
			} catch (NumberFormatException e) {
				httpRes.sendError(HttpServletResponse.SC_BAD_REQUEST, "idFornecedor");
				return;
			}

			User user = null;
			if (idFornecedorInt == null) { 
				// The placeholder superior has no comma, so getFuncionario leaves it unset.
				user = getFuncionario(uid, nome, email, grupos, "departamento", "superiorImediato", providerName, "FAKE", tipoAcesso);
			} else {
				user = getFornecedor(uid, nome, email, grupos, idFornecedor, providerName, "FAKE", tipoAcesso);
			}

			// Only the session is set here. The redirect to the same URI lets the next request
			// pick this user up on the session path.
			httpReq.getSession().setAttribute(SecurityConstant.SESSION_USER, user);

			httpRes.sendRedirect(httpReq.getRequestURI());
		}
	}
	
}
