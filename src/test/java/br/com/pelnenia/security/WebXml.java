package br.com.pelnenia.security;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.MockFilterConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings that web.xml gives a filter.
 */
final class WebXml {

	static MockFilterConfig filterConfig(String filterName) throws Exception {
		MockFilterConfig config = new MockFilterConfig(filterName);
		NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("filter");
		for (int i = 0; i < filters.getLength(); i++) {
			Element filter = (Element) filters.item(i);
			if (filterName.equals(text(filter, "filter-name"))) {
				NodeList params = filter.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					Element param = (Element) params.item(j);
					config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
				}
			}
		}
		return config;
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}
}
