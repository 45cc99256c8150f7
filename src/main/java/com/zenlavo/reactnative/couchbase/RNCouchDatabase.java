/*
 * Exposes Couchbase Lite databases to React Native as promise-based methods keyed by database
 * name. openDatabase stores each Database in openDatabases, and most other methods look the name
 * up there first and reject through Rejections.rejectDatabaseNotOpen when it is absent, so
 * openDatabase has to run before them. Query methods can attach live listeners, kept in
 * querySubscriptions under name-token keys until unsubscribeQuery removes them, and locales set by
 * setDatabaseLocale feed the query builders. Most failures are both sent as DatabaseAccessError
 * events through ReplicationManager and returned as promise rejections, and replication calls are
 * handed on to ReplicationManager.
 */
package com.zenlavo.reactnative.couchbase;

import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.EncryptionKey;
import com.couchbase.lite.FullTextIndex;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.LogDomain;
import com.couchbase.lite.LogLevel;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.ValueIndex;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import com.zenlavo.reactnative.couchbase.index.CouchIndexBuilder;
import com.zenlavo.reactnative.couchbase.query.CouchQueryBuilder;
import com.zenlavo.reactnative.couchbase.query.QueryException;
import storage.FileSizes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RNCouchDatabase extends ReactContextBaseJavaModule {
    private final static String TAG = RNCouchDatabase.class.getSimpleName();
    /**
     * This is the name JavaScript uses to find the module through NativeModules.
     */
    static final String RN_MODULE_NAME = "RNCouchDatabase";

    /**
     * Appended to the library's default directory; opening, deleting, listing and sizing all go
     * through this subfolder.
     */
    private static final String COUCHBASE_DIR = "/couchbase";
    private static final String COUCHBASE_EXTENSION = ".cblite2";
    /**
     * Produces the on-disk folder name, so "orders" becomes "orders.cblite2".
     */
    private static final String COUCHBASE_DB_NAME_FORMAT = "%s" + COUCHBASE_EXTENSION;
    /**
     * Public error code used when an index builder yields no index.
     */
    public static final String ERROR_EMPTY_INDEX_PROPERTIES = "empty_index_properties";

    private final ReactApplicationContext reactContext;

    /**
     * Keyed by database name; an entry exists only after a successful open, and the private
     * closeDatabase removes it.
     */
    private final Map<String, Database> openDatabases = new ConcurrentHashMap<>();
    /**
     * Holds the locale for each database as set by setDatabaseLocale; a missing entry makes the
     * query builders receive null.
     */
    private final Map<String, String> openDatabaseLocales = new ConcurrentHashMap<>();

    private ReplicationManager replicationManager;

    /**
     * Maps databaseName + "-" + subscriptionToken to the listener token and query that
     * removeChangeListener needs in order to detach it.
     */
    private Map<String, QuerySubscription> querySubscriptions = new HashMap<>();

    public RNCouchDatabase(ReactApplicationContext context, boolean isTest) {
        super(context);
        this.reactContext = context;
        // The isTest flag is used here only to construct the ReplicationManager.
        this.replicationManager = new ReplicationManager(context, isTest);
        // This has to run before Database.log or any other Couchbase Lite call below.
        CouchbaseLite.init(context);
        com.couchbase.lite.Log logger = Database.log;
        // Console logging covers every domain, but only at warning level and above.
        logger.getConsole().setDomains(LogDomain.ALL_DOMAINS);
        logger.getConsole().setLevel(LogLevel.WARNING);
    }

    @Override
    public String getName() {
        return RN_MODULE_NAME;
    }

    /**
     * Reads the default directory from a throwaway configuration and appends /couchbase.
     * openDatabase sets this same path, so lookups by name find the files where they were created.
     */
    private String getDatabaseDirectory() {
        DatabaseConfiguration tempConfig = new DatabaseConfiguration();
        return tempConfig.getDirectory() + COUCHBASE_DIR;
    }

    /**
     * Sizes the database's folder, for example <dir>/couchbase/orders.cblite2 for "orders",
     * through FileSizes.sizeOf. The byte count is then narrowed to int, so sizes above about 2 GiB
     * throw.
     */
    private int getDatabaseSize(Database db) throws Exception {
        File path = getDatabaseDirectory(db.getName());
        return getInt(FileSizes.sizeOf(path));
    }

    private int getDocumentCount(Database db) throws Exception {
        return getInt(db.getCount());
    }

    /**
     * Narrows a long to int or throws: 2,147,483,647 passes unchanged, while 2,147,483,648 throws.
     * The same check guards both byte sizes and document counts.
     */
    private int getInt(long value) throws Exception {
        if (value > Integer.MAX_VALUE) {
            throw new Exception("Error getting count. Long cannot be cast to int without changing the value. You must have a lot of documents!");
        }
        return (int) value;
    }

    /**
     * Returns null when the name was never opened or has since been closed; in that case each
     * caller rejects the promise itself.
     */
    private Database getOpenDatabase(String databaseName, Promise promise) {
        return openDatabases.get(databaseName);
    }

    /**
     * Registers a listener that sends a LiveQueryChanged event on each result change, carrying the
     * database name, the token and the converted rows. The key joins name and token with a dash,
     * so "main" and "t1" give "main-t1".
     */
    private void initializeLiveQuery(final String databaseName, Query query, final String subscriptionToken) {
        final String key = databaseName + "-" + subscriptionToken;
        ListenerToken token = query.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                onChange(change);
            }

            public void onChange(QueryChange change) {
                ResultSet resultSet = change.getResults();
                WritableMap result = new WritableNativeMap();
                result.putString("databaseName", databaseName);
                result.putString("subscriptionToken", subscriptionToken);
                result.putArray("resultSet", Converters.resultSetToArray(resultSet));
                // Live query events go out through the same ReplicationManager sender that carries
                // replication and error events.
                replicationManager.sendEvent(EventType.LiveQueryChanged, result);
            }
        });

        // A second subscription with the same database and token replaces the stored entry, and
        // the listener it held is removed.
        QuerySubscription previous = querySubscriptions.put(key, new QuerySubscription(token, query));
        if (previous != null) {
            previous.query.removeChangeListener(previous.token);
        }
    }

    /**
     * Logs at error level and rejects with the given code and message, but sends no
     * DatabaseAccessError event.
     */
    private void logAndReject(String errorCode, String message, Promise promise) {
        Log.e(TAG, message);
        promise.reject(errorCode, message);
    }

    /**
     * Purges every document whose id appears in column 0 of the query's rows, all inside one
     * database batch. A failed purge of a single document sends an event and the loop continues,
     * so the promise still resolves with the database name. Only errors that reach the outer catch
     * reject the promise.
     */
    private void purgeDocumentsForQuery(String databaseName, final Promise promise, final Database database, Query query) {
        try {
            // Rows are fetched before the lambda passed to inBatch, so a query failure lands in the
            // outer catch and nothing is purged.
            final ResultSet rows = query.execute();
            database.inBatch(() -> {
                for (Result row : rows) {
                    // Column 0 has to hold the document id, so the query passed in must select the
                    // id first.
                    String docId = row.getString(0);
                    Document document = database.getDocument(docId);
                    // A row whose id no longer has a document is logged at info level and skipped,
                    // not treated as an error.
                    if (document == null) {
                        Log.i(TAG, String.format("purgeDocumentsForQuery: Document not found %s", docId));
                    } else {
                        // Catching here keeps one failed purge from stopping the remaining rows in
                        // the batch.
                        try {
                            database.purge(document);
                        } catch (CouchbaseLiteException e) {
                            sendDatabaseError("Error purging document " + e.toString(), "purgeDocumentsForQuery");
                            Log.e(TAG, "Error purging document", e);
                        }
                    }
                }
            });
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error purging document " + e.toString(), "purgeDocumentsForQuery");
            Log.e(TAG, "Error purging documents", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
            return;
        }
        promise.resolve(databaseName);
    }

    /**
     * Pairs a listener token with the query it was added to, because removeChangeListener has to
     * be called on that same query.
     */
    private static class QuerySubscription {
        ListenerToken token;
        Query query;

        QuerySubscription(ListenerToken token, Query query) {
            this.token = token;
            this.query = query;
        }
    }

    /**
     * Each error event carries two keys: the message and a marker that names the method that
     * failed.
     */
    private void sendDatabaseError(String message, String marker) {
        WritableMap result = new WritableNativeMap();
        result.putString("message", message);
        result.putString("marker", marker);
        replicationManager.sendEvent(EventType.DatabaseAccessError, result);
    }

    /**
     * Change-listener bookkeeping lives in ReplicationManager; this method only checks that the
     * database is open.
     */
    @ReactMethod
    public void addOnChangeListener(String databaseName, final Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        replicationManager.addOnChangeListener(database);
        promise.resolve(databaseName);
    }

    /**
     * Closes the specified database.
     *
     * @param databaseName Name of the database.
     */
    @ReactMethod
    public void closeDatabase(final String databaseName, Promise promise) {
        // Closing a name that is not open resolves rather than rejects, so repeated closes also
        // resolve.
        Database database = openDatabases.get(databaseName);
        if (database == null) {
            promise.resolve(databaseName);
            return;
        }
        try {
            closeDatabase(database, databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error closing database " + e.toString(), "closeDatabase");
            Log.e(TAG, String.format("Error closing database %s", databaseName), e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
            return;
        }
        promise.resolve(databaseName);
    }

    /**
     * A null result from CouchIndexBuilder is treated as an empty property list and rejected with
     * ERROR_EMPTY_INDEX_PROPERTIES before the database is touched.
     */
    @ReactMethod
    public void createFullTextIndex(String databaseName, String indexName, ReadableArray propertiesArr, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        FullTextIndex properties = CouchIndexBuilder.buildFullTextIndex(propertiesArr);
        if (properties == null) {
            logAndReject(ERROR_EMPTY_INDEX_PROPERTIES, "Index has empty properties", promise);
            return;
        }
        try {
            database.createIndex(indexName, properties);
            promise.resolve(databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error creating custom index " + e.toString(), "createFullTextIndex");
            Log.e(TAG, "Error creating index", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
        }
    }

    /**
     * Uses the same checks and error handling as createFullTextIndex, but with a value index built
     * from the property list.
     */
    @ReactMethod
    public void createIndex(String databaseName, String indexName, ReadableArray propertiesArr, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        ValueIndex properties = CouchIndexBuilder.buildIndex(propertiesArr);
        if (properties == null) {
            logAndReject(ERROR_EMPTY_INDEX_PROPERTIES, "Index has empty properties", promise);
            return;
        }
        try {
            database.createIndex(indexName, properties);
            promise.resolve(databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error creating index " + e.toString(), "createIndex");
            Log.e(TAG, "Error creating index", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
        }
    }

    /**
     * Deletes by name from the shared directory without consulting openDatabases, so the name does
     * not need to be open.
     */
    @ReactMethod
    public void deleteDatabase(final String databaseName, Promise promise) {
        try {
            Database.delete(databaseName, new File(getDatabaseDirectory()));
        } catch (Exception e) {
            /* 7 is the code that a Couchbase 'not found' exception sends */
            if (e instanceof CouchbaseLiteException && ((CouchbaseLiteException) e).getCode() == 7) {
                promise.resolve(databaseName);
            } else {
                // Any other failure, including exceptions that are not CouchbaseLiteException, is sent as an event
                // and rejects.
                sendDatabaseError("Error deleting database " + e.getMessage(), "deleteDatabase");
                promise.reject(e);
            }
            return;
        }
        promise.resolve(databaseName);
    }

    /**
     * Deleting leaves a tombstone that replication can carry, unlike purgeDocument; an unknown id
     * rejects with PROMISE_ERROR_CODE_DOCUMENT_NOT_FOUND.
     */
    @ReactMethod
    public void deleteDocument(String databaseName, String id, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        Document document = database.getDocument(id);

        if (document == null) {
            promise.reject(Constants.PROMISE_ERROR_CODE_DOCUMENT_NOT_FOUND, String.format("Document %s not found", id));
            return;
        }
        try {
            database.delete(document);
            promise.resolve(databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error deleting document " + e.toString(), "deleteDocument");
            Log.e(TAG, "Error deleting document", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
        }
    }

    /**
     * Resolves a map with documentCount and databaseSizeInBytes. A value beyond int range, or a
     * failure while sizing, rejects with PROMISE_ERROR_CODE_DATABASE_INFO_ERROR.
     */
    @ReactMethod
    public void getDatabaseInformation(String databaseName, final Promise promise) {
        Database db = getOpenDatabase(databaseName, promise);
        if (db == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }

        int sizeInBytes;
        int documentCount;

        try {
            sizeInBytes = getDatabaseSize(db);
            documentCount = getDocumentCount(db);
        } catch (Exception e) {
            sendDatabaseError("Error getting database information " + e.getMessage(), "getDatabaseInformation");
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_INFO_ERROR, "Error getting database size: " + e.getMessage(), e);
            return;
        }

        WritableMap result = new WritableNativeMap();
        result.putInt("documentCount", documentCount);
        result.putInt("databaseSizeInBytes", sizeInBytes);
        promise.resolve(result);
    }

    /**
     * Lists the names found on disk rather than the open ones, so closed databases appear as well.
     */
    @ReactMethod
    public void getDatabases(Promise promise) {
        WritableMap result = new WritableNativeMap();
        result.putArray("databases", Converters.listToArray(Arrays.asList(getDatabases())));
        promise.resolve(result);
    }

    /**
     * Get the specified document
     */
    @ReactMethod
    public void getDocument(String dbName, String id, Promise promise) {
        // A missing document and a thrown exception both resolve null, so only the
        // DatabaseAccessError event tells the two cases apart.
        Database db = getOpenDatabase(dbName, promise);
        if (db == null) {
            Rejections.rejectDatabaseNotOpen(promise, dbName);
            return;
        }
        try {
            Document document = db.getDocument(id);
            if (document == null) {
                promise.resolve(null);
            } else {
                WritableMap docMap = Converters.mapToWritableMap(document.toMap());
                promise.resolve(docMap);
            }
        } catch (Exception e) {
            sendDatabaseError("Error retrieving document " + e.getMessage(), "getDocument");
            Log.e(TAG, String.format("Error retrieving document %s: %s", id, e.getMessage()));
            promise.resolve(null);
        }
    }

    /**
     * Handed straight to ReplicationManager, with no check against openDatabases.
     */
    @ReactMethod
    public void getReplicationInformation(String databaseName, Promise promise) {
        replicationManager.getReplicationInformation(databaseName, promise);
    }

    /**
     * Get an indication as to whether the specified db is already open
     *
     * @param name    Name of the db
     * @param promise Answer
     */
    @ReactMethod
    public void isDatabaseOpen(String name, Promise promise) {
        // True only for databases opened through this module instance.
        Database database = getOpenDatabase(name, promise);
        promise.resolve(database != null);
    }

    /**
     * Open a database
     */
    @ReactMethod
    void openDatabase(final String databaseName, String encryptionKey, Promise promise) {
        // A second open of the same name resolves at once, and the encryption key given on that
        // call is not applied.
        if (openDatabases.containsKey(databaseName)) {
            Log.i(TAG, "Database is already open");
            promise.resolve(databaseName);
            return;
        }

        // Open the database
        try {
            Database database;
            DatabaseConfiguration config = new DatabaseConfiguration();
            config.setDirectory(getDatabaseDirectory());
            // With a null key the database is opened without an EncryptionKey set on the config.
            if (encryptionKey != null) {
                config.setEncryptionKey(new EncryptionKey(encryptionKey));
            }
            database = new Database(databaseName, config);
            // The database is stored only after its constructor succeeds, so a failed open leaves
            // no entry behind.
            openDatabases.put(databaseName, database);
            promise.resolve(databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error opening database " + e.toString(), "openDatabase");
            Log.e(TAG, String.format("Error opening database %s", databaseName), e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, String.format("Could not open database %s", databaseName), e);
        }
    }

    /**
     * Purging removes the document locally without leaving a tombstone, so the removal does not
     * replicate; an unknown id rejects the same way as in deleteDocument.
     */
    @ReactMethod
    public void purgeDocument(String databaseName, String id, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        Document document = database.getDocument(id);

        if (document == null) {
            promise.reject(Constants.PROMISE_ERROR_CODE_DOCUMENT_NOT_FOUND, String.format("Document %s not found", id));
            return;
        }
        try {
            database.purge(document);
            promise.resolve(databaseName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error purging document " + e.toString(), "purgeDocument");
            Log.e(TAG, "Error purging document", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
        }
    }

    /**
     * Purge the documents for the specified channels
     */
    @ReactMethod
    public void purgeDocumentsByChannel(final String databaseName, ReadableArray channels, final Promise promise) {
        final Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }

        String lang = openDatabaseLocales.get(databaseName);

        // Make sure we have some channels to purge
        if (channels == null || channels.size() == 0) {
            Log.i(TAG, String.format("purgeChannelDocuments: No channels specified for deletion - databaseName %s", databaseName));
            promise.resolve(databaseName);
            // An empty or null channel list resolves with the database name and purges nothing.
            return;
        }

        // Builds a channel query with the database's locale, or null if none was set, and then
        // purges the ids the query returns.
        Query query = CouchQueryBuilder.buildPurgeByChannelQuery(database, channels, lang);
        purgeDocumentsForQuery(databaseName, promise, database, query);
    }

    /**
     * Purge the documents for the specified types
     */
    @ReactMethod
    public void purgeDocumentsByType(final String databaseName, ReadableArray types, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }

        String lang = openDatabaseLocales.get(databaseName);

        // Make sure we have some types to purge
        if (types == null || types.size() == 0) {
            Log.i(TAG, String.format("purgeDocumentsByType: No types specified for deletion - databaseName %s", databaseName));
            // The same early return applies to an empty or null type list.
            promise.resolve(databaseName);
            return;
        }

        // Follows the same path as purgeDocumentsByChannel, but with a query built over document
        // types.
        final Query query = CouchQueryBuilder.buildPurgeByTypeQuery(database, types, lang);

        purgeDocumentsForQuery(databaseName, promise, database, query);
    }

    /**
     * Execute the specified query
     */
    @ReactMethod
    public void query(String databaseName, ReadableMap queryDef, String subscriptionToken, Promise promise) {
        Database db = getOpenDatabase(databaseName, promise);
        if (db == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        // This is null when setDatabaseLocale was never called for this database.
        String lang = openDatabaseLocales.get(databaseName);

        try {
            Query query = CouchQueryBuilder.buildQuery(db, queryDef, lang);
            // The listener is attached before the first execute, and the promise still resolves
            // with the rows from that execute.
            if (subscriptionToken != null) {
                initializeLiveQuery(databaseName, query, subscriptionToken);
            }
            WritableArray arr = Converters.resultSetToArray(query.execute());
            promise.resolve(arr);
        } catch (QueryException e) {
            // Builder errors occur before any listener is attached, so there is nothing to detach
            // here.
            sendDatabaseError("Error querying database " + e.toString(), "query");
            promise.reject(Constants.PROMISE_ERROR_CODE_QUERY_BUILDER_ERROR, e);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error querying database " + e.toString(), "query");
            // A query that cannot run keeps no live listener.
            QuerySubscription live = subscriptionToken == null ? null : querySubscriptions.remove(databaseName + "-" + subscriptionToken);
            if (live != null) {
                live.query.removeChangeListener(live.token);
            }
            promise.reject(Constants.PROMISE_ERROR_CODE_QUERY_ERROR, e);
        }
    }

    /**
     * Execute the specified n1ql query
     */
    @ReactMethod
    public void queryN1QL(String databaseName, String statement, String subscriptionToken, Promise promise) {
        Database db = getOpenDatabase(databaseName, promise);
        if (db == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }

        // Passes the statement text straight to Couchbase Lite with no locale applied; a failure
        // to parse or run it is caught below.
        try {
            Query query = db.createQuery(statement);
            if (subscriptionToken != null) {
                initializeLiveQuery(databaseName, query, subscriptionToken);
            }
            WritableArray arr = Converters.resultSetToArray(query.execute());
            promise.resolve(arr);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error querying database " + e.toString(), "queryN1QL");
            promise.reject(Constants.PROMISE_ERROR_CODE_QUERY_ERROR, e);
        }
    }

    /**
     * Reverses addOnChangeListener through ReplicationManager, once the database is confirmed to
     * be open.
     */
    @ReactMethod
    public void removeOnChangeListener(String databaseName, final Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        replicationManager.removeOnChangeListener(database);
        promise.resolve(databaseName);
    }

    /**
     * Create a document
     */
    @ReactMethod
    public void saveDocument(String dbName, String id, ReadableMap map, Promise promise) {
        Database db = getOpenDatabase(dbName, promise);
        if (db == null) {
            Rejections.rejectDatabaseNotOpen(promise, dbName);
            return;
        }

        // The map is converted into a MutableDocument carrying the given id before it is saved.
        MutableDocument doc = Converters.mapToDocument(map, id);
        try {
            db.save(doc);
            promise.resolve(dbName);
        } catch (CouchbaseLiteException e) {
            sendDatabaseError("Error saving document " + e.toString(), "saveDocument");
            Log.e(TAG, "Error saving document", e);
            promise.reject(Constants.PROMISE_ERROR_CODE_DATABASE_ERROR, e);
        }
    }

    /**
     * Only open databases accept a locale; the value is read later by query and by both purge-by
     * methods.
     */
    @ReactMethod
    public void setDatabaseLocale(String databaseName, String lang, Promise promise) {
        if (getOpenDatabase(databaseName, promise) == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        openDatabaseLocales.put(databaseName, lang);
        promise.resolve(databaseName);
    }

    /**
     * Requires an open database, then passes the Database object itself, rather than its name, to
     * ReplicationManager together with the promise.
     */
    @ReactMethod
    public void startReplication(String databaseName, String url, String replicatorId, ReadableMap config, Boolean isRetry, Promise promise) {
        Database database = getOpenDatabase(databaseName, promise);
        if (database == null) {
            Rejections.rejectDatabaseNotOpen(promise, databaseName);
            return;
        }
        replicationManager.startReplication(database, url, replicatorId, config, isRetry, promise);
    }

    /**
     * Unlike startReplication, this method makes no open check.
     */
    @ReactMethod
    void stopReplication(String databaseName, Promise promise) {
        replicationManager.stopReplication(databaseName, promise);
    }

    /**
     * Resolves with the token whether or not a matching subscription existed, so a second
     * unsubscribe also resolves.
     */
    @ReactMethod
    void unsubscribeQuery(String databaseName, String subscriptionToken, Promise promise) {
        String key = databaseName + "-" + subscriptionToken;
        QuerySubscription subscription = querySubscriptions.get(key);
        if (subscription != null) {
            subscription.query.removeChangeListener(subscription.token);
            querySubscriptions.remove(key);
        }
        promise.resolve(subscriptionToken);
    }

    /**
     * Builds <dir>/couchbase/<name>.cblite2, so "orders" gives .../couchbase/orders.cblite2.
     */
    private File getDatabaseDirectory(String dbName) {
        String fileName = String.format(COUCHBASE_DB_NAME_FORMAT, dbName);
        String parentDirectory = getDatabaseDirectory();
        return new File(parentDirectory + "/" + fileName);
    }

    private String[] getDatabases() {
        String parentDirectory = getDatabaseDirectory();
        File dir = new File(parentDirectory);
        File[] dbs = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, and that case yields an empty
        // array.
        if (dbs == null) {
            return new String[0];
        }
        List<String> names = new ArrayList<>();
        for (File db : dbs) {
            // Only entries ending in .cblite2 count, and the extension is stripped to recover the
            // name, so "orders.cblite2" gives "orders".
            if (db.getPath().endsWith(COUCHBASE_EXTENSION)) {
                String name = db.getName().replace(COUCHBASE_EXTENSION, "");
                names.add(name);
            }
        }
        String[] result = new String[names.size()];
        return names.toArray(result);
    }

    /**
     * The database is closed before its map entry and replication info are dropped, so a failing
     * close throws out and leaves both in place.
     */
    private void closeDatabase(Database database, final String databaseName) throws CouchbaseLiteException {
        database.close();
        openDatabases.remove(databaseName);
        replicationManager.removeAllReplicationInfo(databaseName);
    }
}
