package br.com.pelnenia.security.provider.ad;

/**
 * 
 * Lista dos atributos possiveis de serem utilizar as configuracoes.
 *
 */
public enum UserAttributes {

  /** Busca por um login/username no Active Directory. Exemplo: test.user */
  UID("sAMAccountName"),
  
  /** Endereco completo do usuario no Active Directory. */
  ADDRESS("distinguishedName"),
  
  /**
   * Each constant holds the directory attribute name returned by getAdAttributeValue.
   */
  NOME("displayName"),
  
  NOME_COMPLETO("cn"),
  
  EMAIL("mail"),
  
  /**
   * Holds the account expiry attribute, despite the constant's name.
   */
  BLOQUEIO_CONTA("accountExpires"),
  
  DEPARTAMENTO("department"),

  ULTIMA_MODIFICACAO_CONTA("modifyTimeStamp"),
  
  CRIACAO_CONTA("createTimeStamp"), 

  /**
   * Holds the address of the user's manager entry.
   */
  SUPERIOR("manager");
  
  private final String adAttributeValue;
  
  private UserAttributes(String adAttributeValue) {
    this.adAttributeValue = adAttributeValue;
  }
  
  public String getAdAttributeValue() {
    return adAttributeValue;
  }
}
