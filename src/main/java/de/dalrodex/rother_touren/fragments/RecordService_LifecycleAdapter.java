package de.dalrodex.rother_touren.fragments;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter that forwards events to the receiver; only the on-any pass calls
 * logLifecycleState(), so it runs once per lifecycle event.
 */
public class RecordService_LifecycleAdapter implements GeneratedAdapter {
    final RecordService mReceiver;

    RecordService_LifecycleAdapter(RecordService receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            return;
        }
        // With a logger, approveCall keeps logLifecycleState from being called twice for the same
        // event.
        if (!hasLogger || logger.approveCall("logLifecycleState", 1)) {
            this.mReceiver.logLifecycleState();
        }
    }
}
