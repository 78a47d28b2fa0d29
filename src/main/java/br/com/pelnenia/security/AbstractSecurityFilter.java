/*
 * Base for the security filters. It keeps the FilterConfig received in init so that subclasses and
 * permitirAcesso can read init parameters. setFilterConfig goes through init, so a subclass
 * override of init also runs when the config is set that way.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.beans.User;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Base dos filtros de seguranca. Guarda o {@link FilterConfig} e verifica
 * se o usuario possui algum dos papeis informados no parametro "roles".
 */
public abstract class AbstractSecurityFilter implements Filter, Serializable {

	/**
	 * Null until init or setFilterConfig runs. permitirAcesso dereferences it, so one of those
	 * calls must come first.
	 */
	private FilterConfig	filterConfig	= null;
	private static final long	serialVersionUID	= 1L;

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void destroy() {
		// Nao implementado por ser uma abstracao.
	}

	/**
	 * Grants access when the "roles" parameter is absent. Otherwise it grants access if any
	 * trimmed token matches any of the user's role names, ignoring case: "admin, gestor" admits a
	 * user holding "GESTOR".
	 */
	boolean permitirAcesso(User user, TipoAcesso tipoAcesso) {
		boolean userHasRoles = false;
		StringTokenizer rolesTokenizer = null;

		String roles = getFilterConfig().getInitParameter("roles");

		if (roles != null)
			rolesTokenizer = new StringTokenizer(roles, ",");

		if (rolesTokenizer != null) {
			while (rolesTokenizer.hasMoreElements()) {
				String token = rolesTokenizer.nextToken().trim();

				for (Role role : user.getRoles()) {
					if (role.getName().equalsIgnoreCase(token)) {
						userHasRoles = true;
						break;
					}
				}

			}
		} else {
			userHasRoles = true;
		}

		return userHasRoles;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		try {
			this.init(filterConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

}
