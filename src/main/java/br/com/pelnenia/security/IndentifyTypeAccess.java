package br.com.pelnenia.security;

import br.com.pelnenia.security.beans.TipoAcesso;
import br.com.pelnenia.security.util.PropertiesUtil;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implemente a indentification do tipo de acesso.
 */
public class IndentifyTypeAccess {

	private static Properties internetAddresses = null;

    private static final Log logger = LogFactory.getLog(IndentifyTypeAccess.class);
	
	/**
	 * Verify the acess type.
	 * @param localName the localName
	 * @return INTERNET when the <b>localName</b> is a Internet acess, otherwise INTRANET
	 */
	public static TipoAcesso isInternetAccess(String localName){
		try {		   
			internetAddresses = PropertiesUtil.getProperties();
		    if (internetAddresses == null) {
		    	return TipoAcesso.INTRANET;
		    } else {
		    	for (Enumeration keys = internetAddresses.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					String value = internetAddresses.getProperty(key);
				     if (localName.equalsIgnoreCase(value))
				     	return TipoAcesso.INTERNET;
				}
		    }

		} catch (Exception e) {
			logger.error(e);
		}
		
		return TipoAcesso.INTRANET;
	}

}
