/*
 * Reads the security mode once, from the environment value SECURITY.MODE, into a shared instance;
 * isTestEnable is true only when that mode is exactly "test".
 */
package br.com.pelnenia.security;

import br.com.pelnenia.commons.environment.EnvironmentConfig;

public class SecurityModeUtil {
	private String securityMode = null;
	
	private static SecurityModeUtil me = null;
	
	public static SecurityModeUtil getInstance(){
		if (me == null){
			me = new SecurityModeUtil();
		}
		return me;
	}
	
	public SecurityModeUtil(){
		try {
		  securityMode = EnvironmentConfig.getInstance().getEnvironmentValue("SECURITY.MODE");
		} catch (RuntimeException e) {
			// Reached only if the environment lookup throws; a null value returned by that lookup
			// is kept as is.
			securityMode = System.getProperty("security.mode","prod");
		}
	}

	public String getSecurityMode() {
		return securityMode;
	}

	
	public boolean isTestEnable(){
		return "test".equals(securityMode);
	}
	
 
}
