/*
 * Holds one realm's provider entry as plain mutable fields. Every field stays null until its
 * setter runs. The settings are kept as a Properties object, which REALMConfigSaxParserTest fills
 * from the provider's nested elements.
 */
package br.com.pelnenia.security.provider;

import br.com.pelnenia.security.beans.Pais;

import java.util.Properties;

/**
 * A realm's provider as read from realm.xml: its name, implementation class, properties and
 * country.
 */
public class ProviderConfigVo {

	private String name;
	/**
	 * May be null. The parser test expects it left unset when the configured class name cannot be
	 * loaded, so code that reads it cannot assume a loadable class.
	 */
	private Class<?> clazz;
	private Properties properties;
	private Pais pais;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

}
