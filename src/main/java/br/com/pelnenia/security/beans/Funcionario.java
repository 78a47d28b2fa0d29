/*
 * User subtype with a department and an immediate superior; toString appends both on a new line
 * after the base User text.
 */
package br.com.pelnenia.security.beans;

import java.io.Serializable;

public class Funcionario extends User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String departamento;
	private String superiorImediato;

	public Funcionario() {
		super();
		// Runs after super(), so each new instance starts typed as FUNCIONARIO; the inherited
		// public setter can still change it later.
		setTipoUsuario(TipoUsuario.FUNCIONARIO);
	}

	@Override
	public String toString() {
		String retorno = super.toString();
		// An unset field prints as "null" inside its brackets, so toString never fails on missing
		// values.
		retorno += "\n departamento[" + this.departamento + "] superiorImediato[" + this.superiorImediato + "]";
		return retorno;
	}

	/**
	 * @return the departamento
	 */
	public String getDepartamento() {
		return departamento;
	}

	/**
	 * @param departamento the departamento to set
	 */
	public void setDepartamento(final String departamento) {
		this.departamento = departamento;
	}

	/**
	 * @return the superiorImediato
	 */
	public String getSuperiorImediato() {
		return superiorImediato;
	}

	/**
	 * @param superiorImediato the superiorImediato to set
	 */
	public void setSuperiorImediato(final String superiorImediato) {
		this.superiorImediato = superiorImediato;
	}

}
