package br.com.pelnenia.security;

import br.com.pelnenia.commons.environment.EnvironmentConfig;
import br.com.pelnenia.commons.i18n.HelperI18N;
import br.com.pelnenia.security.beans.FilterType;
import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.beans.User;
import br.com.pelnenia.security.exceptions.ExpiredPasswordException;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.exceptions.InvalidUserException;
import br.com.pelnenia.security.exceptions.LockedUserException;
import br.com.pelnenia.security.exceptions.SecurityServiceException;
import br.com.pelnenia.security.realm.REALMService;
import br.com.pelnenia.security.realm.REALMServicesFactory;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class SecurityHttpFilter 
 * <p>Filtro da aplicacao que implementa os mecanismos de segurança de acesso a aplicacao
 *
 */
public class SecurityHttpFilter extends AbstractSecurityFilter {
  
  /**
   * Instancia da classe logger para registrar mensagens de log
   */
  protected static Log logger = LogFactory.getLog(SecurityHttpFilter.class);
  
  /**
   * Parametro de requisicao que armazena o valor digitado para a propriedade password
   */
  public static final String J_PASSWORD = "j_password";
  
  /**
   * Parametro de requisicao que armazena o valor digitado para a propriedade username
   */
  public static final String J_USERNAME = "j_username";
  
  /**
   * Propriedade do arquivo de configuracao do filtro que armazena o path da pagina de login
   */
  private String formLoginPage = null;
  
  /**
   * Propriedade do arquivo de configuracao do filtro que armazena o path da pagina de erro
   */
  private String formErrorPage = null;
  
  /**
   * Propriedade do arquivo de configuracao do filtro que armazena o path da pagina de logout
   */
  private String formLogoutPage = null;

  /**
   * Nome da realm de autenticacao, obtido da configuracao de ambiente
   */
  private String realm = null;
  
  /**
   * Propriedade do arquivo de configuracao do filtro que armazena a url de logout
   */
  private String logoutUrl = null;
  
  /**
   * Propriedade do arquivo de configuracao do filtro que armazena o prefixo de url liberado para acesso
   */
  private String excludeUrlPattern = null;
  
  /**
   * Identificador do objeto
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Metodo de inicializacao do filtro
   * <p>Obtem a instancia dos parametros de configuracao do filtro e popula as classes propriedades de configuracao
   * @param filterConfig - Objeto que armazena a definicao do filtro na aplicacao web
   * @throws ServletException
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    super.init(filterConfig);
    formLoginPage = filterConfig.getInitParameter("form-login-page");
    formErrorPage = filterConfig.getInitParameter("form-error-page");
    logoutUrl = filterConfig.getInitParameter("logout-url");
    formLogoutPage = filterConfig.getInitParameter("form-logout-page");
    realm = EnvironmentConfig.getInstance().getEnvironmentValue("REALM");
    excludeUrlPattern = filterConfig.getInitParameter("exclude-url-pattern"); 
  }
  
  /**
   * Metodo que popula o parametro locale com a definição do locale obtido a partir da requisicao recebida pelo metodo
   * <p>Essa definicao será utilizada para realizar as traducao de mensagens
   * 
   * @param request - Objeto que armazena os dados da requisicao   
   */
  private void setLocale(ServletRequest request) {
    String locale = null;
        
    if (request.getLocale() != null && request.getLocale().getLanguage() != null) {
      if (request.getLocale().getLanguage().startsWith("pt")) {
        locale = "pt";
      } else if (request.getLocale().getLanguage().startsWith("en")) {
        locale = "en";
      } else if (request.getLocale().getLanguage().startsWith("es")) {
        locale = "es";
      } else {
        locale = "pt";
      }
    } else {
      locale = "pt";
    }
    
    request.setAttribute("locale", locale);
  }
	
	/**
	 * Metodo para destruir recursos usados pela aplicacao
	 */
	public void destroy() {
	}
	
	/**
	 * Metodo para implementar o filtro de segurança da aplicacao
	 * @param request - Objeto que armazena os dados da requisicao   
   * @param response - Objeto que armazena os dados da resposta
   * @param chain - Objeto que armazena os filtros da uri requisitada dentro de uma cadeia de filtros
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    
	  HttpServletRequest req=(HttpServletRequest) request;
	  HttpSession session = req.getSession();

    HttpServletResponse resp=(HttpServletResponse) response;
    
    req.setAttribute(SecurityConstant.SECURITY_FILTER_TYPE, FilterType.SecurityHttpFilter);
    
		try {
		  TipoAcesso tipoAcesso = IndentifyTypeAccess.isInternetAccess(request.getLocalName());

      if(excludeUrlPattern != null && req.getServletPath().startsWith(excludeUrlPattern)){
        chain.doFilter(request, response);
      } else if (logoutUrl != null && logoutUrl.equalsIgnoreCase(req.getServletPath())) {	  	    
        session.removeAttribute(SecurityConstant.SESSION_USER);
        session.invalidate();
        
        setLocale(request);
        request.setAttribute(SecurityConstant.SECURITY_LOGOUT_DONE, true);
        
  	    req.getRequestDispatcher(formLogoutPage).forward(req, resp);
      } else {
    	  User user = (User)session.getAttribute(SecurityConstant.SESSION_USER);
    	  if (user == null) {
    	    String username = request.getParameter(J_USERNAME);
    	    String password = request.getParameter(J_PASSWORD);
    		  if (username != null && password != null) {
    		    user = validateUser(username, password);
    		    if (user != null) {
    		      user.setTipoAcesso(tipoAcesso);
    		      boolean userHasRoles = super.permitirAcesso(user, tipoAcesso);
    
    		      if (!userHasRoles) {
                setLocale(request);
                req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.acessonaopermitido", null));
      		      req.getRequestDispatcher(formErrorPage).forward(req, resp);
      		      return;
    		      } else {
                req.changeSessionId();
                session.setAttribute(SecurityConstant.SESSION_USER, user);
                req.setAttribute(SecurityConstant.REQUEST_ATTRIBUTE_USER, user);
                chain.doFilter(new HttpServletRequestWrapper(req, new SimplePrincipal(user), user.getRoles()), response);
    		      }
    			  } else {
    			    setLocale(request);
            	req.getRequestDispatcher(formErrorPage).forward(req, resp);
    			  }
    		  } else {
    		    setLocale(request);
      	    req.getRequestDispatcher(formLoginPage).forward(req, resp);
    		  }  	    
    	  } else {
    	    req.setAttribute(SecurityConstant.REQUEST_ATTRIBUTE_USER, user);
          chain.doFilter(new HttpServletRequestWrapper(req, new SimplePrincipal(user), user.getRoles()), response);
    	  }		
      }
		} catch (InvalidUserException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.usuarioinvalido", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (InvalidPasswordException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.senhainvalida", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (ExpiredUserException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.usuarioexpirado", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (ExpiredPasswordException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.senhaexpirada", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (LockedUserException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.usuariobloqueado", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (SecurityServiceException e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.usuarioinvalido", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		} catch (ServletException e) {
		  throw e;
		} catch (IOException e) {
		  throw e;
		} catch (Exception e) {
      logger.error(e);
      req.setAttribute(SecurityConstant.SECURITY_ERROR_MESSAGE, HelperI18N.getInstance().getMessage(request,session,"error.processamentologin", null));
      req.getRequestDispatcher(formErrorPage).forward(req, resp);
		}
	}
	
	/**
	 * Metodo da validacao do usuário
	 * @param username - Nome do usuário   
   * @param password - Senha do usuário
   * @return usuario autenticado pela realm configurada
	 */
  private User validateUser(String username, String password) throws InvalidUserException, InvalidPasswordException, ExpiredUserException, ExpiredPasswordException, LockedUserException, SecurityServiceException {
    REALMService services = REALMServicesFactory.getREALMService(realm);
    return services.login(username, password);
  }
  
}
