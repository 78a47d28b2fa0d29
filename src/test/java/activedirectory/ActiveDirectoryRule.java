package activedirectory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the Active Directory stand-in on the port of realm.xml for a test class.
 */
public class ActiveDirectoryRule extends ExternalResource {

	private InMemoryDirectoryServer server;

	@Override
	protected void before() throws Exception {
		server = ActiveDirectoryStandIn.start(10389);
	}

	@Override
	protected void after() {
		server.shutDown(true);
	}
}
