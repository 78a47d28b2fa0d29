/*
 * Sets defaults for user searches: an empty base DN, a cn filter holding %u, memberOf as the
 * membership attribute, the user object class and subtree scope.
 */
package br.com.pelnenia.security.provider.ad;

import javax.naming.directory.SearchControls;

/**
 * Parâmetros de configuração do usuario no Active Directory.
 * 
 */
public class ADUserConfigParameter extends ADConfigParameter {

  public ADUserConfigParameter() {
    setBaseDN("");
    setFilter(FilterConstante.FILTER_USER__BY_CN);
    setMemberAttribute("memberOf");
    setObjectClass("user");
    setSearchScope(SearchControls.SUBTREE_SCOPE);
  }

}
