package br.com.pelnenia.commons.exception;

/**
 * Stand-in for the maker's commons library, which no registry serves: a checked exception that
 * carries an optional error code.
 */
public class TechnicalException extends Exception {
	private static final long serialVersionUID = 1L;

	private final CodigoErro codigo;

	public TechnicalException(CodigoErro codigo, String mensagem) {
		super(mensagem);
		this.codigo = codigo;
	}

	public TechnicalException(CodigoErro codigo, String mensagem, Throwable causa) {
		super(mensagem, causa);
		this.codigo = codigo;
	}

	public TechnicalException(String mensagem) {
		this(null, mensagem);
	}

	public TechnicalException(Throwable causa) {
		super(causa);
		this.codigo = null;
	}

	public TechnicalException(String mensagem, Throwable causa) {
		this(null, mensagem, causa);
	}

}
