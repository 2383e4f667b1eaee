package cz.jalmevel.action;

/**
 * Outcome of an action, published to the {@link ActionListener}s of {@link ActionService}.
 */
public class ActionEvent {

	/** The action finished without an exception. */
	public static final int TYPE_SUCCESS = 1;
	/** The action failed; {@link #exception} says why. */
	public static final int TYPE_FAILURE = 2;
	/** The service stopped; sent after every run, and the only event when an action was cancelled. */
	public static final int TYPE_HALTING = 10;

	public static final ActionEvent HALTING = new ActionEvent(TYPE_HALTING, null);

	public final int type;
	/**
	 * The failure of a TYPE_FAILURE event, null for the other types.
	 */
	public final Exception exception;

	public ActionEvent(int type, Exception exception) {
		this.type = type;
		this.exception = exception;
	}

	public static ActionEvent success() {
		return new ActionEvent(TYPE_SUCCESS, null);
	}

	public static ActionEvent failure(Exception exception) {
		return new ActionEvent(TYPE_FAILURE, exception);
	}

	@Override
	public String toString() {
		return "ActionEvent[type=" + type + ", exception=" + exception + "]";
	}
}
