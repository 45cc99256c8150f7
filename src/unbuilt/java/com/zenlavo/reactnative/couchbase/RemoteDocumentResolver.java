package com.zenlavo.reactnative.couchbase;

import O2.f0;
import O2.g0_2;
import O2.u0_2;

import android.util.Log;

/**
 * Resolves replication conflicts by always taking the remote document.
 */
class RemoteDocumentResolver implements g0_2 {
    private final static String TAG = "e";

    @Override
    public u0_2 a(f0 conflict) {
        Log.d(TAG, String.format("Resolving with remote document for document ID %s", conflict.a()));
        return conflict.c();
    }
}
