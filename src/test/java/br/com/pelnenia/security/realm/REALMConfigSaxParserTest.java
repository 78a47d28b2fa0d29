/*
 * Feeds an inline realms document to REALMConfigSaxParser through the JDK's SAX parser, then reads
 * the collected realms in document order.
 */
package br.com.pelnenia.security.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.pelnenia.security.beans.Pais;
import br.com.pelnenia.security.provider.ad.ADProviderServicesImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class REALMConfigSaxParserTest {

	/**
	 * The first provider has a loadable class, a lower-case code_pais of BR and nested properties.
	 * The second is self-closing, names a class that does not exist and writes CODE_PAIS in upper
	 * case with the value mexico.
	 */
	private static final String XML = "<realms>"
			+ "<realm><name>AD_BR</name><desc>Brasil</desc>"
			+ "<provider name=\"AD-Brasil\" class=\"br.com.pelnenia.security.provider.ad.ADProviderServicesImpl\" code_pais=\"BR\">"
			+ "<properties><user-filter>(sAMAccountName=%u)</user-filter><group-base-dn>DC=corp</group-base-dn></properties>"
			+ "</provider></realm>"
			+ "<realm><name>AD_MX</name><desc>Mexico</desc>"
			+ "<provider name=\"AD-Mexico\" class=\"no.such.Provider\" CODE_PAIS=\"mexico\"/>"
			+ "</realm></realms>";

	@Test
	public void readsEachRealmWithItsProvider() throws Exception {
		REALMConfigSaxParser handler = new REALMConfigSaxParser();
		// The handler collects while the parser runs, so getProviders is read only after parse
		// returns.
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)), handler);
		List<REALMConfigVo> realms = handler.getProviders();

		assertEquals(2, realms.size());
		REALMConfigVo brasil = realms.get(0);
		assertEquals("AD_BR", brasil.getName());
		// toString shows the provider's name attribute, not the realm's.
		assertEquals("REALM name[AD_BR] description[Brasil] provider[AD-Brasil]", brasil.toString());
		assertEquals(ADProviderServicesImpl.class, brasil.getProvider().getClazz());
		assertEquals(Pais.BRASIL, brasil.getProvider().getPais());
		// Each nested element of properties becomes a key named after the element, holding its
		// text.
		assertEquals("(sAMAccountName=%u)", brasil.getProvider().getProperties().getProperty("user-filter"));
		assertEquals("DC=corp", brasil.getProvider().getProperties().getProperty("group-base-dn"));

		REALMConfigVo mexico = realms.get(1);
		assertEquals("AD_MX", mexico.getName());
		// Both the upper-case attribute name and the value mexico still resolve to MEXICO.
		assertEquals(Pais.MEXICO, mexico.getProvider().getPais());
		// an unknown class is logged and left unset; parsing goes on
		assertNull(mexico.getProvider().getClazz());
	}
}
