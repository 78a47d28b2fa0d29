package br.com.pelnenia.security.provider.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import activedirectory.ActiveDirectoryRule;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.provider.ProviderServicesFactory;
import br.com.pelnenia.security.realm.REALMConfigManager;
import br.com.pelnenia.security.realm.REALMService;
import br.com.pelnenia.security.realm.REALMServicesFactory;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class ADConnectionTest {

	private static final String USERS = "OU=Users,DC=corp,DC=example";

	@ClassRule
	public static final ActiveDirectoryRule directory = new ActiveDirectoryRule();

	private static REALMService realm;
	private ADConnection connection;

	@BeforeClass
	public static void getRealm() throws Exception {
		realm = REALMServicesFactory.getREALMService("AD_BRASIL");
	}

	@Before
	public void connect() throws Exception {
		// the realm's own settings, as ADProviderServicesImpl connects with them
		ADConfig config = ((ADProviderServicesImpl) ProviderServicesFactory
				.getProvider(REALMConfigManager.getInstance().getRealms().get(0).getProvider())).config;
		connection = new ADConnection(config.getProperties(), config);
		connection.connect();
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	@Test
	public void aCreatedUserLogsIn() throws Exception {
		connection.createUser("frank", "Frank", "Pwd@2024", USERS);
		assertEquals("Frank", realm.login("frank", "Pwd@2024").getName());
	}

	@Test
	public void aCreatedGroupIsFound() throws Exception {
		connection.createGroup("APP_NEW", "A new group", "OU=Groups,DC=corp,DC=example");
		assertEquals("A new group", realm.retrieveRoleById("APP_NEW").getDescription());
	}

	@Test
	public void anAddedMemberIsListedAndHoldsTheGroup() throws Exception {
		String bruno = "CN=Bruno Costa,OU=Users,DC=corp,DC=example";
		connection.addUserGroup(bruno, "CN=SAMPLE_GROUP,OU=Distribution Lists,DC=corp,DC=example");

		assertTrue(Arrays.asList(realm.retrieveUserIdsByRole("SAMPLE_GROUP")).contains(bruno));
		boolean holds = false;
		for (Role role : realm.retrieveRolesByUser("bruno.costa")) {
			holds |= role.getName().equals("SAMPLE_GROUP");
		}
		assertTrue(holds);
	}

	@Test
	public void anUpdatedPasswordReplacesTheOldOne() throws Exception {
		connection.createUser("gabi", "Gabi", "Old@2024", USERS);
		connection.updatePassword("cn=gabi," + USERS, "New@2024");

		assertEquals("gabi", realm.login("gabi", "New@2024").getUid());
		try {
			realm.login("gabi", "Old@2024");
			fail();
		} catch (InvalidPasswordException expected) {
		}
	}

	@Test
	public void anExpiredAccountIsRefusedUntilUnexpired() throws Exception {
		connection.createUser("hugo", "Hugo", "Pwd@2024", USERS);
		connection.expireUser("cn=hugo," + USERS, new Date(System.currentTimeMillis() - 86400000L));
		try {
			realm.login("hugo", "Pwd@2024");
			fail();
		} catch (ExpiredUserException expected) {
		}

		connection.unexpireUser("cn=hugo," + USERS);
		assertEquals("hugo", realm.login("hugo", "Pwd@2024").getUid());
	}

	@Test
	public void anUnlockedUserLogsIn() throws Exception {
		connection.unlockUser("CN=Carla Lima," + USERS);
		assertEquals("carla.lima", realm.login("carla.lima", "Senha@123").getUid());
	}

	@Test
	public void anUnexpiredPasswordLogsIn() throws Exception {
		connection.unexpireUserPassword("CN=Eva Souza," + USERS);
		assertEquals("eva.souza", realm.login("eva.souza", "Senha@123").getUid());
	}
}
