package br.com.pelnenia.security.beans;

import java.io.Serializable;

/**
 * Base bean for a provider's user. Fornecedor and Funcionario extend it and set tipoUsuario in
 * their constructors. A plain User leaves tipoUsuario null.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private TipoUsuario tipoUsuario;
	private AuthType authType;
	private String providerName;
	private String name;
	private String fullName;
	private String email;
	private Role[] roles;
	private String address;
	private ProviderInfo providerInfo;

	private Pais pais;
	
	private TipoAcesso tipoAcesso;
	
	
	/**
	 * This accessor and its setter are final, so subclasses cannot override how tipoAcesso is read
	 * or written.
	 */
	public final TipoAcesso getTipoAcesso() {
		return tipoAcesso;
	}

	public final void setTipoAcesso(TipoAcesso tipoAcesso) {
		this.tipoAcesso = tipoAcesso;
	}

	@Override
	public String toString() {
		StringBuilder sbuffer = new StringBuilder();

		// Only uid, name, address, email and role names are printed. The other fields are left
		// out.
		sbuffer.append("uid[" + this.uid + "] name[" + this.name + "] address[" + this.address + "] email[" + this.email + "] roles:");
		// A null roles array prints just "roles:". Each role name is followed by a comma,
		// including the last one, e.g. "roles:a,b,".
		if (this.roles != null) {
			for (Role role : this.roles) {
				sbuffer.append(role.getName() + ",");
			}
		}

		return sbuffer.toString();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the providerName
	 */
	public String getProviderName() {
		return providerName;
	}

	/**
	 * @param providerName
	 *            the providerName to set
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * @return the roles
	 */
	public Role[] getRoles() {
		// Returns the stored array itself, so a caller that changes it changes this user's roles.
		return roles;
	}

	/**
	 * @param roles
	 *            the roles to set
	 */
	public void setRoles(Role[] roles) {
		this.roles = roles;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the providerInfo
	 */
	public ProviderInfo getProviderInfo() {
		return providerInfo;
	}

	/**
	 * @param providerInfo
	 *            the providerInfo to set
	 */
	public void setProviderInfo(ProviderInfo providerInfo) {
		this.providerInfo = providerInfo;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName
	 *            the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the pais
	 */
	public Pais getPais() {
		return pais;
	}

	/**
	 * @param pais
	 *            the pais to set
	 */
	public void setPais(Pais pais) {
		this.pais = pais;
	}

	/**
	 * Returns the supplier id only when this is a Fornecedor, and null for any other instance.
	 */
	@Deprecated
	public String getIdFornecedor() {
		if (this instanceof Fornecedor) {
			return ((Fornecedor) this).getIdFornecedor();
		}
		return null;
	}

	/**
	 * @return the authType
	 */
	public AuthType getAuthType() {
		return authType;
	}

	/**
	 * @param authType
	 *            the authType to set
	 */
	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}

	/**
	 * @return the tipoUsuario
	 */
	public TipoUsuario getTipoUsuario() {
		return tipoUsuario;
	}

	/**
	 * @param tipoUsuario
	 *            the tipoUsuario to set
	 */
	public void setTipoUsuario(TipoUsuario tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}

	
}
