package cz.jalmevel.action;

/**
 * Receives the events of {@link ActionService}, on the thread of BaseApp's handler.
 */
public interface ActionListener {

	void onActionEvent(ActionEvent event);
}
