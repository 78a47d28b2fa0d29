/*
 * Wraps a request so downstream code sees the given Principal as the remote user. Role checks are
 * answered from the supplied list, and fall back to the wrapped request only when no list was
 * given.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.security.beans.Role;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The HttpServletRequestWrapper with the import methods to getRemoteUser and getUserPrincipal
 */
public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {

    private Principal principal = null;

    private List<Role> roles = null;
    
    public HttpServletRequestWrapper(HttpServletRequest req, Principal principal, List<Role> roles) {
        super(req);
        this.principal = principal;
        this.roles = roles;
    }
    
    /**
     * A null array leaves roles null, so isUserInRole then defers to the wrapped request.
     */
    public HttpServletRequestWrapper(HttpServletRequest req, Principal principal, Role[] theRoles) {
        super(req);
        this.principal = principal;
        if (theRoles != null) {
        	roles = new ArrayList<Role>();
            for (Role role : theRoles) {
				roles.add(role);
			}
        }
    }

    public String getRemoteUser() {
        return principal.getName();
    }

    public Principal getUserPrincipal() {
        return principal;
    }
    
    public String getAuthType() {
    	return "UNDEFINED";
    }
    
    public boolean isUserInRole(String role) {
    	if (this.roles != null) {
    		for (Role roleAD : this.roles) {
				// Names are compared case-sensitively here, unlike the ignore-case check in
				// AbstractSecurityFilter.
				if (roleAD.getName().equals(role))
					return true;
			}
    		return false;
    	} else {
    		return super.isUserInRole(role);
    	}
    }

}
