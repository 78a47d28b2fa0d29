/*
 * Wraps one JNDI directory context for user and group work. connect opens it from the stored
 * environment, and each search or modify method then runs against it until close. ADConfig
 * supplies the object classes, member attribute names and search scopes that those calls use.
 * Searches ask for fixed attribute lists and turn the returned values into a Role, Funcionario
 * objects or plain string arrays, with getFuncionario mapping user attributes by name. Writes send
 * one or two attribute modifications, and passwords pass through encode before they reach
 * unicodePwd. checkPassword stands apart and binds its own short-lived context on a copy of the
 * environment.
 */
package br.com.pelnenia.security.provider.ad;

import br.com.pelnenia.security.beans.Funcionario;
import br.com.pelnenia.security.beans.ProviderInfo;
import br.com.pelnenia.security.beans.Role;
import br.com.pelnenia.security.beans.User;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ADConnection {

    /**
     * JNDI environment passed to InitialDirContext by connect. It is held by reference, so changes
     * the caller makes to the same table are seen by a later connect; checkPassword works on a
     * copy instead.
     */
    protected Hashtable<String, Object> env;

    /**
     * Supplies object classes, member attribute names and search scopes. Its user and group
     * parameters must be set before any method that reads them is called, or that method throws a
     * NullPointerException.
     */
    protected ADConfig config;

    /**
     * Stays null until connect runs. The search, create and modify methods all use it directly, so
     * connect must come first.
     */
    protected DirContext ctx;

    /**
     * Attributes requested by retrieveUser and retrieveUsers. getFuncionario matches returned IDs
     * against these same UserAttributes values, so a name added here is only read once a matching
     * branch is also added there.
     */
    private static String[] LDAP_ID_ATRIBUTOS_RECUPERADOS = { 
            UserAttributes.UID.getAdAttributeValue(),
            UserAttributes.ADDRESS.getAdAttributeValue(),
            UserAttributes.NOME.getAdAttributeValue(),
            UserAttributes.NOME_COMPLETO.getAdAttributeValue(),
            UserAttributes.EMAIL.getAdAttributeValue(),
            UserAttributes.BLOQUEIO_CONTA.getAdAttributeValue(),
            UserAttributes.DEPARTAMENTO.getAdAttributeValue(),
            UserAttributes.ULTIMA_MODIFICACAO_CONTA.getAdAttributeValue(),
            UserAttributes.CRIACAO_CONTA.getAdAttributeValue(),
            UserAttributes.SUPERIOR.getAdAttributeValue() };

    /**
     * @param env
     */
    public ADConnection(Hashtable env, ADConfig config) {
        // Only stores the references; no directory traffic happens until connect.
        this.env = env;
        this.config = config;
    }

    /**
     * @param user
     * @param group
     * @throws NamingException
     */
    public final void addUserGroup(String user, String group) throws NamingException {
        ModificationItem[] modificationItem = new ModificationItem[1];
        // A single ADD_ATTRIBUTE item appends user as one more value of the group's member
        // attribute and leaves the existing members in place. Both names are resolved relative to
        // ctx.
        modificationItem[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                new BasicAttribute(config.getGroupParameter().getMemberAttribute(), user));
        ctx.modifyAttributes(group, modificationItem);
    }

    /**
     * @param user
     * @param pwd
     * @throws NamingException
     */
    public final void checkPassword(String user, String pwd) throws NamingException {
        // Binds a separate context with the caller's credentials. A failed bind surfaces as a
        // NamingException from the constructor; returning normally means it succeeded. Working on
        // a copy keeps the shared env on its own principal. An empty password would make the
        // directory take the bind as anonymous and accept it, so it is refused here.
        if (pwd == null || pwd.length() == 0) {
            throw new AuthenticationException("Empty password for [" + user + "]");
        }
        Hashtable<String, Object> env = cloneEnvironment();
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, pwd);
        new InitialDirContext(env).close();
    }

    /**
     * @throws NamingException
     */
    public final void close() throws NamingException {
        // Closes only the shared context. Contexts opened by checkPassword are closed inside that
        // method.
        ctx.close();
    }

    /**
     * @throws NamingException
     */
    public final void connect() throws NamingException {
        // Opens the context that every other directory method uses; pair it with close.
        ctx = new InitialDirContext(env);
    }

    /**
     * @param name
     * @param desc
     * @param path
     * @throws NamingException
     */
    public final void createGroup(String name, String desc, String path) throws NamingException {
        BasicAttributes attrs = new BasicAttributes();
        // The object class comes from the group parameters, so it follows ADConfig and not a fixed
        // literal.
        attrs.put(new BasicAttribute("objectclass", config.getGroupParameter().getObjectClass()));
        attrs.put(new BasicAttribute("description", desc));
        // The DN is built by string joining, so name must hold no DN special characters such as
        // commas. For example, name "g1" with path "OU=Groups,DC=x" gives "cn=g1,OU=Groups,DC=x".
        ctx.createSubcontext("cn=" + name + "," + path, attrs);
    }

    /**
     * @param name
     * @param desc
     * @param pwd
     * @throws NamingException
     * @throws UnsupportedEncodingException
     */
    public final void createUser(String name, String desc, String pwd, String path)
            throws NamingException, UnsupportedEncodingException {
        BasicAttributes attrs = new BasicAttributes();
        attrs.put(new BasicAttribute("objectclass", config.getUserParameter().getObjectClass()));
        // The same name is used for the account name and for the cn of the new entry, so both must
        // be free in the target path.
        attrs.put(new BasicAttribute("sAMAccountName", name));
        attrs.put(new BasicAttribute("displayName", desc));
        // Same fixed userAccountControl literal that unexpireUserPassword writes: a normal account
        // whose password does not expire; keep the two in step.
        attrs.put(new BasicAttribute("userAccountControl", "66048"));
        // The password is sent as quoted UTF-16LE bytes from encode, the same form that
        // updatePassword writes.
        attrs.put(new BasicAttribute("unicodePwd", encode(pwd)));
        ctx.createSubcontext("cn=" + name + "," + path, attrs);
    }

    /**
     * @param name
     * @param date
     * @throws NamingException
     */
    public final void expireUser(String name, Date date) throws NamingException {
        // ADTimeStamp converts the date into the numeric form that accountExpires holds, and that
        // number is written as its decimal string.
        long timestamp = ADTimeStamp.valueOf(date);
        ModificationItem[] mods = new ModificationItem[1];
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                new BasicAttribute("accountExpires", String.valueOf(timestamp)));
        ctx.modifyAttributes(name, mods);
    }

    /**
     * @param filter
     * @return
     * @throws NamingException
     */
    public final Role retrieveGroupAttributes(String filter, String dn) throws NamingException {
        // Asks only for the DN, cn and description, which are the three attributes the loop below
        // maps onto the Role.
        String[] attrIDs = { "distinguishedName", "cn", "description" };
        Role role = null;
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        ctls.setSearchScope(config.getGroupParameter().getSearchScope());
        // dn is the search base and filter picks the entries; the group search scope decides
        // whether entries below dn are included.
        NamingEnumeration<SearchResult> answer = ctx.search(dn, filter, ctls);

        // Only the first result is read and any further matches are ignored. No result, or a
        // result without attributes, returns null.
        if (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                // The Role is created as soon as attributes exist, so a match that lacks all three
                // mapped attributes still returns an empty Role rather than null.
                role = new Role();
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    NamingEnumeration e = attr.getAll();
                    // For a multi-valued attribute each value overwrites the one before it, so the
                    // last value returned is the one kept.
                    while (e.hasMore()) {
                        String name = attr.getID();
                        String value = (String) e.next();
                        if ("cn".equalsIgnoreCase(name)) {
                            role.setName(value);
                        } else if ("description".equalsIgnoreCase(name)) {
                            role.setDescription(value);
                        } else if ("distinguishedName".equalsIgnoreCase(name)) {
                            role.setAddress(value);
                        }
                    }
                }
            }
        }
        answer.close();
        return role;
    }

    /**
     * @param user
     * @param filter
     * @return
     * @throws NamingException
     */
    public final String[] retrieveGroupsFromUser(String user, String path, String filter) throws NamingException {
        // Only the user member attribute is requested, so the strings collected are that
        // attribute's values for the entries the filter picks.
        String[] attrIDs = { config.getUserParameter().getMemberAttribute() };
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        ctls.setSearchScope(config.getUserParameter().getSearchScope());
        NamingEnumeration<SearchResult> answer = ctx.search(path, filter, ctls);
        ArrayList values = new ArrayList();
        // Values from every matching entry go into one list in result order, and duplicates are
        // kept.
        while (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    NamingEnumeration e = attr.getAll();
                    while (e.hasMore()) {
                        values.add(e.next());
                    }
                }
            }
        }
        String[] groups = null;
        // An empty result returns null rather than an empty array, so callers must check for null
        // before they iterate.
        if (values.size() > 0)
            groups = (String[]) values.toArray(new String[values.size()]);
        return groups;
    }

    /**
     * @param group
     * @param filter
     * @return
     * @throws NamingException
     */
    public final String[] retrieveGroupsFromGroupAddress(String group, String filter) throws NamingException {
        String[] attrIDs = { config.getUserParameter().getMemberAttribute() };
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        // Collects values the same way as retrieveGroupsFromUser but searches with the group
        // scope, and it also returns null when nothing is found.
        ctls.setSearchScope(config.getGroupParameter().getSearchScope());
        NamingEnumeration<SearchResult> answer = ctx.search(group, filter, ctls);
        ArrayList values = new ArrayList();
        while (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    NamingEnumeration e = attr.getAll();
                    while (e.hasMore()) {
                        values.add(e.next());
                    }
                }
            }
        }
        String[] groups = null;
        if (values.size() > 0)
            groups = (String[]) values.toArray(new String[values.size()]);
        return groups;
    }

    /**
     * @param filter
     * @return
     * @throws NamingException
     */
    public final List<Funcionario> retrieveUsers(String filter, String path) throws NamingException {
        SearchControls ctls = new SearchControls();
        // Each matching entry that has attributes becomes one Funcionario, and entries without
        // attributes are skipped. No match returns an empty list, not null.
        ctls.setReturningAttributes(LDAP_ID_ATRIBUTOS_RECUPERADOS);
        ctls.setSearchScope(config.getUserParameter().getSearchScope());
        NamingEnumeration<SearchResult> answer = ctx.search(path, filter, ctls);
        List<Funcionario> users = new ArrayList<Funcionario>();
        while (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                Funcionario user = getFuncionario(attrs);
                users.add(user);
            }
        }
        return users;
    }

    /**
     * @param filter
     * @return
     * @throws NamingException
     */
    public final User retrieveUser(String path, String filter) throws NamingException {
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(LDAP_ID_ATRIBUTOS_RECUPERADOS);
        ctls.setSearchScope(config.getUserParameter().getSearchScope());
        // Only the first match is mapped. No match returns null, and the Funcionario is handed
        // back as a User.
        NamingEnumeration<SearchResult> answer = ctx.search(path, filter, ctls);

        Funcionario user = null;
        if (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                user = getFuncionario(attrs);
            }
        }
        answer.close();
        return user;
    }

    /**
     * @param attrs
     * @return
     * @throws NamingException
     */
    private Funcionario getFuncionario(Attributes attrs) throws NamingException {
        Funcionario user = new Funcionario();
        // Account dates and the lock flag go on this ProviderInfo, which is attached only at the
        // end; every other mapped field is set directly on the user.
        ProviderInfo provider = new ProviderInfo();

        // 20120324200741.0Z
        SimpleDateFormat adDateFormat = new SimpleDateFormat("yyyyMMddHHmmss'.0Z'");
        // A new formatter is built on each call, so concurrent calls never share a
        // SimpleDateFormat, which is not safe across threads.
        adDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        NamingEnumeration ae = attrs.getAll();
        while (ae.hasMore()) {
            Attribute attr = (Attribute) ae.next();
            NamingEnumeration e = attr.getAll();
            while (e.hasMore()) {

                String name = attr.getID();
                // Each value is cast to String, so only text-valued attributes can be added to the
                // requested list.
                String value = (String) e.next();

                // IDs are compared without case because the returned ID may differ in case from
                // the requested one. An ID that matches no branch is ignored.
                if (UserAttributes.EMAIL.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setEmail(value);
                } else if (UserAttributes.NOME_COMPLETO.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setFullName(value);
                } else if (UserAttributes.NOME.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setName(value);
                } else if (UserAttributes.UID.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setUid(value);
                } else if (UserAttributes.ADDRESS.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setAddress(value);
                } else if (UserAttributes.ULTIMA_MODIFICACAO_CONTA.getAdAttributeValue().equalsIgnoreCase(name)) {
                    // The .0Z suffix is matched as literal text, so a value with another fraction
                    // fails to parse; the time is read as UTC. A failed parse leaves the date
                    // unset and only prints the trace.
                    try {
                        provider.setDataModificacaoConta(adDateFormat.parse(value));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (UserAttributes.CRIACAO_CONTA.getAdAttributeValue().equalsIgnoreCase(name)) {
                    try {
                        provider.setDataCriacaoConta(adDateFormat.parse(value));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (UserAttributes.BLOQUEIO_CONTA.getAdAttributeValue().equalsIgnoreCase(name)) {
                    // Only the exact string "1" marks the account as locked and any other value
                    // sets false. When the attribute is absent the flag is not set here at all.
                    provider.setContaBloqueada("1".equals(value));
                } else if (UserAttributes.DEPARTAMENTO.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setDepartamento(value);
                } else if (UserAttributes.SUPERIOR.getAdAttributeValue().equalsIgnoreCase(name)) {
                    user.setSuperiorImediato(value);
                }
            }
        }
        user.setProviderInfo(provider);
        return user;
    }

    /**
     * @param filter
     * @param path
     * @return
     * @throws NamingException
     */
    public final String[] retrieveUsersFromGroup(String filter, String path) throws NamingException {
        // Requests the group member attribute, so the result is the member values of every
        // matching group, collected together, or null when there are none.
        String[] attrIDs = { config.getGroupParameter().getMemberAttribute() };
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        ctls.setSearchScope(config.getGroupParameter().getSearchScope());
        NamingEnumeration<SearchResult> answer = ctx.search(path, filter, ctls);
        ArrayList values = new ArrayList();
        while (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute) ae.next();
                    NamingEnumeration e = attr.getAll();
                    while (e.hasMore()) {
                        values.add(e.next());
                    }
                }
            }
        }
        String[] users = null;
        if (values.size() > 0)
            users = (String[]) values.toArray(new String[values.size()]);
        return users;
    }

    /**
     * @param name
     * @throws NamingException
     */
    public final void unexpireUser(String name) throws NamingException {
        ModificationItem[] mods = new ModificationItem[1];
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                new BasicAttribute("accountExpires", String.valueOf(Long.MAX_VALUE)));
        ctx.modifyAttributes(name, mods);
    }

    /**
     * @param username
     * @throws NamingException
     */
    public final void unexpireUserPassword(String username) throws NamingException {
        ModificationItem[] mods = new ModificationItem[2];
        // The two replacements go in one modifyAttributes call. userAccountControl gets the same
        // literal that createUser uses, and a pwdLastSet of -1 has the directory record the
        // current time as the last password change.
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                new BasicAttribute("userAccountControl", "66048"));
        mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("pwdLastSet", "-1"));
        ctx.modifyAttributes(username, mods);
    }

    /**
     * @param name
     * @throws NamingException
     */
    public final void unlockUser(String name) throws NamingException {
        // A single REPLACE item suffices because lockoutTime alone holds the lockout.
        ModificationItem[] mods = new ModificationItem[1];
        // The directory keeps a lockout in lockoutTime; 0 clears it and leaves userAccountControl
        // as it is.
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("lockoutTime", "0"));
        ctx.modifyAttributes(name, mods);
    }

    /**
     * @param user
     * @param password
     * @throws NamingException
     */
    public final void updatePassword(String user, String password) throws NamingException {
        byte[] pwdArray = encode(password);
        ModificationItem[] mods = new ModificationItem[1];
        // REPLACE sends only the new value and the old password is not supplied. The bytes come
        // from encode, as in createUser.
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("UnicodePwd", pwdArray));
        ctx.modifyAttributes(user, mods);
    }

    @SuppressWarnings("unchecked")
    private Hashtable<String, Object> cloneEnvironment() {
        // Copies the key-to-value mapping into a new table so that checkPassword's principal and
        // credentials stay out of env. The values themselves are shared references.
        Hashtable<String, Object> copy = new Hashtable<String, Object>();
        Enumeration<String> keys = env.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            copy.put(key, env.get(key));
        }
        return copy;
    }

    /**
     * @param password
     * @return
     */
    private byte[] encode(String password) {
        // The password is wrapped in double quotes before encoding, and the quotes are part of the
        // bytes sent.
        String quotedPassword = "\"" + password + "\"";
        char unicodePwd[] = quotedPassword.toCharArray();
        byte pwdArray[] = new byte[unicodePwd.length * 2];
        // Each char is written as two bytes with the low byte first, which is UTF-16LE. For
        // example, "ab" becomes 4 chars and 8 bytes: 22 00 61 00 62 00 22 00.
        for (int i = 0; i < unicodePwd.length; i++) {
            pwdArray[i * 2 + 1] = (byte) (unicodePwd[i] >>> 8);
            pwdArray[i * 2 + 0] = (byte) (unicodePwd[i] & 0xff);
        }
        return pwdArray;
    }

    /**
     * Runs a single group lookup: it builds ADConfig from a property map, passes the remaining
     * keys to JNDI, connects and prints the Role along with the elapsed milliseconds.
     */
    public static void main(String[] args) throws Exception {
        long init = System.currentTimeMillis();
        Properties properties = new Properties();

        properties.setProperty("group-member-attribute", "member");
        properties.setProperty("group-object-class", "group");
        properties.setProperty("group-attribute-name", "cn");
        properties.setProperty("group-filter", "(&(cn=%g)(objectclass=group))");
        properties.setProperty("user-object-class", "user");
        properties.setProperty("user-member-attribute", "memberOf");

        properties.setProperty("java.naming.security.principal", "CN=SVC_ACCOUNT,OU=Services,DC=corp,DC=example");
        properties.setProperty("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        properties.setProperty("java.naming.provider.url", System.getProperty("java.naming.provider.url", "ldap://203.0.113.10:389"));
        properties.setProperty("java.naming.security.credentials", "<PASSWORD>");

        ADGroupConfigParameter groupConf = new ADGroupConfigParameter();
        ADUserConfigParameter userConf = new ADUserConfigParameter();
        // Each getProperty result overwrites the constructor defaults, so a key that is not set,
        // such as group-base-dn here, replaces the default with null.
        groupConf.setMemberAttribute(properties.getProperty("group-member-attribute"));
        groupConf.setObjectClass(properties.getProperty("group-object-class"));
        groupConf.setFilter(properties.getProperty("group-filter"));
        groupConf.setBaseDN(properties.getProperty("group-base-dn"));
        String groupSearchScopeStr = properties.getProperty("group-search-scope");
        // Only "onelevel", in any case, selects one-level scope. Any other text, or a missing key,
        // selects subtree.
        int groupSearchScope = "onelevel".equalsIgnoreCase(groupSearchScopeStr) ? SearchControls.ONELEVEL_SCOPE
                : SearchControls.SUBTREE_SCOPE;
        groupConf.setSearchScope(groupSearchScope);
        userConf.setObjectClass(properties.getProperty("user-object-class"));
        userConf.setFilter(properties.getProperty("user-filter"));
        String userSearchScopeStr = properties.getProperty("user-search-scope");
        int userSearchScope = "onelevel".equalsIgnoreCase(userSearchScopeStr) ? SearchControls.ONELEVEL_SCOPE
                : SearchControls.SUBTREE_SCOPE;
        userConf.setSearchScope(userSearchScope);
        userConf.setMemberAttribute(properties.getProperty("user-member-attribute"));
        userConf.setBaseDN(properties.getProperty("user-base-dn"));

        ADConfig config = new ADConfig();
        config.setGroupParameter(groupConf);
        config.setUserParameter(userConf);

        // filtrar apenas as propriedades relacionadas a JNDI
        Properties env = new Properties();
        Enumeration<Object> keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Keys starting with user or group are configuration for this class and not JNDI
            // settings, so they are left out of the environment.
            if (key.startsWith("user") || key.startsWith("group"))
                continue;
            env.put(key, properties.get(key));
        }

        config.setProperties(env);
        ADConnection con = new ADConnection(env, config);
        con.connect();
        Role role = con.retrieveGroupAttributes(FilterConstante.WITHOUT_FILTER, "CN=SAMPLE_GROUP,OU=Distribution Lists,DC=corp,DC=example");
        System.out.println(role);
        System.out.println("Tempo gasto:" + (System.currentTimeMillis() - init) + "ms");

    }

}
