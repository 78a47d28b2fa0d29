/*
 * Gives filter tests a filter set up from the init-params of its own entry in web.xml, plus a
 * helper to send mock requests through it. Each run uses a fresh response and chain but the same
 * session, so a test can log in with one request and see the effect on the next. initFilter must
 * have run before run is called; JUnit's @Before ensures that for each test method.
 */
package br.com.pelnenia.security;

import br.com.pelnenia.security.beans.Role;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs a filter with the settings that web.xml gives it, over one session.
 */
public abstract class FilterTestSupport {

	/**
	 * One session object serves every request of a test method. JUnit builds a new test instance
	 * per method, so each method starts with an empty session.
	 */
	protected final MockHttpSession session = new MockHttpSession();
	/**
	 * Both are replaced on every run, so they always describe the latest request only.
	 */
	protected MockHttpServletResponse response;
	protected MockFilterChain chain;

	private final Filter filter;
	private final String filterName;

	protected FilterTestSupport(Filter filter, String filterName) {
		this.filter = filter;
		this.filterName = filterName;
	}

	@Before
	public void initFilter() throws Exception {
		MockFilterConfig config = new MockFilterConfig(filterName);
		// The path is relative to the working directory, so the tests expect to be started from
		// the project root.
		NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("filter");
		for (int i = 0; i < filters.getLength(); i++) {
			Element element = (Element) filters.item(i);
			// Only the filter element whose filter-name equals this test's name contributes
			// parameters. Other filters in web.xml are skipped.
			if (filterName.equals(text(element, "filter-name"))) {
				NodeList params = element.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					Element param = (Element) params.item(j);
					config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
				}
			}
		}
		filter.init(config);
	}

	private static String text(Element element, String tag) {
		// Takes the first matching descendant. If the tag is absent, item(0) is null and this
		// throws a NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}

	protected MockHttpServletRequest request(String path) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		// The servlet path is set to the whole path, with an empty context path. A filter that
		// matches on the servlet path therefore sees paths such as /app/index.jsp in full.
		request.setServletPath(path);
		request.setSession(session);
		return request;
	}

	/**
	 * @return the request that the filter passed on, or null
	 */
	protected HttpServletRequest run(MockHttpServletRequest request) throws Exception {
		response = new MockHttpServletResponse();
		chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// MockFilterChain records the request it was invoked with. The result is null when the
		// filter forwarded, redirected or otherwise did not call the chain.
		return (HttpServletRequest) chain.getRequest();
	}

	/**
	 * Keeps the order of the array. It is public and static so REALMServiceTest can import it.
	 */
	public static List<String> names(Role[] roles) {
		List<String> names = new ArrayList<String>();
		for (Role role : roles) {
			names.add(role.getName());
		}
		return names;
	}
}
