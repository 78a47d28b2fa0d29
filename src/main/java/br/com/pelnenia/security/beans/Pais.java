package br.com.pelnenia.security.beans;

/**
 * Pais do provider do usuario.
 */
public enum Pais {
	BRASIL, MEXICO;
}
