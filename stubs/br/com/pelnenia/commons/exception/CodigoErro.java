package br.com.pelnenia.commons.exception;

/**
 * Stand-in for the maker's commons library, which no registry serves: the error-code type that
 * the exception constructors take.
 */
public interface CodigoErro {
}
