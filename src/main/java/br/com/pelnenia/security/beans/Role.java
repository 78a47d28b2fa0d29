package br.com.pelnenia.security.beans;

import java.io.Serializable;

/**
 * A group of the provider: its name (the CN), description and address (the DN).
 */
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String address;

	@Override
	public String toString() {
		return "name[" + this.name + "] description[" + this.description + "] address[" + this.address + "]";
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

}
