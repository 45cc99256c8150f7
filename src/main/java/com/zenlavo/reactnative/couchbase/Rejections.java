/*
 * Rejects a promise with the not-open error code and a message naming the database; for a database
 * named users the message reads Database users is not open.
 */
package com.zenlavo.reactnative.couchbase;

import com.facebook.react.bridge.Promise;

/**
 * Promise rejections shared by the module's methods.
 */
class Rejections {

    static void rejectDatabaseNotOpen(Promise promise, String databaseName) {
        promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_NOT_OPEN, String.format("Database %s is not open", databaseName));
    }
}
