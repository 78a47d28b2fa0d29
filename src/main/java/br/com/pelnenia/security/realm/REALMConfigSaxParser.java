/*
 * SAX handler that turns a realm file into REALMConfigVo objects. Boolean flags track the nesting
 * realms, realm, provider, properties. startElement opens a new realm, provider or Properties
 * object, and endElement fills and attaches them using the text gathered in contents. A realm is
 * appended to the list when its closing tag is seen, and a provider is set on the current realm
 * when its tag closes. Each instance keeps its state across one document, and getProviders returns
 * the collected realms once parsing ends.
 */
package br.com.pelnenia.security.realm;

import br.com.pelnenia.security.beans.Pais;
import br.com.pelnenia.security.provider.ProviderConfigVo;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class REALMConfigSaxParser extends DefaultHandler {

	private static final Log logger = LogFactory.getLog(REALMConfigSaxParser.class);

	/**
	 * Holds only the text seen since the most recent start tag, because startElement resets it
	 * each time.
	 */
	protected CharArrayWriter contents = new CharArrayWriter();

	protected boolean inRealms = false;

	protected boolean inRealm = false;

	protected boolean inProvider = false;

	protected boolean inProviderProperties = false;

	protected List<REALMConfigVo> realms = new ArrayList<REALMConfigVo>();

	protected REALMConfigVo realm;

	protected ProviderConfigVo provider;

	protected Properties properties;

	/**
	 * initialize.
	 * 
	 */
	public REALMConfigSaxParser() {
		logger.debug("REALMConfigSaxParser 1.0 - SAX 2.0 Implementation");
	}

	/**
	 * Return the providers.
	 * 
	 * @return List Array List with providers.
	 */
	public List<REALMConfigVo> getProviders() {
		return realms;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		contents.reset();

		if (!inRealms && "realms".equals(qName)) {
			inRealms = true;
			return;
		}

		// A realm is recognised only inside realms; a second realm tag while one is open is
		// ignored.
		if (inRealms && !inRealm && "realm".equals(qName)) {
			inRealm = true;
			realm = new REALMConfigVo();
			return;
		}

		// Element names are matched case-sensitively but provider attributes case-insensitively,
		// so CODE_PAIS="mexico" sets MEXICO. Any other country value leaves pais null. An unknown
		// class is logged and leaves clazz unset without stopping the parse.
		if (inRealm && "provider".equals(qName)) {
			inProvider = true;
			provider = new ProviderConfigVo();

			int length = attr.getLength();
			for (int i = 0; i < length; i++) {
				String name = attr.getQName(i);
				String value = attr.getValue(i);
				if ("code_pais".equalsIgnoreCase(name)) {
					if ("BR".equalsIgnoreCase(value) || "BRASIL".equalsIgnoreCase(value)) {
						provider.setPais(Pais.BRASIL);
					} else if ("MX".equalsIgnoreCase(value) || "MEXICO".equalsIgnoreCase(value)) {
						provider.setPais(Pais.MEXICO);
					}
				} else if ("name".equalsIgnoreCase(name)) {
					provider.setName(value);
				} else if ("class".equalsIgnoreCase(name)) {
					try {
						provider.setClazz(Class.forName(value));
					} catch (ClassNotFoundException e) {
						logger.error(
								"Classe do provider nao encontrada no classpath, verifique o classpath ou o arquivo providers.xml",
								e);
					}
				}
			}
			if (provider.getPais() == null) {
				logger
						.warn("Pais nao informado no REALM.xml, exemplo correto: <name code_pais=\"BR\">AD-Brasil</name>");
			}
			return;
		}

		if (inProvider && "properties".equals(qName)) {
			inProviderProperties = true;
			properties = new Properties();
			return;
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!inProvider) {

			// Outside a provider only realm-level tags are handled. Inside one, end tags other
			// than properties and provider fall through, so a provider's child text never reaches
			// realm.setName.
			if (inRealms && "realms".equals(qName)) {
				inRealms = false;
			}

			// The realm is added when it closes, even if it had no name, desc or provider.
			if (inRealms && "realm".equals(qName)) {
				inRealm = false;
				realms.add(realm);
			}

			if (inRealm && "name".equals(qName)) {
				realm.setName(contents.toString());
				return;
			}
			
			if (inRealm && "desc".equals(qName)) {
				realm.setDescription(contents.toString());
				return;
			}

		} else {
			if (inProviderProperties && !"properties".equals(qName)) {
				// Every closing tag within properties, other than its own, becomes an entry keyed
				// by its qualified name.
				properties.put(qName, contents.toString());
			}

			if (inProviderProperties && "properties".equals(qName)) {
				provider.setProperties(properties);
				inProviderProperties = false;
				return;
			}

			// A second provider inside the same realm replaces the first one on that realm.
			if ("provider".equals(qName)) {
				realm.setProvider(provider);
				inProvider = false;
				return;
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		contents.write(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	/**
	 * This and the next two handlers only log and never rethrow the exception they receive.
	 */
	@Override
	public void fatalError(SAXParseException saxException) throws SAXException {
		logger.fatal("Fatal Error: [" + saxException.getMessage() + "].", saxException);
	}

	@Override
	public void error(SAXParseException saxException) throws SAXException {
		logger.error("Error: [" + saxException.getMessage() + "].", saxException);
	}

	@Override
	public void warning(SAXParseException saxException) throws SAXException {
		logger.warn("Warning: [" + saxException.getMessage() + "].", saxException);
	}

}
