/*
 * Loads the list of realm definitions from an XML resource, by default realm.xml, through one
 * shared instance. getRealms reads and parses the file again on each call.
 * getLocatorResourceAsStream finds the stream, and loadREALMConfig feeds it to a
 * REALMConfigSaxParser and returns that handler's list. A missing file or a parse failure is
 * logged and gives an empty list instead of an exception.
 */
package br.com.pelnenia.security.realm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class REALMConfigManager {

	private static final Log logger = LogFactory.getLog(REALMConfigManager.class);

	/**
	 * Built once when the class loads and handed out by getInstance; the constructor is protected,
	 * so subclasses can still create their own instances.
	 */
	protected static final REALMConfigManager me = new REALMConfigManager();

	protected String realmFileName = "realm.xml";

	public static REALMConfigManager getInstance() {
		return me;
	}

	/**
	 * Test manager configuration.
	 * 
	 * @param args
	 *            Program arguments
	 */
	public static void main(String[] args) {
		REALMConfigManager realmConfigManager = REALMConfigManager.getInstance();
		System.out.println(realmConfigManager.getRealms());
	}

	/**
	 * Initializes the manager configuration.
	 */
	protected REALMConfigManager() {
		super();
	}

	/**
	 * @return List
	 */
	public List<REALMConfigVo> getRealms() {
		// There is no caching, so edits to the file are seen on the next call.
		return loadREALMConfig(realmFileName);
	}

	/**
	 * Load REALM configuration.
	 * 
	 */
	protected List<REALMConfigVo> loadREALMConfig(String filename) {
		InputStream input = this.getLocatorResourceAsStream(filename);
		if (input != null) {
			logger.info("Initializing the REALM configuration from file [" + filename + "].");
			try {
				REALMConfigSaxParser handler = new REALMConfigSaxParser();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Both external entity kinds are switched off, so the document cannot pull other
				// files or URLs into the parse.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(input, handler);
				// The finally block still closes the stream after this return.
				return handler.getProviders();
			} catch (Exception ex) {
				logger.fatal("An unexpected error parsing the REALM configuration file [" + filename + "]: ["
						+ ex.getMessage() + "].", ex);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					logger.warn("Unable to close the REALM configuration file [" + filename + "].", e);
				}
			}
		} else {
			logger.warn("The configuration file [" + filename + "] of REALM was not found.");
		}
		// Reached when no stream was found or parsing threw, so callers get an empty, mutable list
		// and never null.
		return new ArrayList<REALMConfigVo>();
	}

	/**
	 * Get Resource Stream.
	 * 
	 * @param name
	 *            Stream name.
	 * @return InputStream Stream.
	 */
	protected InputStream getLocatorResourceAsStream(String name) {

		// Lookup order is the context class loader, or this class's loader if none is set. It
		// tries the name as given, then with a leading slash, and last as a file path relative to
		// the working directory. It returns null only when all three fail.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (null == classLoader) {
			classLoader = getClass().getClassLoader();
		}
		InputStream input = classLoader.getResourceAsStream(name);
		if (null == input) {
			input = classLoader.getResourceAsStream("/" + name);
			if (null == input) { // fall back to the file system
				try {
					input = new FileInputStream(name);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}
		return input;
	}

}
