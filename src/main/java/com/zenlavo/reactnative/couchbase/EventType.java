/*
 * Enumerates the event kinds passed to ReplicationManager.sendEvent; each constant carries a
 * string equal to its own name, which getValue returns.
 */
package com.zenlavo.reactnative.couchbase;

enum EventType {
    ReplicationError("ReplicationError"),
    ReplicationChanged("ReplicationChanged"),
    DocumentChanged("DocumentChanged"),
    LiveQueryChanged("LiveQueryChanged"),
    DatabaseAccessError("DatabaseAccessError");

    private String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
