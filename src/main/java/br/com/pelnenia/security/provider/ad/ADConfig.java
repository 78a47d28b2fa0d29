/*
 * Holds the whole directory setup in one object: the JNDI properties plus the user and group
 * search parameters that ADConnection reads for attribute names, object classes and scopes. All
 * three fields stay null until set.
 */
package br.com.pelnenia.security.provider.ad;

import java.util.Properties;

public class ADConfig {

	private Properties properties;
	private ADUserConfigParameter userParameter;
	private ADGroupConfigParameter groupParameter;

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public ADUserConfigParameter getUserParameter() {
		return userParameter;
	}

	public void setUserParameter(ADUserConfigParameter userParameter) {
		this.userParameter = userParameter;
	}

	public ADGroupConfigParameter getGroupParameter() {
		return groupParameter;
	}

	public void setGroupParameter(ADGroupConfigParameter groupParameter) {
		this.groupParameter = groupParameter;
	}

}
