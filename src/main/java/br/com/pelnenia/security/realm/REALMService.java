/*
 * Front for one configured realm that forwards user and role queries to the provider service named
 * in its configuration. Each public method asks ProviderServicesFactory for the provider on every
 * call, passes its argument along unchanged and returns the provider's result. The exception types
 * a method catches by name are rethrown as they are. Anything else, including runtime errors from
 * the factory or the provider, is wrapped in a SecurityServiceException. Only login checks its
 * arguments before delegating.
 */
package br.com.pelnenia.security.realm;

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
import br.com.pelnenia.security.provider.ProviderServicesFactory;

import java.util.List;

public class REALMService {
	/**
	 * Set once by the constructor and never checked for null; a null config causes an exception
	 * inside each method's try, which is then wrapped as a SecurityServiceException.
	 */
	private REALMConfigVo realmConfig = null;

	public REALMService(REALMConfigVo config) {
		realmConfig = config;
	}

	/**
	 * Checks uid before pwd, so a call with both null reports the user. A blank value such as " "
	 * is not empty and goes on to the provider.
	 */
	public User login(String uid, String pwd) throws SecurityServiceException, InvalidUserException,
			InvalidPasswordException, ExpiredUserException, ExpiredPasswordException, LockedUserException {

		try {
			if (uid == null) {
				throw new InvalidUserException("O usuario/login n\u00e3o pode ser nulo");
			}

			if ("".equals(uid)) {
				throw new InvalidUserException("O usuario/login n\u00e3o pode ser vazio (branco)");
			}

			if (pwd == null) {
				throw new InvalidPasswordException("A senha n\u00e3o pode ser nula");
			}

			if ("".equals(pwd)) {
				throw new InvalidPasswordException("A senha n\u00e3o pode ser vazia (branco)");
			}

			// The provider is fetched again per call; no reference to it is kept between calls.
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			return providerServ.login(uid, pwd);
		} catch (InvalidUserException e) {
			throw e;
		} catch (InvalidPasswordException e) {
			throw e;
		} catch (ExpiredUserException e) {
			throw e;
		} catch (ExpiredPasswordException e) {
			throw e;
		} catch (LockedUserException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}
	}

	public User retrieveUserByAddress(String address) throws SecurityServiceException, InvalidUserException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			// The address reaches the provider unchecked, even when it is null or empty.
			return providerServ.retrieveUserByAddress(address);
		} catch (InvalidUserException e) {
			// The login-related types are also passed through unchanged here if the provider
			// throws them.
			throw e;
		} catch (InvalidPasswordException e) {
			throw e;
		} catch (ExpiredUserException e) {
			throw e;
		} catch (ExpiredPasswordException e) {
			throw e;
		} catch (LockedUserException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public User retrieveUser(String uid) throws SecurityServiceException, InvalidUserException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			return providerServ.retrieveUser(uid);
		} catch (InvalidUserException e) {
			throw e;
		} catch (InvalidPasswordException e) {
			throw e;
		} catch (ExpiredUserException e) {
			throw e;
		} catch (ExpiredPasswordException e) {
			throw e;
		} catch (LockedUserException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}
	
	public List<Funcionario> retrieveUserByLdapFilter(String filter) throws SecurityServiceException, InvalidUserException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			// Only SecurityServiceException passes through in this method; any exception not of
			// that type is wrapped.
			return providerServ.retrieveUserByLdapFilter(filter);
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public Role retrieveRoleById(String rid) throws SecurityServiceException, InvalidRoleException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			// Role lookups pass InvalidRoleException through in place of the user exceptions.
			return providerServ.retrieveRoleById(rid);
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public Role retrieveRoleByAddress(String address) throws SecurityServiceException, InvalidRoleException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			return providerServ.retrieveRoleByAddress(address);
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public Role[] retrieveRolesByIds(String[] rids) throws SecurityServiceException, InvalidRoleException {

		try {
			IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

			// The ids array goes to the provider as given, so null or empty arrays are left to the
			// provider.
			return providerServ.retrieveRolesByIds(rids);
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public String[] retrieveRoleAddressByUser(String uid) throws SecurityServiceException, InvalidUserException, InvalidRoleException {

		try{
		IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

		// InvalidUserException and InvalidRoleException both pass through unchanged.
		return providerServ.retrieveRoleAddressByUser(uid);
		} catch (InvalidUserException e) {
			throw e;
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}

	}

	public Role[] retrieveRolesByUser(String uid) throws SecurityServiceException, InvalidUserException, InvalidRoleException {
		try{
		IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

		return providerServ.retrieveRolesByUser(uid);
		} catch (InvalidUserException e) {
			throw e;
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}
	}

	/**
	 * Returns only the user ids for the role; retrieveUsersByRole below returns full User objects.
	 */
	public String[] retrieveUserIdsByRole(String rid) throws SecurityServiceException, InvalidRoleException {
		try{
		IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

		return providerServ.retrieveUserIdsByRole(rid);
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}
	}

	/**
	 * Batch form of retrieveUser; the whole array is sent to the provider in one call.
	 */
	public User[] retrieveUsers(String[] uids) throws SecurityServiceException, InvalidUserException {
		try{
		IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

		return providerServ.retrieveUsers(uids);
		} catch (InvalidUserException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}
	}

	public User[] retrieveUsersByRole(String rid) throws SecurityServiceException, InvalidRoleException {
		try{
		IProviderServices providerServ = ProviderServicesFactory.getProvider(realmConfig.getProvider());

		return providerServ.retrieveUsersByRole(rid);
		} catch (InvalidRoleException e) {
			throw e;
		} catch (SecurityServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityServiceException(e);
		}
	}

}
