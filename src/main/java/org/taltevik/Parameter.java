package org.taltevik;

import java.io.Serializable;

/**
 * A named request parameter of an import.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * name=value, the form Parameters.concatValues joins.
	 */
	@Override
	public String toString() {
		return name + "=" + value;
	}

}
