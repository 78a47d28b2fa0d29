package br.com.pelnenia.security.realm;

import br.com.pelnenia.security.exceptions.SecurityServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class REALMServicesFactory {
	private static final REALMServicesFactory me = new REALMServicesFactory();

	private Map<String, REALMService> realms = null;

	/**
	 * Filled once on the first call and never reloaded. If realm.xml was missing then, every later
	 * lookup fails. Synchronized, so a call made while another fills the map waits for it.
	 */
	public static synchronized REALMService getREALMService(String realm) throws SecurityServiceException {
		if (me.realms == null) {
			me.realms = new HashMap<String, REALMService>();

			List<REALMConfigVo> realmsConfig = REALMConfigManager.getInstance().getRealms();

			for (REALMConfigVo config : realmsConfig) {
				REALMService realmService = new REALMService(config);
				me.realms.put(config.getName(), realmService);
			}
		}
		REALMService service = me.realms.get(realm);
		// An unknown name throws, so null is never returned.
		if (service == null)
			throw new SecurityServiceException("REALM[" + realm + "] nao encontrado, verifique o arquivo realm.xml");
		return service;
	}

	private REALMServicesFactory() {
		super();
	}
}
