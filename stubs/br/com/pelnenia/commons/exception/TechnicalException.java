package br.com.pelnenia.commons.exception;

/**
 * Stand-in for the maker's commons library, which no registry serves: a checked exception that
 * may be raised with an error code.
 */
public class TechnicalException extends Exception {
	private static final long serialVersionUID = 1L;

	public TechnicalException(CodigoErro codigo, String mensagem) {
		super(mensagem);
	}

	public TechnicalException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public TechnicalException(String mensagem) {
		super(mensagem);
	}

	public TechnicalException(Throwable causa) {
		super(causa);
	}

	public TechnicalException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

}
