/*
 * Opens an ADConnection with the same configuration as the first realm's provider, then checks
 * each write operation through REALMService AD_BRASIL. The operations are creating users and
 * groups, adding members, changing passwords, expiring and unexpiring accounts, unlocking and
 * unexpiring passwords. Each test connects before it runs and closes afterwards. The directory is
 * shared by the whole class, so tests create users under distinct names (frank, gabi, hugo). One
 * test also counts open TCP connections through Linux's /proc tables to show that password checks
 * leave none behind.
 */
package br.com.pelnenia.security.provider.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import activedirectory.ActiveDirectoryRule;
import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.exceptions.ExpiredUserException;
import br.com.pelnenia.security.exceptions.InvalidPasswordException;
import br.com.pelnenia.security.provider.ProviderServicesFactory;
import br.com.pelnenia.security.realm.REALMConfigManager;
import br.com.pelnenia.security.realm.REALMService;
import br.com.pelnenia.security.realm.REALMServicesFactory;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.AuthenticationException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class ADConnectionTest {

	/**
	 * Parent DN for users created here. New entries are addressed in lower case as cn=name plus
	 * this suffix.
	 */
	private static final String USERS = "OU=Users,DC=corp,DC=example";

	@ClassRule
	public static final ActiveDirectoryRule directory = new ActiveDirectoryRule();

	private static REALMService realm;
	private ADConnection connection;

	@BeforeClass
	public static void getRealm() throws Exception {
		// Fetched once and shared by all tests, since it only reads the directory.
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
		// Closing after each test keeps at most one test connection open at a time.
		connection.close();
	}

	@Test
	public void aCreatedUserLogsIn() throws Exception {
		connection.createUser("frank", "Frank", "Pwd@2024", USERS);
		// A created user must not carry the PASSWD_NOTREQD bit in its userAccountControl.
		assertEquals(0, flags("cn=frank," + USERS) & PASSWD_NOTREQD);

		TimeZone zone = TimeZone.getDefault();
		// Under GMT+03:00, reading the UTC stamp as local time would shift the creation date by
		// three hours. That shift would fall outside the 0 to 60000 ms window checked below.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		try {
			Funcionario frank = (Funcionario) realm.login("frank", "Pwd@2024");
			assertEquals("Frank", frank.getName());
			// the directory's time stamps are UTC, whatever the zone of this machine
			long age = System.currentTimeMillis() - frank.getProviderInfo().getDataCriacaoConta().getTime();
			assertTrue(age + "ms", age >= 0 && age < 60000);
		} finally {
			// Restored even on failure, so later tests keep the machine's zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void anEmptyPasswordIsRefusedAndNoBindIsLeftOpen() throws Exception {
		try {
			// An LDAP simple bind with an empty password would be an unauthenticated bind, so the
			// check must throw instead of succeeding.
			connection.checkPassword("CN=Alice Silva," + USERS, "");
			fail();
		} catch (AuthenticationException expected) {
		}

		// Baseline of established connections to the directory before the three successful checks.
		long open = openConnections();
		for (int i = 0; i < 3; i++) {
			connection.checkPassword("CN=Alice Silva," + USERS, "Senha@123");
		}
		// Waits at most 20 × 100 ms = 2 s for sockets that close asynchronously.
		for (int i = 0; i < 20 && openConnections() > open; i++) {
			Thread.sleep(100);
		}
		assertEquals(open, openConnections());
	}

	/** The stand-in's established connections, from the kernel's table of this machine. */
	private static long openConnections() throws Exception {
		long count = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				// In /proc/net/tcp, fields[1] is the local address as hex ip:port and fields[3]
				// the hex TCP state. Only the server side of a connection has 10389 as its local
				// port, so each connection counts once. The header line never matches.
				String[] fields = line.trim().split("\\s+");
				count += fields[1].endsWith(":2895") && fields[3].equals("01") ? 1 : 0; // port 10389, established
			}
		}
		return count;
	}

	/**
	 * The PASSWD_NOTREQD bit of userAccountControl.
	 */
	private static final int PASSWD_NOTREQD = 0x20;

	/**
	 * Reads the attribute through the connection's own ctx and parses its string value as an int.
	 */
	private int flags(String dn) throws Exception {
		return Integer.parseInt((String) connection.ctx.getAttributes(dn, new String[] { "userAccountControl" })
				.get("userAccountControl").get());
	}

	@Test
	public void aCreatedGroupIsFound() throws Exception {
		connection.createGroup("APP_NEW", "A new group", "OU=Groups,DC=corp,DC=example");
		// The realm finds the new group by its CN and returns the description given at creation.
		assertEquals("A new group", realm.retrieveRoleById("APP_NEW").getDescription());
	}

	@Test
	public void anAddedMemberIsListedAndHoldsTheGroup() throws Exception {
		String bruno = "CN=Bruno Costa,OU=Users,DC=corp,DC=example";
		// The membership is checked from both sides. The group's member list holds the user's DN,
		// and the user's roles hold the group.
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
		// The user is addressed by the lower-case DN built from the cn passed to createUser.
		connection.updatePassword("cn=gabi," + USERS, "New@2024");

		assertEquals("gabi", realm.login("gabi", "New@2024").getUid());
		try {
			// After the update, the old password must fail with InvalidPasswordException.
			realm.login("gabi", "Old@2024");
			fail();
		} catch (InvalidPasswordException expected) {
		}
	}

	@Test
	public void anExpiredAccountIsRefusedUntilUnexpired() throws Exception {
		connection.createUser("hugo", "Hugo", "Pwd@2024", USERS);
		// Expiry set one day (86,400,000 ms) in the past.
		connection.expireUser("cn=hugo," + USERS, new Date(System.currentTimeMillis() - 86400000L));
		try {
			realm.login("hugo", "Pwd@2024");
			fail();
		} catch (ExpiredUserException expected) {
		}

		// Clearing the expiry lets the same password log in again.
		connection.unexpireUser("cn=hugo," + USERS);
		assertEquals("hugo", realm.login("hugo", "Pwd@2024").getUid());
	}

	@Test
	public void anUnlockedUserLogsIn() throws Exception {
		// Flags are recorded first, to show that unlocking leaves userAccountControl unchanged.
		int before = flags("CN=Carla Lima," + USERS);
		connection.unlockUser("CN=Carla Lima," + USERS);
		assertEquals("carla.lima", realm.login("carla.lima", "Senha@123").getUid());
		assertEquals(before, flags("CN=Carla Lima," + USERS));
	}

	@Test
	public void anUnexpiredPasswordLogsIn() throws Exception {
		// Eva Souza's password is expired in the directory, as REALMServiceTest's failing login
		// shows.
		connection.unexpireUserPassword("CN=Eva Souza," + USERS);
		assertEquals("eva.souza", realm.login("eva.souza", "Senha@123").getUid());
		assertEquals(0, flags("CN=Eva Souza," + USERS) & PASSWD_NOTREQD);
	}
}
