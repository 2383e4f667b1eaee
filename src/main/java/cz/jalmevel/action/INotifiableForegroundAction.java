/*
 * Supplies the notification and id for running an action in the foreground.
 */
package cz.jalmevel.action;

import android.app.Notification;
import android.content.Context;

public interface INotifiableForegroundAction {

    Notification getForegroundNotification(Context context);

    int getNotifyId();
}
