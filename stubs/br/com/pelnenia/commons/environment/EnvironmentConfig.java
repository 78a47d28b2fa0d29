package br.com.pelnenia.commons.environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the maker's commons library, which no registry serves: the environment settings,
 * read from environment.properties on the classpath.
 */
public class EnvironmentConfig {

	private static EnvironmentConfig me = null;

	private final Properties properties = new Properties();

	public static synchronized EnvironmentConfig getInstance() {
		if (me == null) {
			me = new EnvironmentConfig();
		}
		return me;
	}

	private EnvironmentConfig() {
		InputStream in = EnvironmentConfig.class.getResourceAsStream("/environment.properties");
		if (in != null) {
			try {
				properties.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("environment.properties ilegivel", e);
			}
		}
	}

	/**
	 * @throws IllegalStateException when the key is not set
	 */
	public String getEnvironmentValue(String key) {
		String value = properties.getProperty(key);
		if (value == null) {
			throw new IllegalStateException("Chave [" + key + "] nao encontrada em environment.properties");
		}
		return value;
	}

}
