package br.com.pelnenia.security.provider.ad;

import javax.naming.directory.SearchControls;

/**
 * Search settings shared by user and group entries. ADConnection passes searchScope straight to
 * SearchControls.setSearchScope, so it should hold one of the two constants below.
 */
public abstract class ADConfigParameter {

    public static final int SEARCH_SCOPE_SUBTREE = SearchControls.SUBTREE_SCOPE;

    public static final int SEARCH_SCOPE_ONE_LEVEL = SearchControls.ONELEVEL_SCOPE;

    private String objectClass;

    private String baseDN;

    /**
     * Stays 0, which is SearchControls.OBJECT_SCOPE, until a setter runs.
     */
    private int searchScope;

    private String filter;

    /**
     * For groups this is the attribute listing members; for users, the attribute listing groups
     * (main sets member and memberOf).
     */
    private String memberAttribute;

    /**
     * @return the baseDN
     */
    public String getBaseDN() {
        return this.baseDN;
    }

    /**
     * @param baseDN the baseDN to set
     */
    public void setBaseDN(final String baseDN) {
        this.baseDN = baseDN;
    }

    /**
     * @return the filter
     */
    public String getFilter() {
        return this.filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(final String filter) {
        this.filter = filter;
    }

    /**
     * @return the memberAttribute
     */
    public String getMemberAttribute() {
        return this.memberAttribute;
    }

    /**
     * @param memberAttribute the memberAttribute to set
     */
    public void setMemberAttribute(final String memberAttribute) {
        this.memberAttribute = memberAttribute;
    }

    /**
     * @return the objectClass
     */
    public String getObjectClass() {
        return this.objectClass;
    }

    /**
     * @param objectClass the objectClass to set
     */
    public void setObjectClass(final String objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * @return the searchScope
     */
    public int getSearchScope() {
        return this.searchScope;
    }

    /**
     * @param searchScope the searchScope to set
     */
    public void setSearchScope(final int searchScope) {
        this.searchScope = searchScope;
    }

}
