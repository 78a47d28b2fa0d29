/*
 * Adapts a User to java.security.Principal, using the user's uid as the principal name.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.security.beans.User;

import java.io.Serializable;
import java.security.Principal;

public class SimplePrincipal implements Principal, Serializable {
  private static final long serialVersionUID = 1L;
  private User user;
  
  public SimplePrincipal(User user){
    this.user = user;
  }
  
  public String getName() {
  // A null user gives a null name.
  return user != null ? user.getUid(): null;
  }
  
}
