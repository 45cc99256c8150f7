/*
 * Turns replication and document-change objects into plain HashMaps with fixed string keys.
 * replicationToMap nests the map from replicationStatusToMap under "status", and that map in turn
 * nests errorToMap's result under "exception". The three mappers that check their argument for
 * null return an empty map for a null input.
 */
package com.zenlavo.reactnative.couchbase;

import O2.k0_2;
import O2.n0_2;
import O2.q1_2;
import O2.y1_2;

import java.util.HashMap;
import java.util.Map;

public abstract class EventMapper {

    public static Map documentChangeToMap(n0_2 results) {
        Map changeMap = new HashMap<>();

        if (results != null) {
            changeMap.put("databaseName", results.b().T1());
            changeMap.put("changedIds", results.c());
        }

        return changeMap;
    }

    /**
     * Returns an empty map when the status is null or carries no error, so callers can test for
     * emptiness; otherwise all four keys are set.
     */
    public static Map errorToMap(y1_2 lastStatus) {
        Map resultMap = new HashMap();

        if (lastStatus != null) {
            k0_2 error = lastStatus.d();
            if (error != null) {
                resultMap.put("code", error.c());
                resultMap.put("domain", error.d());
                resultMap.put("info", error.f());
                resultMap.put("message", error.getMessage());
            }
        }
        return resultMap;
    }

    public static Map replicationToMap(q1_2 replicator, String id) {
        Map replicatorMap = new HashMap<>();

        replicatorMap.put("databaseName", replicator.e1().j().T1());
        replicatorMap.put("replicatorId", id);
        replicatorMap.put("target", replicator.e1().r().toString());
        replicatorMap.put("type", replicator.e1().s().toString());
        replicatorMap.put("isContinuous", replicator.e1().w());
        replicatorMap.put("channels", replicator.e1().i());
        replicatorMap.put("headers", replicator.e1().k());
        replicatorMap.put("status", replicationStatusToMap(replicator.E1()));
        return replicatorMap;
    }

    public static Map replicationStatusToMap(y1_2 status) {
        Map result = new HashMap();
        if (status != null) {
            result.put("activityLevel", status.b().toString());
            result.put("progressCompleted", status.e().a());
            result.put("progressTotal", status.e().b());

            // Only a non-empty error map is attached, so a status without an error produces no
            // "exception" key.
            Map error = errorToMap(status);
            if (error.size() > 0) {
                result.put("exception", error);
            }
        }
        return result;
    }
}
