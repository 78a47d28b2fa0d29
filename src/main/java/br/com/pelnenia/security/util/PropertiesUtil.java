package br.com.pelnenia.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtil {
	static Properties props = null;
	private Logger logger = Logger.getLogger(PropertiesUtil.class);

	public void loadProperties() {
		// Assigned before loading, so a missing or unreadable file leaves an empty set rather than
		// null, and later calls never retry.
		props = new Properties();
		InputStream in = this.getClass().getResourceAsStream("/InternetAddresses.properties");
		try {
			props.load(in);
		} catch (IOException e) {
			logger.debug("InternetAddresses.properties não localizado");
		} catch (NullPointerException e) {
			// getResourceAsStream returns null when the resource is missing
			logger.debug("InternetAddresses.properties não localizado");
		} finally {
			if (in != null) {
			    try {
			        in.close();
			    } catch (IOException e) {
			        
			    }
			}
		}
	}

	public static synchronized Properties getProperties() {
		// Only the first call loads; later calls return the same shared object. Synchronized, so no
		// call gets it before it is loaded.
		if (props == null) {
			PropertiesUtil propertiesUtil = new PropertiesUtil();
			propertiesUtil.loadProperties();
		}
		return props;
	}
}
