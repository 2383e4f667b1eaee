/*
 * Abstract relation holding two entity ids, meGuid and refGuid, whose own guid is whatever the
 * subclass's getId returns.
 */
package org.taltevik;

public abstract class RelationObject
{

	protected long meGuid;

	protected long refGuid;

	public abstract Long getId();

	/**
	 * Delegates to getId, so the result is a boxed Long that may be null.
	 */
	public Long getGuid()
	{
		return getId();
	}

	public RelationObject()
	{
	}

	public RelationObject(long meGuid, long refGuid)
	{
		setMeGuid(meGuid);
		setRefGuid(refGuid); // entity to which relation points
	}

	public long getMeGuid()
	{
		return meGuid;
	}

	public void setMeGuid(long meEntityId)
	{
		this.meGuid = meEntityId;
	}

	public long getRefGuid()
	{
		return refGuid;
	}

	public void setRefGuid(long otherEntityId)
	{
		this.refGuid = otherEntityId;
	}

}
