/*
 * Unchecked exception that tags an importer failure with a Reason code, optionally with a message
 * and cause, so handlers can branch on getReason rather than on message text.
 */
package org.taltevik;

public class ImporterException extends RuntimeException
{

	public enum Reason
	{

		INTERRUPTED, UNKNOWN_TARGET_TYPE, XML_PARSING_ERROR, PROTOCOL_NOT_DEFINED,
		CANNOT_UPDATE_PROPERTY, CANNOT_COPY_FILE, INVALID_PATH, UNZIPPING_ERROR,
		UNKNOWN_DATA_TYPE, DATA_FORMAT_ERROR, MALFORMED_URL,
		CANNOT_CREATE_ENTITY, DOWNLOADING_ERROR, UNKNOWN_ENTITY_CLASS,
		NO_CONNECTION_AVAILABLE, UNAUTHORIZED, UNAUTHORIZED_TOO_MANY_ATTEMPTS,
		APPLICATION_UPDATE_AVAILABLE, CANNOT_GET_PROPERTY,
		DISK_WRITE_ERROR, NO_SPACE_AVAILABLE, SOURCE_DELETED,
		SOCKET_TIMEOUT_EXCEPTION, RESOURCE_DOES_NOT_EXIST,
		NOT_ACCEPTABLE, CONFLICT, GENERAL_SERVER_ERROR,
		PAYMENT_VALIDATION_FAILURE,
		BUSY

	}

	private static final long serialVersionUID = 2718663230202850383L;

	private final Reason reason;

	/**
	 * Leaves reason null, so getReason returns null for exceptions built this way.
	 */
	public ImporterException()
	{
		this.reason = null;
	}

	public ImporterException(Reason reason)
	{
		this.reason = reason;
	}

	public ImporterException(Reason reason, String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		this.reason = reason;
	}

	public ImporterException(Reason reason, String detailMessage)
	{
		super(detailMessage);
		this.reason = reason;
	}

	/**
	 * Only the cause is passed on, so per Throwable the message becomes the cause's toString.
	 */
	public ImporterException(Reason reason, Throwable throwable)
	{
		super(throwable);
		this.reason = reason;
	}

	public Reason getReason()
	{
		return reason;
	}
}
