/*
 * Wraps a replicator with the bookkeeping a caller needs: its name, the options map it was created
 * from, a retry counter, a coarse Status and an optional listener token.
 * updateStatusWithActivityLevel maps a Couchbase activity level onto Status. It then invokes the
 * registered trigger with this object if the replicator's live activity level is anything other
 * than CONNECTING. The retry counter changes only through incrementRetries and resetRetries.
 */
package com.zenlavo.reactnative.couchbase;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.Database;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Replicator;
import com.couchbase.lite.URLEndpoint;
import com.facebook.react.bridge.ReadableMap;

/**
 * ReplicationInfo is a helper class to contain a replication instance and associated info.
 */
class ReplicationInfo {

    /**
     * This class itself sets only Connecting, Busy, Idle and Offline; Unknown is the initial
     * value, and the rest come only from callers through setStatus.
     */
    enum Status {
        Unknown,
        Connecting,
        Busy,
        Idle,
        Offline,
        Connected,
        Stopped,
        Failed
    }

    interface OnStoppableTrigger {
        void triggered(ReplicationInfo replicationInfo);
    }

    private Replicator replicator;
    private String replicatorName;
    private ReadableMap options;
    private int numberOfRetries;
    private Status status = Status.Unknown;
    private boolean resetCheckpoint;

    private ListenerToken listenerToken;
    private OnStoppableTrigger onStoppableTrigger;

    ReplicationInfo(Replicator replicator,
                    String replicatorName,
                    ReadableMap options) {
        this.replicator = replicator;
        this.replicatorName = replicatorName;
        this.options = options;
    }

    String getDatabaseName() {
        return this.getDatabase().getName();
    }

    Database getDatabase() {
        return this.replicator.getConfig().getDatabase();
    }

    Replicator getReplicator() {
        return replicator;
    }

    String getReplicatorName() {
        return this.replicatorName;
    }

    /**
     * Casts the target to URLEndpoint, so a replicator configured with a different endpoint type
     * throws ClassCastException here.
     */
    String getUrl() {
        return ((URLEndpoint)this.replicator.getConfig().getTarget()).getURL().toString();
    }

    ReadableMap getOptions() {
        return this.options;
    }

    int getNumberOfRetries() {
        return this.numberOfRetries;
    }

    void incrementRetries() {
        this.numberOfRetries++;
    }

    void resetRetries() {
        this.numberOfRetries = 0;
    }

    Status getStatus() {
        return this.status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public boolean getResetCheckpoint() {
        return this.resetCheckpoint;
    }

    /**
     * STOPPED, or any level not listed, leaves the status unchanged. The trigger check reads the
     * replicator's current status, not the activityLevel argument, so the two can disagree. For
     * example, if this is called with IDLE while the replicator now reports CONNECTING, status
     * becomes Idle but the trigger does not fire.
     */
    void updateStatusWithActivityLevel(AbstractReplicator.ActivityLevel activityLevel) {
        if (activityLevel.equals(AbstractReplicator.ActivityLevel.CONNECTING)) {
            this.setStatus(Status.Connecting);
        } else if (activityLevel.equals(AbstractReplicator.ActivityLevel.IDLE)) {
            this.setStatus(Status.Idle);
        } else if (activityLevel.equals(AbstractReplicator.ActivityLevel.BUSY)) {
            this.setStatus(Status.Busy);
        } else if (activityLevel.equals(AbstractReplicator.ActivityLevel.OFFLINE)) {
            this.setStatus(Status.Offline);
        }

        if (this.isReplicatorStoppable() && this.onStoppableTrigger != null) {
            this.onStoppableTrigger.triggered(this);
        }
    }

    /**
     * True for every level except CONNECTING, including STOPPED and OFFLINE.
     */
    boolean isReplicatorStoppable() {
        AbstractReplicator.ActivityLevel activityLevel = this.replicator.getStatus().getActivityLevel();
        return activityLevel != AbstractReplicator.ActivityLevel.CONNECTING;
    }

    boolean isReplicatorStopped() {
        AbstractReplicator.ActivityLevel activityLevel = this.replicator.getStatus().getActivityLevel();
        return activityLevel == AbstractReplicator.ActivityLevel.STOPPED;
    }

    /**
     * Returns this so the trigger can be set in a chain right after construction; passing null
     * turns the callback off.
     */
    ReplicationInfo setOnStoppableTrigger(OnStoppableTrigger trigger) {
        this.onStoppableTrigger = trigger;
        return this;
    }

    /**
     * The token is only held here; removing the listener is left to the caller.
     */
    void setListenerToken(ListenerToken token) {
        this.listenerToken = token;
    }

    ListenerToken getListenerToken() {
        return this.listenerToken;
    }
}
