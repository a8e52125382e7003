/*
 * Message object handed to EventListener.onEventDispatch, carrying an event name, an optional
 * source, an optional attached payload, and a replaceFragment flag.
 */
package com.jalvanor.identikolor.interfaces;

public class EventDelegate {
    private String eventName;
    private Object source;
    private Object attach;
    /**
     * Defaults to true in every constructor; only setReplaceFragment can turn it off.
     */
    private boolean replaceFragment = true;

	/**
	 * Leaves eventName, source and attach all null.
	 */
	public EventDelegate() {
	}
	
	public EventDelegate(String eventName,Object source,Object attach) {
		this.eventName = eventName;
		this.source = source;
		this.attach = attach;
	}

    public EventDelegate(String eventName) {
        this(eventName,null,null);
    }

    public EventDelegate(String eventName, Object source) {
        this(eventName,source,null);
    }

    public void setReplaceFragment(boolean replaceFragment) {
        this.replaceFragment = replaceFragment;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getSource() {
        return source;
    }

    public Object getAttach() {
        return attach;
    }

    public boolean getReplaceFragment() {
        return replaceFragment;
    }
}
