/*
 * Declares an empty interface with no methods, the type of EventManager's listener field.
 */
package com.dorbetra.lpeclientlibrary.android;

public interface EventSink {
}
