/*
 * Holds one immutable snapshot of a loaded value: a Status, the data (which may be null) and an
 * optional message. The factory methods pick the Status from a boolean network flag, and each
 * one-argument form passes false, so success(x) gives SUCCESS_DB, error(m, x) gives
 * ERROR_NO_CONNECTION and loading(x) gives LOADING_DB. equals and hashCode use the same three
 * fields. The IResource methods hand status resolution to TuppleHelper and expose the message as
 * the error text.
 */
package de.dalrodex.library.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.dalrodex.library.experimental.EternalStatus;
import de.dalrodex.library.experimental.IResource;
import de.dalrodex.library.experimental.TuppleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic class that holds a value with its loading status.
 */
public class Resource<T> implements IResource {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    public Resource(Status statusE, @Nullable T data, @Nullable String message) {
        this.status = statusE;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return success(data, false);
    }

    public static <T> Resource<T> success(@Nullable T data, boolean network) {
        return new Resource<>((network ? Status.SUCCESS_NETWORK : Status.SUCCESS_DB), data, null);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return error(msg, data, false);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data, boolean network) {
        // Only the error factories keep a message; success and loading always pass null, so
        // getErrorsText returns null for them.
        return new Resource<>((network ? Status.ERROR_NETWORK : Status.ERROR_NO_CONNECTION), data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return loading(data, false);
    }

    public static <T> Resource<T> loading(@Nullable T data, boolean network) {
        return new Resource<>((network ? Status.LOADING_NETWORK : Status.LOADING_DB), data, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) return false;
        // Null-tolerant comparison: two null messages are equal, and a null and a non-null message
        // are not; data follows the same rule on the next line.
        if (message != null ? !message.equals(resource.message) : resource.message != null)
            return false;
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        // Combines status, message and data with the usual 31 multiplier, using 0 for a null
        // field, so resources that are equal under equals hash alike.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "statusE=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    //#region IResource

    @Override
    public EternalStatus getStatusE() {

        //"wrap"
        List<IResource> resources = new ArrayList<>();
        // The resolver works on a list, so this single resource is wrapped in a one-element list
        // before it is handed over with a null second argument.
        resources.add(this);

        return TuppleHelper.INSTANCE.resolveStatus(resources, null);
    }

    @Override
    public String getErrorsText() {
        return message;
    }

    //#endregion IResource
}
