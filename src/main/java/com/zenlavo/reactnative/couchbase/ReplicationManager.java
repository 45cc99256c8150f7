/*
 * Keeps Couchbase Lite replicators for a React Native bridge, keyed by database name and
 * replicator id, and turns their change callbacks into events emitted to JavaScript.
 * startReplication builds a continuous pull configuration, applies the options map, registers a
 * ReplicationInfo, listens with this object and starts the replicator, after which changed reports
 * status or errors. Errors with a retryable code count retries per replicator; once the limit is
 * passed, the whole database is stopped, marked Failed and listed, and a Timer-driven Ticker
 * periodically restarts its Failed or Offline replicators. A replicator reaching IDLE clears its
 * retries and removes its database from the failed list, and the timer is cancelled once that list
 * is empty. Database change listeners are also kept here, one per database name, and forward
 * document changes as events.
 */
package com.zenlavo.reactnative.couchbase;

import android.util.Log;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.AbstractReplicatorConfiguration;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseChange;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Replicator;
import com.couchbase.lite.ReplicatorChange;
import com.couchbase.lite.ReplicatorChangeListener;
import com.couchbase.lite.ReplicatorConfiguration;
import com.couchbase.lite.SessionAuthenticator;
import com.couchbase.lite.URLEndpoint;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

class ReplicationManager implements ReplicatorChangeListener {

    /**
     * Created in the constructor and recreated in connectionFailed after connectionRestored has
     * cancelled and cleared it, because a cancelled java.util.Timer accepts no further tasks.
     */
    @Nullable
    private Timer timer;

    /**
     * Runs on the Timer thread, first after retryTimerDelay ms and then every retryTimerInterval
     * ms. For each database in the failed list, it restarts every replicator whose status is
     * Failed or Offline, using the stored url, options and checkpoint flag. Passing no promise
     * means a restart reports nothing back to JavaScript.
     */
    class Ticker extends TimerTask {
        private final ReplicationManager manager;

        Ticker(ReplicationManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            for (String dbName : this.manager.getFailedConnections()) {
                Set<String> dbReplicators = this.manager.getReplicatorNames(dbName);
                // Iterate over a copy: restarting a replication re-registers it in the live map
                for (String replicatorName : new ArrayList<>(dbReplicators)) {
                    ReplicationInfo replInfo = this.manager.getReplicationInfo(dbName, replicatorName);
                    if(replInfo.getStatus() == ReplicationInfo.Status.Failed 
                        || replInfo.getStatus() == ReplicationInfo.Status.Offline)
                    {
                        // startReplication replaces the entry under the same id with a Connecting
                        // one, so this replicator is not picked again until its status becomes
                        // Failed or Offline once more.
                        this.manager.startReplication(replInfo.getDatabase(), replInfo.getUrl(), replInfo.getReplicatorName(), replInfo.getOptions(), replInfo.getResetCheckpoint(), null);
                    }
                }
            }
        }
    }

    private static final String TAG = RNCouchDatabase.class.getSimpleName();
    private final ReactContext reactContext;
    /**
     * Maps database name to replicator id to ReplicationInfo; the methods here lock this outer map
     * while reading or changing it or its inner maps.
     */
    private final Map<String, Map<String, ReplicationInfo>> replicators = new HashMap<>();
    /**
     * Databases whose retries ran out. The Ticker only visits these, and a database leaves the
     * list on its first IDLE status or on removeAllReplicationInfo.
     */
    private final List<String> failedConnections = new ArrayList<>();
    private final int maxRetryCount;
    private final int retryTimerInterval;
    private final int retryTimerDelay;

    /**
     * One database change listener token per database name, so that addOnChangeListener never
     * registers twice for the same name.
     */
    private Map<String, ListenerToken> dbChangeListenerTokens = new HashMap<>();

    @Nullable
    private TimerTask ticker;

    ReplicationManager(ReactContext reactContext, boolean isDevModePresent) {
        this.reactContext = reactContext;
    
        
        // Dev mode retries sooner and gives up sooner: limit 1 and 15*1000 = 15000 ms for both the
        // first Ticker run and its period, against limit 5 and 15*60*1000 = 900000 ms otherwise.
        this.maxRetryCount = isDevModePresent ? 1 : 5;
        this.retryTimerInterval = isDevModePresent ? 15*1000 : 15*60*1000;
        this.retryTimerDelay = isDevModePresent ? 15*1000 : 15*60*1000;

        this.timer = new Timer();
    }

    /**
     * Called for each retryable error. A count at or below maxRetryCount is only incremented,
     * while a count above it is reset and escalates to the whole database. For example, with limit
     * 1, counts 0 and 1 increment and a count of 2 triggers connectionFailed.
     */
    private void connectionFailing(ReplicationInfo replInfo) {
        replInfo.setStatus(ReplicationInfo.Status.Failed);
        if(replInfo.getNumberOfRetries() > this.maxRetryCount) {
            replInfo.resetRetries();
            connectionFailed(replInfo.getDatabaseName());
        }
        else {
            replInfo.incrementRetries();
        }
    }

    /**
     * Lists the database as failed, stops all of its replicators, and schedules the Ticker unless
     * one is already scheduled.
     */
    private void connectionFailed(String dbName) {
        synchronized (this.failedConnections) {
            // Listed once, however often it fails, so one restore clears it.
            if (!this.failedConnections.contains(dbName)) this.failedConnections.add(dbName);
        }

        this.stopReplication(dbName, null);

        synchronized (this.replicators) {
            Map<String, ReplicationInfo> replicators = this.replicators.get(dbName);
            
            // stopReplication marks stoppable replicators as Stopped. This pass stops each one
            // again and overwrites the status with Failed, because the Ticker restarts only Failed
            // or Offline replicators.
            for (Map.Entry<String, ReplicationInfo> exQueuedReplicator: replicators.entrySet()) {

                exQueuedReplicator.getValue().getReplicator().stop();
                exQueuedReplicator.getValue().setStatus(ReplicationInfo.Status.Failed);
            }
        }

        if(this.ticker == null) {
            // The constructor's timer is used until connectionRestored cancels and clears it.
            if (this.timer == null) this.timer = new Timer();
            
            this.ticker = new Ticker(this);
            this.timer.schedule(this.ticker, this.retryTimerDelay, this.retryTimerInterval);
        }
    }

    /**
     * Reached from changed each time a replicator becomes IDLE, even when nothing had failed. In
     * that case the list is already empty, so the constructor's unused timer is cancelled here
     * too.
     */
    private void connectionRestored(Database db) {
        synchronized (this.failedConnections) {
            this.failedConnections.remove(db.getName());
        }

        if(this.failedConnections.size() == 0 && this.timer != null) {
            // Clearing ticker along with timer lets the next connectionFailed create a fresh Timer
            // and schedule a new Ticker.
            this.timer.cancel();
            this.timer = null;
            this.ticker = null;
        }
    }

    /**
     * A copy taken under the list's lock, so callbacks that restore or fail a database while the
     * Ticker walks it do not disturb the walk.
     */
    private List<String> getFailedConnections() {
        synchronized (this.failedConnections) {
            return new ArrayList<>(this.failedConnections);
        }
    }

    /**
     * Creates the inner map on the first replicator of a database and replaces any entry with the
     * same id. The new entry always starts as Connecting.
     */
    private ReplicationInfo registerReplication(Replicator replicator, String dbName, String replicatorName, @Nullable ReadableMap options) {
        ReplicationInfo replInfo = new ReplicationInfo(replicator, replicatorName, options);
        replInfo.setStatus(ReplicationInfo.Status.Connecting);

        synchronized (this.replicators) {
            Map<String, ReplicationInfo> dbReplicators = this.replicators.get(dbName);
            if (dbReplicators == null) {
                dbReplicators = new HashMap<>();
            } 
            dbReplicators.put(replicatorName, replInfo);
            this.replicators.put(dbName, dbReplicators);
        }
        return replInfo;
    }

    @Nullable
    private ReplicationInfo getReplicationInfo(String dbName, String replicatorName) {
        synchronized (this.replicators) {
           Map<String, ReplicationInfo> dbReplicators = this.replicators.get(dbName);
           if(dbReplicators != null) {
               return dbReplicators.get(replicatorName);
           }
        }
        return null;
    }

    @Nullable
    private Set<String> getReplicatorNames(String dbName) {
        synchronized (this.replicators) {
            Map<String, ReplicationInfo> dbReplicators = this.replicators.get(dbName);
            if(dbReplicators != null) {
                return dbReplicators.keySet();
            }
        }
        return null;
    }

    /**
     * Only drops the bookkeeping for the database. It does not stop its replicators, remove their
     * listeners or cancel the timer.
     */
    void removeAllReplicationInfo(String databaseName) {
        synchronized (this.replicators) {
            this.replicators.remove(databaseName);
        }

        synchronized (this.failedConnections) {
            this.failedConnections.remove(databaseName);
        }
    }
    
    @Nullable
    private ReplicationInfo getReplicationInfo(Replicator replicator) {
        String dbName = replicator.getConfig().getDatabase().getName();
        ReplicationInfo replInfo = null; 

        synchronized (this.replicators) {
            if (this.replicators.get(dbName) != null) {
                for (Map.Entry<String, ReplicationInfo> entry : this.replicators.get(dbName).entrySet()) {
                    if (entry.getValue().getReplicator().equals(replicator)) {
                        replInfo = entry.getValue();
                        break;
                    }
                }
            }
        }
        return replInfo;
    }

    /**
     * Any earlier replicator under the same id is unregistered, unsubscribed and stopped before
     * the URL is parsed. If parsing or configuration then fails, the database is left with no
     * replicator under that id, and the promise is rejected.
     */
    void startReplication(
            Database database,
            String url,
            String replicatorId,
            @Nullable ReadableMap options,
            @Nullable Boolean resetCheckpoint,
            @Nullable Promise callback) {
        String databaseName = database.getName();
        try {
            ReplicationInfo replInfo = this.getReplicationInfo(databaseName, replicatorId);
            if ( replInfo !=  null) {            
                synchronized (this.replicators) {
                    this.replicators.get(databaseName).remove(replicatorId);
                }
                replInfo.getReplicator().removeChangeListener(replInfo.getListenerToken());
                replInfo.getReplicator().stop();
            }

            URI uri = new URI(url);
            URLEndpoint target = new URLEndpoint(uri);
            ReplicatorConfiguration config = new ReplicatorConfiguration(database, target);
            this.customizeConfiguration(config, options);
            Replicator replicator = new Replicator(config);

            // Registration comes before addChangeListener and start so that the first changed
            // callback can already find this replicator's info.
            ReplicationInfo replicationInfo = this.registerReplication(replicator, databaseName, replicatorId, options);

            ListenerToken token = replicator.addChangeListener(this);
            replicationInfo.setListenerToken(token);

            // The checkpoint is reset before start, while the replicator is not yet running; no
            // flag (null) means no reset.
            if(Boolean.TRUE.equals(resetCheckpoint)) {
                replicator.resetCheckpoint();
            }
            
            replicator.start();
                    
            // The promise resolves with the replicator details right after start, before any
            // connection result is known.
            if (callback != null) {
                Map<String, Object> replicationInfoMap = CouchbaseMessageExtractor.extractReplicatorDetails(replicator, replicatorId);
                callback.resolve(Converters.mapToWritableMap(replicationInfoMap));
            }
            
        } catch (URISyntaxException uriExc) {
            Log.e(TAG, String.format("Unable to parse replication url %s", url), uriExc);
            if (callback != null) callback.reject(uriExc);
        } catch (IllegalArgumentException configExc) {
            Log.e(TAG, String.format("Unable to configure replication for database %s", databaseName), configExc);
            if (callback != null) callback.reject(configExc);
        }
    }

    /**
     * The defaults are continuous and pull-only, and null options keep them. "isContinuous" can
     * only switch continuity off, while "type", "channels" and "session" replace the direction,
     * the channel filter and the authenticator. For example, {type: "PUSH", isContinuous: false}
     * gives a one-shot push.
     */
    private void customizeConfiguration(ReplicatorConfiguration config, ReadableMap options) throws IllegalArgumentException {
        config.setContinuous(true);
        config.setReplicatorType(AbstractReplicatorConfiguration.ReplicatorType.PULL);

        if (options == null) return;
        if (options.hasKey("isContinuous")
                && !options.getBoolean("isContinuous")) {
            config.setContinuous(false);
        }
        if (options.hasKey("channels")) {
            List<String> channels = Converters.toList(options.getArray("channels"));
            config.setChannels(channels);
        }
        if (options.hasKey("type")) {
            String typeString = options.getString("type");
            // valueOf needs the exact enum constant name, such as "PULL" or "PUSH_AND_PULL",
            // including case.
            AbstractReplicatorConfiguration.ReplicatorType type = AbstractReplicatorConfiguration.ReplicatorType.valueOf(typeString);
            config.setReplicatorType(type);
        }

        if (options.hasKey("session")) {
            String sessionId = options.getString("session");
            SessionAuthenticator auth = new SessionAuthenticator(sessionId);
            config.setAuthenticator(auth);
        }
    }

    /**
     * Resolves with one details map per replicator of the database, or an empty array when none is
     * registered.
     */
    void getReplicationInformation(String databaseName, @Nullable Promise callback) {
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (this.replicators) {
            Map<String, ReplicationInfo> dbReplicators = this.replicators.get(databaseName);
            if (dbReplicators != null) {
                for (Map.Entry<String, ReplicationInfo> replicator : dbReplicators.entrySet()) {
                    Map<String, Object> replicationInfo = CouchbaseMessageExtractor.extractReplicatorDetails(
                            replicator.getValue().getReplicator(),
                            replicator.getKey());
                    result.add(replicationInfo);
                }
            }
        }
        if (callback != null)
            callback.resolve(Converters.listToArray(result));
    }

    /**
     * Entries stay in the map after stopping, so later lookups and restarts still find them. The
     * promise receives the ids that were stopped now or deferred, but not those that were already
     * stopped, and it receives null when the database has no replicators.
     */
    void stopReplication(String databaseName, @Nullable Promise promise) {
        synchronized (this.replicators) {
            Map<String, ReplicationInfo> dbReplicators = this.replicators.get(databaseName);

            Log.d(TAG, String.format("stopReplication : databaseName - %s, dbReplicators -  %s", databaseName, dbReplicators));

            if (dbReplicators != null) {
                List<String> replicatorsNames = new ArrayList<>(dbReplicators.keySet());
                for (Map.Entry<String, ReplicationInfo> replicator : dbReplicators.entrySet()) {
                    ReplicationInfo replInfo = replicator.getValue();
                    // A replicator that cannot be stopped yet gets a trigger that stops it and
                    // marks it Stopped once ReplicationInfo reports it as stoppable.
                    if(replInfo.isReplicatorStoppable()) {
                        if(replInfo.isReplicatorStopped()) {
                            replicatorsNames.remove(replInfo.getReplicatorName());
                        } else {
                            replInfo.getReplicator().stop();
                        }
                        replInfo.setStatus(ReplicationInfo.Status.Stopped);
                    } else {
                        replInfo.setOnStoppableTrigger(new ReplicationInfo.OnStoppableTrigger() {
                            @Override
                            public void triggered(ReplicationInfo replicationInfo) {
                                replicationInfo.getReplicator().stop();
                                replicationInfo.setStatus(ReplicationInfo.Status.Stopped);
                            }
                        });

                    }
                }
                if (promise != null) promise.resolve(Converters.listToArray(replicatorsNames));
            } else if (promise != null) promise.resolve(null);
        }
    }
    
    @Override
    public void changed(ReplicatorChange change) {
        String databaseName = change.getReplicator().getConfig().getDatabase().getName();
        ReplicationInfo replInfo = this.getReplicationInfo(change.getReplicator());
        if (replInfo == null) {
            Log.w(TAG, "Expected an existing replicator, but none found");
            return;
        } 
        
        if (change.getStatus().getError() != null) {
            CouchbaseLiteException error = change.getStatus().getError();
            Log.w(TAG, String.format("Replication Error on database %s, replicator %s: %s", databaseName, replInfo.getReplicatorName(), error.getMessage()), error);

            Map<String, Object> errorDetails = CouchbaseMessageExtractor.extractErrorDetails(change.getStatus());
            
            // The error code arrives boxed in the details map and is unboxed for the comparison.
            if(this.isConnectionFailing((Integer)errorDetails.get("code"))) {
                this.connectionFailing(replInfo);
            }
            else {            
                errorDetails.put("databaseName", databaseName);
                errorDetails.put("replicatorId", replInfo.getReplicatorName());
                this.sendEvent(EventType.ReplicationError, Converters.mapToWritableMap(errorDetails));
            }
        } else {
            Map<String, Object> statusDetails = CouchbaseMessageExtractor.extractStatusDetails(change.getStatus());
            statusDetails.put("databaseName", databaseName);
            statusDetails.put("replicatorId", replInfo.getReplicatorName());
            this.sendEvent(EventType.ReplicationChanged, Converters.mapToWritableMap(statusDetails));

            replInfo.updateStatusWithActivityLevel(change.getStatus().getActivityLevel());

            // IDLE is the point at which a connection counts as working again: the status becomes
            // Connected, retries are reset and the database may leave the failed list.
            if(statusDetails.get("activityLevel").equals(AbstractReplicator.ActivityLevel.IDLE.toString())) {
                replInfo.setStatus(ReplicationInfo.Status.Connected);

                replInfo.resetRetries();
                this.connectionRestored(change.getReplicator().getConfig().getDatabase());
            }
        }
    }

    void sendEvent(EventType event, @Nullable ReadableMap data) {
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event.getValue(), data);
    }

    /**
     * Each document change in the database is sent to JavaScript as a DocumentChanged event. A
     * second call for the same database name does nothing.
     */
    void addOnChangeListener(Database db) {
        ListenerToken listener = this.dbChangeListenerTokens.get(db.getName());
        if(listener == null) {
            listener = db.addChangeListener((DatabaseChange change) -> {            
                Map<String, Object> docChangeDetails = CouchbaseMessageExtractor.extractChangeDetails(change);
                this.sendEvent(EventType.DocumentChanged, Converters.mapToWritableMap(docChangeDetails));
            });
            this.dbChangeListenerTokens.put(db.getName(), listener);
        }
    }

    /**
     * The call is a no-op when no listener was added.
     */
    void removeOnChangeListener(Database db) {
        ListenerToken listener = this.dbChangeListenerTokens.get(db.getName());
        if(listener == null) return;

        db.removeChangeListener(listener);
        this.dbChangeListenerTokens.remove(db.getName());
    }

    // Error codes that are treated as a failing connection and retried
    boolean isConnectionFailing(int errorCode) {
        // Any other code is reported to JavaScript as a ReplicationError and does not count toward
        // retries.
        return
            errorCode == 11001 ||
            errorCode == 11006 ||
            errorCode == 104;
    }

}
