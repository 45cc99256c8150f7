/*
 * Converts Couchbase Lite replicator, status and database-change objects into plain String-keyed
 * maps for passing across the React Native bridge. extractReplicatorDetails copies configuration
 * fields and nests the output of extractStatusDetails. That method in turn nests the output of
 * extractErrorDetails, but only when that map is non-empty. The methods keep no state. The status,
 * error and change helpers return an empty map for null input rather than throwing.
 */
package com.zenlavo.reactnative.couchbase;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DatabaseChange;
import com.couchbase.lite.Replicator;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for transforming couchbase messages to map objects for RN-bridging.
 */
public class CouchbaseMessageExtractor {
    /**
     * Reads each field from the replicator's configuration and current status, and stores
     * replicatorId as given. Target and type are stringified, while channels and headers are put
     * exactly as the configuration returns them, without conversion.
     */
    public static Map<String, Object> extractReplicatorDetails(Replicator replicator,
                                                               String replicatorId) {
        Map<String, Object> messageMap = new HashMap<>();

        messageMap.put("databaseName", replicator.getConfig().getDatabase().getName());
        messageMap.put("replicatorId", replicatorId);
        messageMap.put("target", replicator.getConfig().getTarget().toString());
        messageMap.put("type", replicator.getConfig().getReplicatorType().toString());
        messageMap.put("isContinuous", replicator.getConfig().isContinuous());
        messageMap.put("channels", replicator.getConfig().getChannels());
        messageMap.put("headers", replicator.getConfig().getHeaders());
        messageMap.put("status", extractStatusDetails(replicator.getStatus()));

        return messageMap;
    }

    /**
     * Yields code, domain, info and message only when the status carries an error. With a null
     * status or no error the map stays empty, and extractStatusDetails treats that as the signal
     * to leave out the exception entry.
     */
    public static Map<String, Object> extractErrorDetails(AbstractReplicator.Status status) {
        Map<String, Object> messageMap = new HashMap<>();
        if (status != null) {
            CouchbaseLiteException exception = status.getError();
            if (exception != null) {
                messageMap.put("code", exception.getCode());
                messageMap.put("domain", exception.getDomain());
                messageMap.put("info", exception.getInfo());
                messageMap.put("message", exception.getMessage());
            }
        }
        return messageMap;
    }

    public static Map<String, Object> extractStatusDetails(AbstractReplicator.Status status) {
        Map<String, Object> messageMap = new HashMap<>();

        if (status != null) {
            messageMap.put("activityLevel", status.getActivityLevel().toString());
            messageMap.put("progressCompleted", status.getProgress().getCompleted());
            messageMap.put("progressTotal", status.getProgress().getTotal());

            Map<String, Object> exceptionMap = extractErrorDetails(status);
            if (exceptionMap.size() > 0) {
                messageMap.put("exception", exceptionMap);
            }
        }

        return messageMap;
    }

    public static Map<String, Object> extractChangeDetails(DatabaseChange change) {
        Map<String, Object> messageMap = new HashMap<>();

        // A null change gives an empty map; otherwise the document IDs are put as returned, not
        // converted.
        if(change != null) {
            messageMap.put("databaseName", change.getDatabase().getName());
            messageMap.put("changedIds", change.getDocumentIDs());
        }

        return messageMap;
    }
}
