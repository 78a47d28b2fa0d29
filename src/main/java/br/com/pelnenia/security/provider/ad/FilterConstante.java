package br.com.pelnenia.security.provider.ad;

public class FilterConstante {

  /** Usado pelo Provider para pesquisas onde não haja nenhum filtro. */
  public static final String WITHOUT_FILTER = "(objectclass=*)";
  
  /**
   * "%u" is replaced by the escaped login before searching.
   */
  public static final String FILTER_USER__BY_CN = "(&(cn=%u)(objectclass=user))";
}
