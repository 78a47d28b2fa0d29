package br.com.pelnenia.commons.util;

/**
 * Stand-in for the maker's commons library, which no registry serves.
 */
public class StringUtil {

	/**
	 * @return true for null or a text of blanks only
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

}
