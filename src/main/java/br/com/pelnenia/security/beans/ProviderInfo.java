package br.com.pelnenia.security.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Account data as reported by a provider. The Date setters and getters store and return the same
 * instance they receive, so a change made through either reference shows here.
 */
public class ProviderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date dataCriacaoConta;
	private Date dataModificacaoConta;
	/**
	 * Defaults to false, so a ProviderInfo that was never filled in reads as not locked.
	 */
	private boolean contaBloqueada;

	/**
	 * @return the dataCriacaoConta
	 */
	public Date getDataCriacaoConta() {
		return dataCriacaoConta;
	}

	/**
	 * @param dataCriacaoConta
	 *            the dataCriacaoConta to set
	 */
	public void setDataCriacaoConta(final Date dataCriacaoConta) {
		this.dataCriacaoConta = dataCriacaoConta;
	}

	/**
	 * @return the dataModificacaoConta
	 */
	public Date getDataModificacaoConta() {
		return dataModificacaoConta;
	}

	/**
	 * @param dataModificacaoConta
	 *            the dataModificacaoConta to set
	 */
	public void setDataModificacaoConta(final Date dataModificacaoConta) {
		this.dataModificacaoConta = dataModificacaoConta;
	}

	/**
	 * @return the contaBloqueada
	 */
	public boolean isContaBloqueada() {
		return contaBloqueada;
	}

	/**
	 * @param contaBloqueada
	 *            the contaBloqueada to set
	 */
	public void setContaBloqueada(final boolean contaBloqueada) {
		this.contaBloqueada = contaBloqueada;
	}
}
