/*
 * Creates provider services and caches them by configuration name. getProvider builds a service by
 * reflection through the configured class's public constructor that takes a ProviderConfigVo. It
 * stores the result so that later calls with the same name get that same instance.
 */
package br.com.pelnenia.security.provider;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ProviderServicesFactory {

	private static final ProviderServicesFactory me = new ProviderServicesFactory();
	private Map<String, IProviderServices> providers = null;

	public static synchronized IProviderServices getProvider(ProviderConfigVo providerConfig) throws Exception {
		String name = providerConfig.getName();
		// The map is created on the first call; because the method is static synchronized, its
		// creation, lookup and insertion never overlap.
		if (ProviderServicesFactory.me.providers == null) {
			ProviderServicesFactory.me.providers = new HashMap<String, IProviderServices>();
		}

		// Lookup uses the name only, so a later config with the same name but another class still
		// gets the first cached instance.
		IProviderServices service = ProviderServicesFactory.me.providers.get(name);

		if (service == null) {
			try {
				Object[] argumentos = { providerConfig };
				Class<?>[] assinatura = { ProviderConfigVo.class };
				// Obtém o construtor desejado, através de sua assinatura.
				Constructor<?> construtor = providerConfig.getClazz().getConstructor(assinatura);
				// Cria uma instância nova com os argumentos para o construtor
				service = (IProviderServices) construtor.newInstance(argumentos);

			} catch (Exception e) {
				throw e;
			}
			
			if (service != null) {
				ProviderServicesFactory.me.providers.put(name, service);
			}

		}

		return service;
	}
	
	private ProviderServicesFactory() {
	}


}
