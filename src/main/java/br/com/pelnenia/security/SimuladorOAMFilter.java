/*
 * Servlet filter that simulates a login gateway by trusting identity values sent as plain request
 * parameters. Each request first passes through untouched if its URI matches the ignore regex or
 * an ignored extension. Otherwise the logout URI invalidates the session and forwards to the login
 * page. The login-action URI builds a user from the parameters, stores it and a logged-in flag in
 * the session, echoes the values as response headers and redirects. Any other URI is chained only
 * when that session flag is true, and is forwarded to the login page otherwise.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.commons.util.StringUtil;
import br.com.pelnenia.security.beans.Fornecedor;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimuladorOAMFilter implements Filter {
  
  private final Logger log = Logger.getLogger(SimuladorOAMFilter.class);

  private static final String HEADER_GROUPS = "groups";
  private static final String HEADER_USER_UID = "user.id";
  private static final String HEADER_USER_NAME = "user.name";
  private static final String HEADER_USER_EMAIL = "user.email";
  private static final String HEADER_USER_PAIS = "user.pais";
  private static final String HEADER_USER_ID_FORNECEDOR = "user.fornecedor.id";
  
  /**
   * Session key for the logged-in flag; only the login action sets it, and an absent value counts
   * as not logged in.
   */
  private static final String USR_LOGIN_ATTR = "ris.user.loging" ;
  
  /**
   * doFilter calls equals on logoutPage and loginAction for every request that is not ignored, so
   * both must be configured.
   */
  private String loginPage, logoutPage, loginAction, redirectPage, ignoreUriPattern;
  private String[] ignoreUriExtension;
  


  public void init(FilterConfig conf) throws ServletException {
    
    this.loginPage = conf.getInitParameter("login_page");
    this.logoutPage = conf.getInitParameter("logout_page");
    this.loginAction = conf.getInitParameter("login_action");
    this.redirectPage = conf.getInitParameter("redirect_page");
    ignoreUriPattern = conf.getInitParameter("ignore_uri_pattern");
    ignoreUriExtension = parseTokens(conf.getInitParameter("ignore_uri_extension"));
  }
  
  /**
   * Splits a comma-separated list and trims each piece, e.g. " .css, .js " becomes [".css",
   * ".js"]; a null value gives null, which turns the extension check off.
   */
  private String[] parseTokens(String value) {
    if (value == null) return null;
    String[] tokens = value.trim().split(",");
    for (int i = 0; i < tokens.length; i++)
      tokens[i] = tokens[i].trim();
    return tokens;
  }

  public void destroy() {
  }

  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpReq = (HttpServletRequest) req;
    HttpServletResponse httpRes = (HttpServletResponse) res;
    
    String uri = httpReq.getRequestURI();
    // The session is fetched, and created if absent, before the ignore checks, so ignored URIs
    // also get a session.
    Boolean loggedAttr = (Boolean) httpReq.getSession().getAttribute(USR_LOGIN_ATTR);
    boolean logged = loggedAttr == null ? false : loggedAttr;
    
    // String.matches needs the whole URI to match, e.g. "/static/.*" accepts "/static/a.png" but
    // not "/app/static/a.png".
    if (ignoreUriPattern != null && uri.matches(ignoreUriPattern)) {
      log.debug("URI ignored: "+uri);
      chain.doFilter(req, res);
      return;
    }
    if (ignoreUriExtension != null) {
      for (String extension : ignoreUriExtension) {
        // Both sides are lower-cased, so ".PNG" in the configuration matches "/img/logo.png".
        if (uri.toLowerCase().endsWith(extension.toLowerCase())) {
          log.debug("URI extension ignored: "+uri);
          chain.doFilter(req, res);
          return;
        }
      }
    }

    log.debug("["+getClass().getName()+"]");
    log.debug("   --> uri: "+uri);
    log.debug("   --> logged: "+logged);
    // The logout URI is compared case-sensitively, while the login action below is compared
    // ignoring case.
    if (logoutPage.equals(uri)) {
      httpReq.getSession().invalidate();
      httpReq.getRequestDispatcher(loginPage).forward(req, res);
      return;
    } 
    if (loginAction.equalsIgnoreCase(uri)) {
      log.debug("   **> Login action requested...");
      
      String uid = httpReq.getParameter("uid");
      String grupos = httpReq.getParameter("grupos");
      String nome = httpReq.getParameter("nome");
      String email = httpReq.getParameter("email");
      String pais = httpReq.getParameter("pais");
      Integer idFornecedor;
      try {
        // An absent or empty idFornecedor becomes null; a non-numeric one ends the request with
        // 400 before the session is touched, and "007" is parsed to 7 and passed on as "7".
        idFornecedor = StringUtil.isEmpty(httpReq.getParameter("idFornecedor"))? null : Integer.valueOf(httpReq.getParameter("idFornecedor"));
      } catch (NumberFormatException e) {
        httpRes.sendError(HttpServletResponse.SC_BAD_REQUEST, "idFornecedor");
        return;
      }
      User user = getUser(uid, nome, email, grupos,pais,idFornecedor == null ? null : String.valueOf(idFornecedor));
      httpReq.getSession().setAttribute(SecurityConstant.SESSION_USER, user);
      httpReq.getSession().setAttribute(USR_LOGIN_ATTR, true);
      
      httpRes.setHeader(HEADER_GROUPS, grupos);
      httpRes.setHeader(HEADER_USER_UID, uid);
      httpRes.setHeader(HEADER_USER_NAME, nome);
      httpRes.setHeader(HEADER_USER_EMAIL, email);
      httpRes.setHeader(HEADER_USER_PAIS, pais);
      if(idFornecedor != null)
        httpRes.setHeader(HEADER_USER_ID_FORNECEDOR, String.valueOf(idFornecedor));
      
      
      log.debug("   **> Redirecting to "+redirectPage);
      // The login request is redirected rather than chained, so the login-action URI itself never
      // reaches the rest of the chain.
      httpRes.sendRedirect(redirectPage);
    }
    else if (logged) {
      log.debug("   **> User is logged in... chaining request");
      chain.doFilter(req, res);
    }
    else {
      log.debug("   **> Access not allowed... going to login page: "+loginPage);
      // Forwarding keeps the requested URL in the browser while the login page is shown.
      httpReq.getRequestDispatcher(loginPage).forward(req, res);
    }
    
    
  }

  /**
   * Builds a Fornecedor carrying the given fields and one Role per comma-separated group, each
   * name trimmed. StringTokenizer skips empty tokens, so "a,,b" yields two roles. A null groups
   * value, or one with no tokens such as ",", leaves roles null rather than an empty array.
   */
  private User getUser(String uid, String name, String email, String groups,String pais,String idFornecedor) {
    Role roles[] = null;
    if (groups != null) {
      List<Role> rolesList = new ArrayList<Role>();
      for(final StringTokenizer stringtokenizer = new StringTokenizer(groups, ","); stringtokenizer.hasMoreTokens();) {
         String group = stringtokenizer.nextToken().trim();
         Role role = new Role();
         role.setName(group);
         rolesList.add(role);
      }      
      int rolesListSize = rolesList.size();
      if(rolesListSize > 0)
        roles = rolesList.toArray(new Role[rolesListSize]);
    }

    Fornecedor user = new Fornecedor();
    user.setUid(uid);
    user.setName(name);
    user.setEmail(email);
    user.setRoles(roles);
    user.setIdFornecedor(idFornecedor);
    return user;
  }
  
}
