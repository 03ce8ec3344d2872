/*
 * Thrown when an event cannot be added because the event buffer has reached its maximum size.
 */
package com.dorbetra.lpeclientlibrary.android.session;

import com.dorbetra.lpeclientlibrary.android.model.Event;

public final class BufferFullException extends IllegalStateException {
    
    public BufferFullException(Event event, long maxBufferSize) {
        // The message names the event type and the size limit.
        super("Cannot add event of type " + event.getEventType() + " since the maximal buffer of " + maxBufferSize + " is full.");
    }
}
