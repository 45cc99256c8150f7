package com.zenlavo.reactnative.couchbase;

/**
 * Contains keys and categories for all native bridged events.
 */
enum RNCouchbaseEvents {
    /**
     * Each string is the bridged event name. Renaming a constant leaves that name unchanged.
     */
    ReplicationError("ReplicationError"),
    ReplicationChanged("ReplicationChanged"),
    DocumentChanged("DocumentChanged"),
    LiveQueryChanged("LiveQueryChanged");

    private String value;

    RNCouchbaseEvents(String eventValue) {
        this.value = eventValue;
    }

    public String getValue() {
        return value;
    }
}
