/*
 * Receives dispatched events; the delegate carries name, source and payload.
 */
package com.jalvanor.identikolor.interfaces;

public interface EventListener {
	void onEventDispatch(EventDelegate delegate);
}
