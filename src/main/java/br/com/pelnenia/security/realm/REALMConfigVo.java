/*
 * Holds one realm as plain mutable fields. toString prints the name, the description and only the
 * provider's name, writing null when no provider is set.
 */
package br.com.pelnenia.security.realm;

import br.com.pelnenia.security.provider.ProviderConfigVo;

/**
 * A realm as read from realm.xml: its name, description and provider.
 */
public class REALMConfigVo {

	private String name;
	private String description;
	/**
	 * May be null, as in REALMServiceTest's realm built from an empty REALMConfigVo. toString
	 * checks for that before reading the provider's name.
	 */
	private ProviderConfigVo provider;

	@Override
	public String toString() {
		return "REALM name[" + this.name + "] description[" + this.description + "] provider["
				+ (this.provider == null ? null : this.provider.getName()) + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no getter for the description, so toString is its only reader here.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public ProviderConfigVo getProvider() {
		return provider;
	}

	public void setProvider(ProviderConfigVo provider) {
		this.provider = provider;
	}

}
