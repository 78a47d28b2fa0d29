/*
 * Adapts the IProviderServices contract to Active Directory lookups. The constructor turns the
 * provider properties into an ADConfig that holds user and group search parameters plus a
 * connection environment. Each public method opens its own ADConnection through getConnection,
 * hands it to a private overload that takes the connection, and closes it in a finally block. User
 * filters get the escaped login in place of %u, and group filters get the escaped group name in
 * place of %g. A user's roles are resolved through nested group membership. Naming errors are
 * turned into the service's exceptions by ADExceptionParser.
 */
package br.com.pelnenia.security.provider.ad;

import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.User;
import br.com.pelnenia.security.exceptions.ExpiredPasswordException;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.exceptions.InvalidRoleException;
import br.com.pelnenia.security.exceptions.InvalidUserException;
import br.com.pelnenia.security.exceptions.LockedUserException;
import br.com.pelnenia.security.exceptions.SecurityServiceException;
import br.com.pelnenia.security.provider.IProviderServices;
import br.com.pelnenia.security.provider.ProviderConfigVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementa API de interface de seguranca no Active Directory (AD).
 * 
 */
public class ADProviderServicesImpl implements IProviderServices {

  private static final Log logger = LogFactory.getLog(ADProviderServicesImpl.class);

  /**
   * configuracoes necessarias para a conexao com o AD, assim como informacoes sobre estrutura FS no AD.
   */
  protected ADConfig config;
  /**
   * Kept after construction because retrieveUser copies its pais value onto every user it returns.
   */
  protected ProviderConfigVo providerConfig = null;
  
  /**
   * Each search scope is subtree unless its property equals "onelevel", ignoring case: "OneLevel"
   * gives ONELEVEL_SCOPE, while an absent key or "base" gives SUBTREE_SCOPE. Absent keys reach the
   * setters as null, because getProperty returns null for them.
   */
  public ADProviderServicesImpl(final ProviderConfigVo providerConfig) {
    this.providerConfig = providerConfig;
    // implementa a configuracao do ambiente
    final Properties properties = providerConfig.getProperties();
    final ADGroupConfigParameter groupConf = new ADGroupConfigParameter();
    final ADUserConfigParameter userConf = new ADUserConfigParameter();
    // busca de parametros referente a Grupos do domino
    groupConf.setMemberAttribute(properties.getProperty("group-member-attribute"));
    groupConf.setObjectClass(properties.getProperty("group-object-class"));
    groupConf.setFilter(properties.getProperty("group-filter"));
    groupConf.setBaseDN(properties.getProperty("group-base-dn"));
    final String groupSearchScopeStr = properties.getProperty("group-search-scope");
    int groupSearchScope = SearchControls.SUBTREE_SCOPE;
    if ("onelevel".equalsIgnoreCase(groupSearchScopeStr)) {
      groupSearchScope = SearchControls.ONELEVEL_SCOPE;
    }
    groupConf.setSearchScope(groupSearchScope);
    // busca de parametros referente aos usuarios
    userConf.setObjectClass(properties.getProperty("user-object-class"));
    userConf.setFilter(properties.getProperty("user-filter"));
    final String userSearchScopeStr = properties.getProperty("user-search-scope");
    int userSearchScope = SearchControls.SUBTREE_SCOPE;
    if ("onelevel".equalsIgnoreCase(userSearchScopeStr)) {
      userSearchScope = SearchControls.ONELEVEL_SCOPE;
    }
    userConf.setSearchScope(userSearchScope);
    userConf.setMemberAttribute(properties.getProperty("user-member-attribute"));
    userConf.setBaseDN(properties.getProperty("user-base-dn"));
    config = new ADConfig();
    config.setGroupParameter(groupConf);
    config.setUserParameter(userConf);
    // The connection environment is a copy without the user* and group* keys, so only connection
    // settings reach ADConnection.
    config.setProperties(getProperties(properties));
  }

  /**
   * {@inheritDoc}
   */
  public User login(final String uid, final String pwd) throws SecurityServiceException, InvalidUserException,
      InvalidPasswordException, ExpiredUserException, ExpiredPasswordException, LockedUserException {
    // The user is looked up first so that its distinguished name (address) can be used for the
    // password check. Roles are assigned only after checkPassword returns without throwing.
    User user = null;
    ADConnection con = null;
    try {
      con = getConnection();
      final String filter = parseUserFilter(config.getUserParameter().getFilter(), uid);
      // Never null here, because retrieveUser throws InvalidUserException when the search finds
      // nothing.
      user = retrieveUser(con, getUserBaseDN(), filter, true);
      con.checkPassword(user.getAddress(), pwd);
      // Replaces the roles already loaded by retrieveUser, through another call to
      // retrieveRolesByUser that opens a further connection.
      user.setRoles(retrieveRolesByUser(user.getUid()));
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchUser(e);
    } finally {
      close(con);
    }
    return user;
  }

  
  /**
   * {@inheritDoc}
   * Considera that rid is refers to the authorization group name. 
   */
  public Role retrieveRoleById(final String rid) throws SecurityServiceException, InvalidRoleException {
    // Returns null rather than throwing when no group matches, because retrieveRole only logs a
    // warning in that case.
    ADConnection con = null;
    try {
      con = getConnection();
      final String filter = parseGroupFilter(config.getGroupParameter().getFilter(), rid);
      return retrieveRole(con, filter, getRoleBaseDN());
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchGroup(e);
    } finally {
      close(con);
    }
  }

  
  /**
   * {@inheritDoc}
   */
  public String[] retrieveRoleAddressByUser(final String uid) throws SecurityServiceException,
      InvalidUserException {
    ADConnection con = null;
    try {
      con = getConnection();
      return retrieveRoleAddressByUser(con, uid);
    } finally {
      close(con);
    }
  }
  
  
  /**
   * {@inheritDoc}
   * Considera that rid is refers to the authorization group name.
   */
  public Role[] retrieveRolesByIds(final String[] rids) throws SecurityServiceException, InvalidRoleException {
    // A null array is rejected, but each id that finds no group leaves a null entry in the result.
    // All ids are looked up over one shared connection.
    if (rids == null) {
      throw new InvalidRoleException("Role invalida");
    }
    ADConnection con = null;
    try {
      con = getConnection();
      final Role[] roles = new Role[rids.length];
      for (int i = 0; i < rids.length; i++) {
        roles[i] = retrieveRoleById(con, rids[i]);
      }
      return roles;
    } finally {
      close(con);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Role[] retrieveRolesByUser(final String uid) throws SecurityServiceException, InvalidUserException,
      InvalidRoleException {
    ADConnection con = null;
    try {
      con = getConnection();
      // A user with no groups yields null, which is returned as is rather than as an empty array.
      final String[] rolesId = retrieveRoleAddressByUser(con, uid);
      if (rolesId == null) {
        return null;
      }
      return retrieveRolesByAddress(con, rolesId);
    } finally {
      close(con);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public User retrieveUserByAddress(final String address) throws SecurityServiceException, InvalidUserException {
    ADConnection con = null;
    try {
      con = getConnection();
      return retrieveUserByAddress(con, address);
    } finally {
      close(con);
    }
  }

  /**
   * {@inheritDoc}
   */
  public User retrieveUser(String uid) throws SecurityServiceException, InvalidUserException {
    ADConnection con = null;
    try {
      con = getConnection();
      // The null check runs after the connection is opened, so the finally block still closes it.
      if (uid == null) {
        throw new SecurityServiceException("uid nulo");
      }
      uid = uid.trim();
      final String filter = parseUserFilter(config.getUserParameter().getFilter(), uid);
      return retrieveUser(con, getUserBaseDN(), filter, true);
    } finally {
      close(con);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public User[] retrieveUsers(final String[] uids) throws SecurityServiceException, InvalidUserException {
    ADConnection con = null;
    try {
      con = getConnection();
      return retrieveUsers(con, uids, config.getUserParameter().getFilter());
    } finally {
      close(con);
    }
  }

  /**
   * Each member address is used as the search base with the match-all filter, and roles are not
   * loaded. One null address aborts the whole call.
   */
  public User[] retrieveUsersByRole(final String rid) throws InvalidRoleException, SecurityServiceException {
    ADConnection con = null;
    try {
      con = getConnection();
      final String[] userAddress = retrieveUserIdsByRole(con, rid);
      final User[] users = new User[userAddress.length];
      for (int i = 0; i < userAddress.length; i++) {
        if (userAddress[i] == null) {
          throw new SecurityServiceException("userAddress nulo");
        }
        final String address = userAddress[i].trim();
        users[i] = retrieveUser(con, address, FilterConstante.WITHOUT_FILTER, false);
      }
      return users;
    } finally {
      close(con);
    }
  }

  public String[] retrieveUserIdsByRole(final String rid) throws SecurityServiceException, InvalidRoleException {
    ADConnection con = null;
    try {
      con = getConnection();
      return retrieveUserIdsByRole(con, rid);
    } finally {
      close(con);
    }
  }

  public Role retrieveRoleByAddress(final String address) throws SecurityServiceException, InvalidRoleException {
    ADConnection con = null;
    try {
      con = getConnection();
      return retrieveRoleByAddress(con, address);
    } finally {
      close(con);
    }
  }

  /**
   * Only groups under the configured group base DN are read. For example, "CN=App,OU=Grupos,DC=x"
   * passes with base "OU=Grupos,DC=x". A group under another base only logs a warning and gives
   * null. endsWith compares case-sensitively.
   */
  private Role retrieveRoleByAddress(final ADConnection con, final String address) throws SecurityServiceException,
      InvalidRoleException {
    try {
      if (!address.endsWith(getRoleBaseDN())) {
        logger.warn("Grupo não pertence ao DN(Distinguished Name) configurado e essa API não suporta consulta entre AD. "
            + "address[" + address + "] BaseDN[" + getRoleBaseDN() + "]");
        return null;
      }
      return retrieveRole(con, FilterConstante.WITHOUT_FILTER, address);
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchGroup(e);
    }
  }

  /**
   * Null roles are dropped, so the result can be shorter than the input. For example, three
   * addresses with one outside the base DN give two roles.
   */
  private Role[] retrieveRolesByAddress(final ADConnection con, final String[] address)
      throws SecurityServiceException, InvalidRoleException {
    if (address == null) {
      throw new InvalidRoleException("ADDRESS invalida");
    }
    List<Role> listaRoles = new ArrayList<Role>();
    for (int i = 0; i < address.length; i++) {
      Role role = retrieveRoleByAddress(con, address[i]);
      if (role != null) {
        listaRoles.add(role);
      }
    }
    return listaRoles.toArray(new Role[listaRoles.size()]);
  }
  
  /**
   * The trimmed address itself becomes the search base, matched with the match-all filter, and
   * roles are loaded.
   */
  private User retrieveUserByAddress(final ADConnection con, String address) throws SecurityServiceException,
      InvalidUserException {
    if (address == null) {
      throw new SecurityServiceException("address nulo");
    }
    address = address.trim();
    return retrieveUser(con, address, FilterConstante.WITHOUT_FILTER, true);
  }

  private String[] retrieveUserIdsByRole(final ADConnection con, final String rid) throws SecurityServiceException,
      InvalidRoleException {
    try {
      final String filter = parseGroupFilter(config.getGroupParameter().getFilter(), rid);
      final String[] users = con.retrieveUsersFromGroup(filter, getRoleBaseDN());
      // A null from the connection means the group was not found, so this path throws
      // InvalidRoleException, whereas retrieveRoleById returns null.
      if (users == null) {
        throw new InvalidRoleException("Grupo nao encontrado");
      }
      return users;
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchGroup(e);
    }
  }

  /**
   * Central user lookup: it searches baseDN with filter, throws InvalidUserException when nothing
   * matches, and stamps pais from the provider configuration. When retrieveRoles is true, the
   * roles come from the public retrieveRolesByUser, which opens a separate connection instead of
   * reusing con.
   */
  private User retrieveUser(final ADConnection con, final String baseDN, final String filter,
      final boolean retrieveRoles) throws SecurityServiceException, InvalidUserException {
    try {
      final User user = con.retrieveUser(baseDN, filter);
      if (user == null) {
        throw new InvalidUserException("filter["+filter+"] not found on dn [" + baseDN + "].");
      }
      user.setPais(providerConfig.getPais());
      if (retrieveRoles) {
        if (logger.isDebugEnabled()) {
          logger.debug("Recuperando as roles do usuario. baseDN["+baseDN+"] filter[" + filter + "]");
        }
        user.setRoles(retrieveRolesByUser(user.getUid()));
      }
      return user;
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchUser(e);
    }
  }

  private Role retrieveRoleById(final ADConnection con, final String rid) throws SecurityServiceException,
      InvalidRoleException {
    try {
      final String filter = parseGroupFilter(config.getGroupParameter().getFilter(), rid);
      return retrieveRole(con, filter, getRoleBaseDN());
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchGroup(e);
    }
  }

  /**
   * A null array gives InvalidUserException and a null entry gives SecurityServiceException. The
   * first uid that fails aborts the batch, so no partial array is returned.
   */
  private User[] retrieveUsers(final ADConnection con, final String[] uids, final String userFilter)
      throws SecurityServiceException, InvalidUserException {
    if (uids == null) {
      throw new InvalidUserException("Falha na recuperação dos usuarios");
    }
    final User[] users = new User[uids.length];
    for (int i = 0; i < uids.length; i++) {
      if (uids[i] == null) {
        throw new SecurityServiceException("uid nulo");
      }
      final String uid = uids[i].trim();
      final String filter = parseUserFilter(userFilter, uid);
      users[i] = retrieveUser(con, getUserBaseDN(), filter, true);
    }
    return users;
  }


	/**
	 * The filter is used as given, not through the configured user filter, under the user base DN.
	 * A NamingException is wrapped directly rather than parsed by ADExceptionParser.
	 */
	public List<Funcionario> retrieveUserByLdapFilter(String filter) throws SecurityServiceException {
	      ADConnection con = null;
	      try {
	          con = getConnection();
	          List<Funcionario> users = con.retrieveUsers(filter, getUserBaseDN());
	          if (users == null) {
	              throw new SecurityServiceException("Falha na recuperação dos usuarios");
	          }
	          return users;
	      } catch (NamingException e) {
	          throw new SecurityServiceException(e);
	      } finally {
	          close(con);
	      }
	}

  /**
   * Every call opens a new connection from the filtered environment, and the caller must pass it
   * to close.
   */
  private ADConnection getConnection() throws SecurityServiceException {
    try {
      final ADConnection con = new ADConnection(config.getProperties(), config);
      con.connect();
      return con;
    } catch (NamingException ne) {
      throw new SecurityServiceException("Unable to open connection with the Active Directory: [" + ne.getMessage()
          + "].", ne);
    }
  }

  /**
   * Fecha conexao verificando se ela e nula.
   */
  private void close(final ADConnection con) {
    // Failures while closing are only logged, so they never replace the result or an exception
    // already thrown from the caller's try block.
    try {
      if (con != null) {
        con.close();
      }
    } catch (Exception e) {
      logger.warn("Unable to close the connection with the Active Directory: [" + e.getMessage() + "].", e);
    }
  }


  private String getRoleBaseDN() {
    return config.getGroupParameter().getBaseDN();
  }
  
  private String getUserBaseDN() {
    return config.getUserParameter().getBaseDN();
  }

  /**
   * Parse the user filter setting the user login in the filter.
   * 
   * @param filter
   * @param user
   * @return
   */
  private String parseUserFilter(String filter, final String user) {
    // Replaces every %u with the escaped login. The search resumes after the inserted text, so a
    // %u inside the value is not substituted again. For example, "(&(cn=%u)(objectclass=user))"
    // with "a*b" gives "(&(cn=a\2ab)(objectclass=user))". A null login becomes the text "null",
    // and String.valueOf gives the matching length of 4.
    final String value = escapeFilterValue(user);
    int pos = filter.indexOf("%u");
    while (pos >= 0) {
      filter = filter.substring(0, pos) + value + filter.substring(pos + 2);
      // continua apos o valor inserido, que pode conter "%u"
      pos = filter.indexOf("%u", pos + String.valueOf(value).length());
    }
    return filter;
  }

  /**
   * Parse the group filter making the search for a group uid.
   * 
   * @param filter
   * @param group
   * @return
   */
  private String parseGroupFilter(String filter, final String group) {
    // Same substitution for %g. For example, "(&(cn=%g)(objectclass=group))" with "Adm(1)" gives
    // "(&(cn=Adm\281\29)(objectclass=group))".
    final String value = escapeFilterValue(group);
    int pos = filter.indexOf("%g");
    while (pos >= 0) {
      filter = filter.substring(0, pos) + value + filter.substring(pos + 2);
      // continua apos o valor inserido, que pode conter "%g"
      pos = filter.indexOf("%g", pos + String.valueOf(value).length());
    }
    return filter;
  }

  /**
   * Escapa os caracteres especiais de um valor usado em filtro LDAP (RFC 4515).
   */
  private String escapeFilterValue(final String value) {
    // Each backslash, asterisk, parenthesis and NUL becomes a backslash followed by two hex
    // digits, and other characters are kept. For example, "a(b)" becomes "a\28b\29". Characters
    // are handled one at a time, so an inserted backslash is never escaped twice.
    if (value == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\5c");
          break;
        case '*':
          sb.append("\\2a");
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Recupera os atributos do grupo; retorna null se o grupo nao for encontrado.
   */
  private Role retrieveRole(final ADConnection con, final String filter, final String dn) throws InvalidRoleException, NamingException {
    // A missing group is logged and returned as null, leaving each caller to decide whether that
    // is an error.
    final Role role = con.retrieveGroupAttributes(filter, dn);
    if (role == null) {
      logger.warn("Falha na recuperacao do grupo [" + dn + "] com o filtro[" + filter + "]. "
          + "Um causa possivel é que o grupo esteja em um DC diferente.");
    }
    return role;
  }

  /**
   * Retorna o address das roles associadas a um usuario, incluindo os grupos aos quais
   * esses grupos pertencem.
   */
  private String[] retrieveRoleAddressByUser(final ADConnection con, final String uid)
      throws SecurityServiceException, InvalidUserException {
    // The list grows while it is being walked, so the parents of each added group are also
    // queried, which gives a breadth-first closure over nested groups. addRoleIds skips
    // duplicates, so cycles end. For example, user in A, A in B and B in A gives [A, B]. An empty
    // result becomes null.
    try {
      final String[] roleIds = this.retrieveGroupAddressFromUser(con, uid);
      ArrayList<String> roles = new ArrayList<String>();
      addRoleIds(roles, roleIds);
      for (int i = 0; i < roles.size(); i++) {
        final String roleId = roles.get(i);
        final String[] parentRolesId = retrieveGroupsFromGroupAddress(con, roleId);
        addRoleIds(roles, parentRolesId);
      }
      if (roles.size() <= 0) {
        return null;
      }
      return roles.toArray(new String[roles.size()]);
    } catch (NamingException e) {
      throw ADExceptionParser.parseExceptionInSearchUser(e);
    }
  }

  /**
   * Keeps first-seen order. The contains check is linear, so the cost grows quadratically with the
   * number of groups.
   */
  private void addRoleIds(ArrayList<String> roles, String[] roleIds) {
    if (roleIds != null) {
      for (int i = 0; i < roleIds.length; i++) {
        if (!roles.contains(roleIds[i])) {
          roles.add(roleIds[i]);
        }
      }
    }
  }


  /**
   * The unescaped uid is passed alongside the filter built from it.
   */
  private String[] retrieveGroupAddressFromUser(ADConnection con, String uid) throws NamingException {
    final String filter = parseUserFilter(config.getUserParameter().getFilter(), uid);
    return con.retrieveGroupsFromUser(uid, getUserBaseDN(), filter);
  }
  
  private String[] retrieveGroupsFromGroupAddress(final ADConnection con, final String roleAddress) throws NamingException {
    return con.retrieveGroupsFromGroupAddress(roleAddress, FilterConstante.WITHOUT_FILTER);
  }
  
  /**
   * Extrai o nome (CN) de cada role a partir do seu address, no formato "CN=nome,OU=...".
   */
  private String[] extractRoleNames(String[] roles) {
    if (roles == null) {
      return null;
    }
    final String[] roleIds = new String[roles.length];
    for (int i = 0; i < roles.length; i++) {
      // Takes the text between "CN=" and the first comma. For example, "CN=Admins,OU=Grupos" gives
      // "Admins".
      roleIds[i] = roles[i].substring(3, roles[i].indexOf(","));
    }
    return roleIds;
  }


  /**
   * Copia as propriedades de conexao, excluindo as de usuario e de grupo.
   */
  private Properties getProperties(Properties properties) {
    // Keys starting with "user" or "group" are left out. For example, "group-base-dn" is dropped
    // while "java.naming.provider.url" is kept. The cast assumes every key is a String.
    final Properties env = new Properties();
    final Enumeration<Object> keys = properties.keys();
    while (keys.hasMoreElements()) {
      final String key = (String) keys.nextElement();
      if (!key.startsWith("user") && !key.startsWith("group")) {
        env.put(key, properties.get(key));
      }
    }
    return env;
  }


}
