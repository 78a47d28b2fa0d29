package br.com.pelnenia.security.provider;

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

import java.util.List;

/**
 * Contract that every provider implements. ProviderServicesFactory builds implementations by
 * reflection through a public constructor that takes a single ProviderConfigVo, so each
 * implementation must declare one. login declares InvalidUserException, InvalidPasswordException,
 * ExpiredUserException, ExpiredPasswordException and LockedUserException next to
 * SecurityServiceException, so callers can tell an unknown user, a wrong password, an expired
 * account, an expired password and a locked account apart. Lookups exist both by id and by address
 * (a DN such as CN=xxxx,OU=xxxx). Role lookups fail with InvalidRoleException and user lookups
 * with InvalidUserException. retrieveRolesByUser may throw either one. retrieveUserByLdapFilter is
 * typed as a list of Funcionario, so its results never include a Fornecedor.
 */
public interface IProviderServices {

	/**
	 * Loga o usuário no provider informado
	 * 
	 * @param username
	 * @param password
	 * @return {@link User}
	 * @throws SecurityServiceException
	 * @throws InvalidUserException
	 * @throws InvalidPasswordException
	 * @throws ExpiredUserException
	 * @throws ExpiredPasswordException
	 * @throws LockedUserException
	 */
	User login(String username, String password) throws SecurityServiceException, InvalidUserException,
			InvalidPasswordException, ExpiredUserException, ExpiredPasswordException, LockedUserException;

	/**
	 * @param ldapFilter
	 *            Filtro LDAP utilizado na busca
	 * @return Lista com os usuários encontrados
	 * 
	 * @throws SecurityServiceException
	 */
	public List<Funcionario> retrieveUserByLdapFilter(String ldapFilter) throws SecurityServiceException;

	/**
	 * @param roleId
	 * @return {@link Role} associada ao roleId
	 * @throws SecurityServiceException
	 * @throws InvalidRoleException
	 */
	public Role retrieveRoleById(final String roleId) throws SecurityServiceException, InvalidRoleException;
	
	/**
	 * @param roleAddress
	 * @return {@link Role} associada ao roleAddress
	 * @throws SecurityServiceException
	 * @throws InvalidRoleException
	 */
	public Role retrieveRoleByAddress(final String roleAddress) throws SecurityServiceException, InvalidRoleException;

	/**
	 * @param uid
	 *            Login do usuário
	 * @return Listagem dos roleAddress associado ao usuário
	 * @throws SecurityServiceException
	 * @throws InvalidUserException
	 * 
	 */
	public String[] retrieveRoleAddressByUser(final String uid) throws SecurityServiceException, InvalidUserException;

	/**
	 * @param roleIds
	 *            []
	 * @return Array com as {@link Role}s
	 * @throws InvalidRoleException
	 * @throws SecurityServiceException
	 */
	public Role[] retrieveRolesByIds(String[] roleIds) throws SecurityServiceException, InvalidRoleException;

	/**
	 * @param uid
	 * @return Array com as {@link Role}s em que o usuário é membro
	 * @throws InvalidRoleException
	 * @throws SecurityServiceException
	 */
	public Role[] retrieveRolesByUser(final String uid)
			throws SecurityServiceException, InvalidUserException, InvalidRoleException;

	/**
	 * @param uid
	 *            identificador do usuário utilizado no login
	 * @return Objeto com as informações do usuário
	 * @throws SecurityServiceException
	 * @throws InvalidUserException
	 */
	public User retrieveUser(String uid) throws SecurityServiceException, InvalidUserException;

	/**
	 * @param address
	 * @return Objeto com as informações do usuário, pelo address(DN), CN=xxxx,OU=xxxx
	 * @throws SecurityServiceException
	 * @throws InvalidUserException
	 */
	public User retrieveUserByAddress(final String address) throws SecurityServiceException, InvalidUserException;

	/**
	 * @param roleId
	 * @return Array com os UIDs dos usuários que são membros da role
	 * @throws SecurityServiceException
	 * @throws InvalidRoleException
	 */
	public String[] retrieveUserIdsByRole(final String roleId) throws SecurityServiceException, InvalidRoleException;

	/**
	 * @param uids
	 *            identificadores do usuário com os quais o objeto será montado
	 * @return Objeto com as informações do usuário
	 * @throws SecurityServiceException
	 * @throws InvalidUserException
	 */
	public User[] retrieveUsers(String[] uids) throws SecurityServiceException, InvalidUserException;

	/**
	 * @param roleId
	 * @return Array com os {@link User}s que são membros da role
	 * @throws SecurityServiceException
	 * @throws InvalidRoleException
	 */
	public User[] retrieveUsersByRole(final String roleId) throws SecurityServiceException, InvalidRoleException;

}
