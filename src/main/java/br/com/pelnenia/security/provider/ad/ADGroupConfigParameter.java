/*
 * Presets group search parameters: empty base DN, cn-and-class filter, member attribute, group
 * object class, subtree scope.
 */
package br.com.pelnenia.security.provider.ad;

public class ADGroupConfigParameter extends ADConfigParameter {

	public ADGroupConfigParameter() {
		setBaseDN("");
		setFilter("(&(cn=%u)(objectclass=group))");
		setMemberAttribute("member");
		setObjectClass("group");
		setSearchScope(ADConfigParameter.SEARCH_SCOPE_SUBTREE);
	}

}
