/*
 * Ordered list of Parameter values with a read-only view and a pipe-delimited string form.
 */
package org.taltevik;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Parameters
	implements Serializable
{
	private final List<Parameter> values = new ArrayList<Parameter>();

	public Parameters()
	{
	}

	public void add(Parameter... param)
	{
		this.values.addAll(Arrays.asList(param));
	}

	public void add(Parameter param)
	{
		this.values.add(param);
	}

	/**
	 * The view is read-only but live, so later add calls show through it.
	 */
	public List<Parameter> getValues()
	{
		return Collections.unmodifiableList(values);
	}

	/**
	 * Wraps each value's toString in pipes: values a and b give "|a|b|", and an empty list gives
	 * "|".
	 */
	public String concatValues()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("|");

		for (Parameter p : values)
		{
			sb.append(p.toString());
			sb.append("|");
		}

		return sb.toString();
	}

}
