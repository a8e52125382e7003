package com.jalvanor.identikolor.interfaces;

/**
 * Interface used to inform the implementing class that its data has changed
 */
public interface Refreshable {
	/**
	 * Takes no arguments; implementers reload their data themselves.
	 */
	void refresh();
}
