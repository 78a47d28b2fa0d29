/*
 * Runs REALMService for AD_BRASIL against the directory served for this class. Logins yield a
 * Funcionario with its attributes and its groups, nested ones included. Each failing account maps
 * to its own exception type. Empty credentials are rejected before any provider is used. Users and
 * groups can be looked up by id, by DN or by filter. A missing entry gives null in some lookups
 * and an exception in others.
 */
package br.com.pelnenia.security.realm;

import static br.com.pelnenia.security.FilterTestSupport.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import activedirectory.ActiveDirectoryRule;
import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.Pais;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.User;
import br.com.pelnenia.security.exceptions.ExpiredPasswordException;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.exceptions.InvalidRoleException;
import br.com.pelnenia.security.exceptions.InvalidUserException;
import br.com.pelnenia.security.exceptions.LockedUserException;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class REALMServiceTest {

	/**
	 * DNs of entries present in the directory, used to compare what lookups return.
	 */
	static final String ALICE = "CN=Alice Silva,OU=Users,DC=corp,DC=example";
	static final String BRUNO = "CN=Bruno Costa,OU=Users,DC=corp,DC=example";
	static final String APP_USERS = "CN=APP_USERS,OU=Groups,DC=corp,DC=example";
	static final String SAMPLE_GROUP = "CN=SAMPLE_GROUP,OU=Distribution Lists,DC=corp,DC=example";

	@ClassRule
	public static final ActiveDirectoryRule directory = new ActiveDirectoryRule();

	private static REALMService realm;

	@BeforeClass
	public static void getRealm() throws Exception {
		// Static and shared. The empty-credentials test swaps it and must restore it.
		realm = REALMServicesFactory.getREALMService("AD_BRASIL");
	}

	@Test
	public void loginGivesTheFuncionarioWithItsRolesNestedGroupsIncluded() throws Exception {
		Funcionario user = (Funcionario) realm.login("alice.silva", "Senha@123");

		assertEquals("alice.silva", user.getUid());
		assertEquals("Alice", user.getName());
		// getName and getFullName come from different values: Alice versus Alice Silva.
		assertEquals("Alice Silva", user.getFullName());
		assertEquals("alice.silva@corp.example", user.getEmail());
		assertEquals(ALICE, user.getAddress());
		assertEquals("TI", user.getDepartamento());
		// The superior stays a full DN here, while OAMFilter cut the header's DN to its CN.
		assertEquals(BRUNO, user.getSuperiorImediato());
		assertEquals(Pais.BRASIL, user.getPais());
		assertNotNull(user.getProviderInfo().getDataCriacaoConta());
		assertNotNull(user.getProviderInfo().getDataModificacaoConta());
		// Holds the nested group as well, in this order.
		assertEquals(List.of("APP_USERS", "SAMPLE_GROUP"), names(user.getRoles()));
	}

	@Test
	public void loginFailuresAreTyped() throws Exception {
		// Each account's state in the directory leads to its own exception, matching the codes in
		// ADExceptionParserTest.
		assertLoginFails(InvalidPasswordException.class, "alice.silva", "wrong");
		assertLoginFails(InvalidUserException.class, "nobody", "Senha@123");
		assertLoginFails(LockedUserException.class, "carla.lima", "Senha@123");
		assertLoginFails(ExpiredUserException.class, "davi.rocha", "Senha@123");
		assertLoginFails(ExpiredPasswordException.class, "eva.souza", "Senha@123");
	}

	@Test
	public void emptyCredentialsFailBeforeTheDirectoryIsAsked() throws Exception {
		// a realm without provider: any call that reached it would fail otherwise
		realm = new REALMService(new REALMConfigVo());
		try {
			// An empty or null uid gives InvalidUserException, and an empty or null password gives
			// InvalidPasswordException.
			assertLoginFails(InvalidUserException.class, "", "Senha@123");
			assertLoginFails(InvalidUserException.class, null, "Senha@123");
			assertLoginFails(InvalidPasswordException.class, "alice.silva", "");
			assertLoginFails(InvalidPasswordException.class, "alice.silva", null);
		} finally {
			// Restored in finally because realm is static and later tests use it.
			realm = REALMServicesFactory.getREALMService("AD_BRASIL");
		}
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so a login that succeeds escapes
	 * the catch. The uid becomes the message of the type comparison.
	 */
	static void assertLoginFails(Class<? extends Exception> expected, String uid, String pwd) {
		try {
			realm.login(uid, pwd);
			fail(uid + " logged in");
		} catch (Exception e) {
			assertEquals(uid, expected, e.getClass());
		}
	}

	@Test
	public void looksUpUsersByIdAddressAndFilter() throws Exception {
		// The spaces around the id are expected to be ignored.
		User bruno = realm.retrieveUser(" bruno.costa ");
		assertEquals(BRUNO, bruno.getAddress());
		assertEquals(List.of("APP_ADMINS"), names(bruno.getRoles()));

		// Results come back in the order of the ids asked for.
		User[] users = realm.retrieveUsers(new String[] { "alice.silva", "bruno.costa" });
		assertEquals("alice.silva", users[0].getUid());
		assertEquals("bruno.costa", users[1].getUid());

		assertEquals("alice.silva", realm.retrieveUserByAddress(ALICE).getUid());

		List<String> ti = new ArrayList<String>();
		for (Funcionario user : realm.retrieveUserByLdapFilter("(department=TI)")) {
			ti.add(user.getUid());
		}
		// Every user whose department is TI, in this order.
		assertEquals(List.of("alice.silva", "carla.lima", "davi.rocha", "eva.souza"), ti);

		try {
			// One unknown id makes the whole call throw InvalidUserException, whereas
			// retrieveRolesByIds puts null for an unknown id.
			realm.retrieveUsers(new String[] { "alice.silva", "nobody" });
			fail();
		} catch (InvalidUserException expected) {
		}
	}

	@Test
	public void looksUpRolesByIdAndAddress() throws Exception {
		Role admins = realm.retrieveRoleById("APP_ADMINS");
		assertEquals("Administrators of the application", admins.getDescription());
		assertEquals("CN=APP_ADMINS,OU=Groups,DC=corp,DC=example", admins.getAddress());

		assertEquals("SAMPLE_GROUP", realm.retrieveRoleByAddress(SAMPLE_GROUP).getName());
		// a group outside the configured base DN is not searched
		assertNull(realm.retrieveRoleByAddress("CN=APP_USERS,DC=other,DC=example"));

		// An unknown id yields a null element, not an exception.
		Role[] roles = realm.retrieveRolesByIds(new String[] { "APP_USERS", "NO_SUCH_GROUP" });
		assertEquals(APP_USERS, roles[0].getAddress());
		assertNull(roles[1]);
		assertNull(realm.retrieveRoleById("NO_SUCH_GROUP"));
	}

	@Test
	public void aUsersGroupsIncludeTheNestedOnes() throws Exception {
		assertArrayEquals(new String[] { APP_USERS, SAMPLE_GROUP }, realm.retrieveRoleAddressByUser("alice.silva"));
		assertEquals(List.of("APP_USERS", "SAMPLE_GROUP"), names(realm.retrieveRolesByUser("alice.silva")));
		// An unknown user gives null rather than an exception.
		assertNull(realm.retrieveRoleAddressByUser("nobody"));
	}

	@Test
	public void listsAGroupsMembers() throws Exception {
		// Members are listed by DN, not by uid.
		assertArrayEquals(new String[] { BRUNO }, realm.retrieveUserIdsByRole("APP_ADMINS"));
		User[] users = realm.retrieveUsersByRole("APP_ADMINS");
		assertEquals(1, users.length);
		assertEquals("bruno.costa", users[0].getUid());
		try {
			// An unknown group throws InvalidRoleException here, while retrieveRoleById returns
			// null for it.
			realm.retrieveUserIdsByRole("NO_SUCH_GROUP");
			fail();
		} catch (InvalidRoleException expected) {
		}
	}
}
