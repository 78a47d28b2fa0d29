package br.com.pelnenia.commons.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the maker's commons library, which no registry serves: the texts of the messages
 * bundle on the classpath, in the language of the request's "locale" attribute or else of the
 * request's own locale. The base bundle serves any other language.
 */
public class HelperI18N {

	private static final HelperI18N me = new HelperI18N();

	public static HelperI18N getInstance() {
		return me;
	}

	public String getMessage(ServletRequest request, HttpSession session, String key, Object[] args) {
		Object language = request.getAttribute("locale");
		Locale locale = language != null ? new Locale(language.toString()) : request.getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle("messages", locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		return MessageFormat.format(bundle.getString(key), args);
	}

}
