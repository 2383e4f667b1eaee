/*
 * Base for entities carrying a guid and a timestamp, with name-based property access for those two
 * fields.
 */
package org.taltevik;

public abstract class SyncObject
{

	protected Long guid;

	protected Long timestamp;

	public SyncObject()
	{
	}

	public SyncObject(Long guid)
	{
		this.guid = guid;
	}

	public Long getGuid()
	{
		return guid;
	}

	public void setGuid(Long guid)
	{
		this.guid = guid;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Unknown names are ignored silently; a value that is neither a Long nor null fails with
	 * ClassCastException.
	 */
	public void updateProperty(String name, Object value)
	{
		if (name.equals("guid"))
		{
			guid = (Long) value;
		}
		else if (name.equals("timestamp"))
		{
			timestamp = (Long) value;
		}
	}

	/**
	 * Unlike updateProperty, an unknown name throws ImporterException with CANNOT_GET_PROPERTY.
	 */
	public Object getProperty(String name)
	{
		if (name.equals("guid"))
		{
			return guid;
		}
		else if (name.equals("timestamp"))
		{
			return timestamp;
		}
		else
		{
			throw new ImporterException(ImporterException.Reason.CANNOT_GET_PROPERTY,
				"Cannot get entity property " + this.getClass() + "[" + name + "]");
		}
	}

}
