package br.com.pelnenia.security.beans;

import java.io.Serializable;

/**
 * Usuário acesso à área interna ou externa
 */
public enum TipoAcesso implements Serializable {

    /**
     * Reordering these constants changes their ordinal() values and compareTo results.
     */
    INTERNET, 
    INTRANET;
}
