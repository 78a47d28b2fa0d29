package activedirectory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.util.StaticUtils;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the Active Directory server, which can't be had here: UnboundID's in-memory
 * directory, loaded from stubs/ad.ldif, with schema checks off, plus the Active Directory
 * behaviour that the realm reads: distinguishedName and memberOf computed on read, time stamps
 * in the directory's form, unicodePwd writes, the directory's codes on a refused bind (a lockout
 * lasts while lockoutTime is not 0), and an empty password taken as an anonymous bind.
 */
public class ActiveDirectoryStandIn extends InMemoryOperationInterceptor {

	public static final String BASE_DN = "DC=corp,DC=example";

	private static final int DONT_EXPIRE_PASSWORD = 0x10000;

	private InMemoryDirectoryServer server;

	/**
	 * Starts the stand-in on 127.0.0.1, port from -Dad.port (10389 by default), until stopped.
	 */
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("ad.port", 10389);
		start(port);
		System.out.println("Active Directory stand-in listening on ldap://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		// With the schema off, any attribute name or value is stored as given, whereas Active
		// Directory rejects attributes its schema does not define.
		config.setSchema(null);
		config.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		ActiveDirectoryStandIn interceptor = new ActiveDirectoryStandIn();
		config.addInMemoryOperationInterceptor(interceptor);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		interceptor.server = server;
		server.importFromLDIF(true, "stubs/ad.ldif");
		server.startListening();
		return server;
	}

	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
		SimpleBindRequest bind = request.getRequest();
		if (bind.getPassword().getValueLength() == 0) {
			// a DN with an empty password is an unauthenticated bind, which the directory accepts as anonymous
			request.setRequest(new SimpleBindRequest());
			return;
		}
		Entry entry = bind.getBindDN().isEmpty() ? null : server.getEntry(bind.getBindDN());
		if (entry == null || !entry.hasAttribute("userPassword")) {
			return;
		}
		long flags = longValue(entry, "userAccountControl", 0);
		long accountExpires = longValue(entry, "accountExpires", 0);
		String code = null;
		// Passwords sit in clear in userPassword and are compared as plain strings, whereas Active
		// Directory keeps no readable password and checks a bind against its stored hash.
		if (!Arrays.asList(entry.getAttributeValues("userPassword")).contains(bind.getPassword().stringValue())) {
			code = "52e";
		} else if (longValue(entry, "lockoutTime", 0) != 0) {
			code = "775";
		} else if (accountExpires != 0 && accountExpires != Long.MAX_VALUE && accountExpires < now()) {
			code = "701";
		} else if (longValue(entry, "pwdLastSet", -1) == 0 && (flags & DONT_EXPIRE_PASSWORD) == 0) {
			code = "773";
		}
		if (code != null) {
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS,
					"80090308: LdapErr: AcceptSecurityContext error, data " + code + ", v4563");
		}
	}

	@Override
	public void processAddRequest(InMemoryInterceptedAddRequest request) {
		AddRequest add = request.getRequest().duplicate();
		Attribute unicodePwd = add.getAttribute("unicodePwd");
		if (unicodePwd != null) {
			add.removeAttribute(unicodePwd.getName());
			add.addAttribute("userPassword", password(unicodePwd));
			request.setRequest(add);
		}
	}

	@Override
	public void processModifyRequest(InMemoryInterceptedModifyRequest request) {
		ModifyRequest modify = request.getRequest().duplicate();
		List<Modification> modifications = new ArrayList<Modification>();
		for (Modification modification : modify.getModifications()) {
			// Any unicodePwd change, delete or add, becomes a replace, so a delete-old, add-new
			// pair ends with the new password without checking the old one, which Active Directory
			// checks.
			if ("unicodePwd".equalsIgnoreCase(modification.getAttributeName())) {
				modification = new Modification(ModificationType.REPLACE, "userPassword",
						password(modification.getAttribute()));
			}
			modifications.add(modification);
		}
		modify.setModifications(modifications);
		request.setRequest(modify);
	}

	@Override
	public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
		SearchResultEntry found = result.getSearchEntry();
		List<String> requested = result.getRequest().getAttributeList();
		Entry entry = found.duplicate();
		try {
			if (requests(requested, "distinguishedName")) {
				entry.setAttribute("distinguishedName", found.getDN());
			}
			if (requests(requested, "memberOf")) {
				List<String> groups = groupsOf(found.getParsedDN());
				if (!groups.isEmpty()) {
					entry.setAttribute("memberOf", groups);
				}
			}
			SimpleDateFormat adFormat = new SimpleDateFormat("yyyyMMddHHmmss'.0Z'");
			adFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (Attribute attribute : found.getAttributes()) {
				if (attribute.getName().equalsIgnoreCase("createTimestamp")
						|| attribute.getName().equalsIgnoreCase("modifyTimestamp")) {
					entry.setAttribute(attribute.getName(),
							adFormat.format(StaticUtils.decodeGeneralizedTime(attribute.getValue())));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		result.setSearchEntry(entry);
	}

	/** The groups whose member holds the given DN. */
	private List<String> groupsOf(DN dn) throws LDAPException {
		List<String> groups = new ArrayList<String>();
		for (SearchResultEntry group : server.search(BASE_DN, SearchScope.SUB, "(member=*)").getSearchEntries()) {
			for (String member : group.getAttributeValues("member")) {
				if (new DN(member).equals(dn)) {
					groups.add(group.getDN());
				}
			}
		}
		return groups;
	}

	private static boolean requests(List<String> requested, String name) {
		if (requested.isEmpty() || requested.contains("*")) {
			return true;
		}
		for (String attribute : requested) {
			if (attribute.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** A unicodePwd value is the password in double quotes, in UTF-16LE. */
	private static String password(Attribute unicodePwd) {
		String quoted = new String(unicodePwd.getValueByteArray(), StandardCharsets.UTF_16LE);
		return quoted.substring(1, quoted.length() - 1);
	}

	private static long longValue(Entry entry, String name, long absent) {
		String value = entry.getAttributeValue(name);
		return value == null ? absent : Long.parseLong(value);
	}

	/** Now in the directory's time: 100-nanosecond intervals since 1601-01-01 UTC. */
	private static long now() {
		return (System.currentTimeMillis() + 11644473600000L) * 10000L;
	}

}
