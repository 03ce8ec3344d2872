/*
 * Thrown when an event is added while no session is active.
 */
package com.dorbetra.lpeclientlibrary.android.session;

import com.dorbetra.lpeclientlibrary.android.model.Event;

public final class NoActiveSessionException extends IllegalStateException {
    
    public NoActiveSessionException(Event event) {
        // The event type is read only to build the message.
        super("Cannot add event of type " + event.getEventType() + " since there is no active session.");
    }
}
