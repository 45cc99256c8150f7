/*
 * Holds one replicator together with its id, the config map it was created with, a retry counter,
 * a document set through setDocument, and the last state mapped from its status. updateState
 * translates CONNECTING, IDLE, BUSY and OFFLINE into ReplicatorState and then notifies the
 * listener attached through withListener, unless the replicator currently reports itself as
 * connecting.
 */
package com.zenlavo.reactnative.couchbase;

import O2.H1_2;
import O2.P0_2;
import O2.m0_2;
import O2.q1_2;
import O2.r1_2;

import com.facebook.react.bridge.ReadableMap;

class ReplicatorWrapper {
    enum ReplicatorState {
        Unknown, Connecting, Busy, Idle, Offline, Connected, Stopped, Failed
    }

    interface StatusListener {
        void onStatusChanged(ReplicatorWrapper replicator);
    }

    private P0_2 document;
    private q1_2 replicator;
    private ReadableMap config;
    private String replicatorId;
    private int retryCount;
    private ReplicatorState state = ReplicatorState.Unknown;
    private boolean ready;
    private ReplicatorWrapper.StatusListener listener;

    ReplicatorWrapper(q1_2 replicator, String replicatorId, ReadableMap config) {
        this.replicator = replicator;
        this.replicatorId = replicatorId;
        this.config = config;
    }

    m0_2 getDatabase() {
        return replicator.e1().j();
    }

    String getDatabaseName() {
        return getDatabase().T1();
    }

    P0_2 getDocument() {
        return document;
    }

    int getRetryCount() {
        return retryCount;
    }

    ReadableMap getConfig() {
        return config;
    }

    q1_2 getReplicator() {
        return replicator;
    }

    String getReplicatorId() {
        return replicatorId;
    }

    public boolean isReady() {
        return ready;
    }

    ReplicatorState getState() {
        return state;
    }

    String getTargetUrl() {
        return ((H1_2) replicator.e1().r()).a().toString();
    }

    void incrementRetryCount() {
        retryCount++;
    }

    boolean isNotConnecting() {
        return replicator.E1().b() != r1_2.CONNECTING;
    }

    boolean isStopped() {
        return replicator.E1().b() == r1_2.STOPPED;
    }

    void resetRetryCount() {
        retryCount = 0;
    }

    void setDocument(P0_2 document) {
        this.document = document;
    }

    /**
     * Returns this, so the listener can be attached in the same expression that constructs the
     * wrapper.
     */
    ReplicatorWrapper withListener(ReplicatorWrapper.StatusListener listener) {
        this.listener = listener;
        return this;
    }

    void setState(ReplicatorState state) {
        this.state = state;
    }

    /**
     * Any other value leaves the state unchanged; Stopped, Connected and Failed are reached only
     * through setState, and Unknown is the starting value.
     */
    void updateState(r1_2 state) {
        if (state.equals(r1_2.CONNECTING)) {
            setState(ReplicatorWrapper.ReplicatorState.Connecting);
        } else if (state.equals(r1_2.IDLE)) {
            setState(ReplicatorWrapper.ReplicatorState.Idle);
        } else if (state.equals(r1_2.BUSY)) {
            setState(ReplicatorWrapper.ReplicatorState.Busy);
        } else if (state.equals(r1_2.OFFLINE)) {
            setState(ReplicatorWrapper.ReplicatorState.Offline);
        }
        // isNotConnecting reads the replicator's live status rather than the argument, so the
        // listener fires for any status other than connecting, including values that left the
        // state unchanged.
        if (isNotConnecting() && listener != null) {
            listener.onStatusChanged(this);
        }
    }
}
