package com.couchbase.lite;

/**
 * MessageEndpointListenerChangeListener is the listener interface for an internal class which is
 * used for Couchbase-Lite.
 *
 * @exclude
 * @suppress
 */
public interface MessageEndpointListenerChangeListener extends ChangeListener<MessageEndpointListenerChange> {
    /**
     * Receives each MessageEndpointListenerChange delivered through the ChangeListener contract.
     */
    void changed (MessageEndpointListenerChange change);
}
