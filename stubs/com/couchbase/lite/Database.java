// Stand-in for Couchbase Lite's Database: a small working replacement. Documents and index
// definitions are kept in <directory>/<name>.cblite2/db.json (AES-GCM encrypted when the
// configuration has an encryption key); change and live-query listeners are fired after each
// save, delete or purge (once per inBatch). N1QL text is not understood.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Database {
  public static final Log log = new Log();

  private static final Gson GSON = new Gson();
  private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();
  private static final String DOMAIN = CouchbaseLiteException.DOMAIN;

  private final String name;
  private final File file;
  private final EncryptionKey encryptionKey;
  private byte[] salt;
  private SecretKeySpec aesKey;
  private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
  private final Map<String, Index> indexes = new LinkedHashMap<>();
  private final List<ListenerToken> changeListeners = new CopyOnWriteArrayList<>();
  private final List<LiveQuery> liveQueries = new CopyOnWriteArrayList<>();
  private final List<String> pendingChanges = new ArrayList<>();
  private int batchDepth;

  private static class LiveQuery {
    final AbstractQuery query;
    final ListenerToken token;
    List<Map<String, Object>> lastRows;

    LiveQuery(AbstractQuery query, ListenerToken token) {
      this.query = query;
      this.token = token;
    }
  }

  public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
    this.name = name;
    File folder = new File(config.getDirectory(), name + ".cblite2");
    if (!folder.isDirectory() && !folder.mkdirs()) {
      throw new CouchbaseLiteException("Cannot create " + folder, DOMAIN, CouchbaseLiteException.IO_ERROR);
    }
    this.file = new File(folder, "db.json");
    this.encryptionKey = config.getEncryptionKey();
    if (file.exists()) load(); else write();
  }

  public String getName() { return name; }

  public synchronized long getCount() { return documents.size(); }

  public synchronized Document getDocument(String id) {
    Map<String, Object> data = documents.get(id);
    return data == null ? null : new Document(id, copy(data));
  }

  public synchronized void save(MutableDocument document) throws CouchbaseLiteException {
    documents.put(document.getId(), copy(document.data));
    changed(document.getId());
  }

  /**
   * Does exactly what purge does, simply removing the document, whereas Couchbase Lite's delete
   * leaves a tombstone that replicates and only purge leaves no trace.
   */
  public synchronized void delete(Document document) throws CouchbaseLiteException {
    remove(document);
  }

  public synchronized void purge(Document document) throws CouchbaseLiteException {
    remove(document);
  }

  private void remove(Document document) throws CouchbaseLiteException {
    if (documents.remove(document.getId()) == null) {
      throw new CouchbaseLiteException("Document not found", DOMAIN, CouchbaseLiteException.NOT_FOUND);
    }
    changed(document.getId());
  }

  /**
   * Nothing is rolled back here: if work throws, its changes stay in memory, unwritten and
   * unannounced until the next change, whereas Couchbase Lite runs the batch as a transaction and
   * undoes it.
   */
  public synchronized void inBatch(UnitOfWork work) throws CouchbaseLiteException {
    batchDepth++;
    try {
      work.run();
    } finally {
      batchDepth--;
    }
    if (batchDepth == 0 && !pendingChanges.isEmpty()) flush();
  }

  /**
   * The index is only recorded and written to the file, and queries here never use it, whereas
   * Couchbase Lite builds the index and its queries use it.
   */
  public synchronized void createIndex(String indexName, Index index) throws CouchbaseLiteException {
    indexes.put(indexName, index);
    write();
  }

  public Query createQuery(String query) throws CouchbaseLiteException {
    throw new CouchbaseLiteException("N1QL queries are not supported here", DOMAIN, CouchbaseLiteException.UNSUPPORTED);
  }

  /**
   * Listeners here are called synchronously from save, delete or purge on the calling thread with
   * the database lock held, whereas Couchbase Lite notifies them asynchronously.
   */
  public ListenerToken addChangeListener(DatabaseChangeListener listener) {
    ListenerToken token = new ListenerToken(listener);
    changeListeners.add(token);
    return token;
  }

  public void removeChangeListener(ListenerToken token) {
    changeListeners.remove(token);
  }

  /**
   * Only the listeners are dropped and the database stays usable here, whereas Couchbase Lite
   * refuses further operations on a closed database.
   */
  public synchronized void close() throws CouchbaseLiteException {
    changeListeners.clear();
    liveQueries.clear();
  }

  public static void delete(String name, File directory) throws CouchbaseLiteException {
    File folder = new File(directory, name + ".cblite2");
    if (!folder.exists()) {
      throw new CouchbaseLiteException("Database not found for delete", DOMAIN, CouchbaseLiteException.NOT_FOUND);
    }
    deleteRecursively(folder);
  }

  private static void deleteRecursively(File file) {
    File[] children = file.listFiles();
    if (children != null) for (File child : children) deleteRecursively(child);
    file.delete();
  }

  synchronized List<Document> snapshot() {
    List<Document> result = new ArrayList<>();
    for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
      result.add(new Document(entry.getKey(), entry.getValue()));
    }
    return result;
  }

  synchronized Index getIndex(String indexName) { return indexes.get(indexName); }

  /**
   * The listener is not called with the first results here, unlike Couchbase Lite, which delivers
   * the initial result set; later calls come synchronously from flush.
   */
  synchronized ListenerToken addLiveQuery(AbstractQuery query, QueryChangeListener listener) {
    LiveQuery live = new LiveQuery(query, new ListenerToken(listener));
    try {
      live.lastRows = query.execute().rows();
    } catch (CouchbaseLiteException e) {
      live.lastRows = null;
    }
    liveQueries.add(live);
    return live.token;
  }

  void removeLiveQuery(ListenerToken token) {
    for (LiveQuery live : liveQueries) if (live.token == token) liveQueries.remove(live);
  }

  private void changed(String id) throws CouchbaseLiteException {
    pendingChanges.add(id);
    if (batchDepth == 0) flush();
  }

  private void flush() throws CouchbaseLiteException {
    List<String> ids = new ArrayList<>(pendingChanges);
    pendingChanges.clear();
    write();
    for (ListenerToken token : changeListeners) {
      ((DatabaseChangeListener) token.listener).changed(new DatabaseChange(this, ids));
    }
    for (LiveQuery live : liveQueries) {
      QueryChange change;
      try {
        ResultSet results = live.query.execute();
        if (results.rows().equals(live.lastRows)) continue;
        live.lastRows = results.rows();
        change = new QueryChange(live.query, results, null);
      } catch (CouchbaseLiteException e) {
        change = new QueryChange(live.query, null, e);
      }
      ((QueryChangeListener) live.token.listener).changed(change);
    }
  }

  private static Map<String, Object> copy(Map<String, Object> data) {
    return GSON.fromJson(GSON.toJson(data), MAP);
  }

  private void load() throws CouchbaseLiteException {
    try {
      byte[] bytes = Files.readAllBytes(file.toPath());
      if (encryptionKey != null) {
        salt = Arrays.copyOf(bytes, 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 16, 12));
        bytes = cipher.doFinal(bytes, 28, bytes.length - 28);
      }
      JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
      Map<String, Map<String, Object>> docs = GSON.fromJson(root.get("documents"), new TypeToken<LinkedHashMap<String, Map<String, Object>>>() {}.getType());
      documents.putAll(docs);
      for (Map.Entry<String, com.google.gson.JsonElement> entry : root.getAsJsonObject("indexes").entrySet()) {
        JsonObject definition = entry.getValue().getAsJsonObject();
        List<String> properties = GSON.fromJson(definition.get("properties"), new TypeToken<List<String>>() {}.getType());
        indexes.put(entry.getKey(), definition.has("ignoreAccents")
            ? new FullTextIndex(properties).ignoreAccents(definition.get("ignoreAccents").getAsBoolean())
            : new ValueIndex(properties));
      }
    } catch (IOException e) {
      throw new CouchbaseLiteException("Cannot read " + file, e, DOMAIN, CouchbaseLiteException.IO_ERROR, null);
    } catch (GeneralSecurityException | RuntimeException e) {
      throw new CouchbaseLiteException("File is not a database, or encrypted", e, DOMAIN, CouchbaseLiteException.NOT_A_DATABASE_FILE, null);
    }
  }

  private void write() throws CouchbaseLiteException {
    JsonObject root = new JsonObject();
    root.add("documents", GSON.toJsonTree(documents));
    JsonObject indexJson = new JsonObject();
    for (Map.Entry<String, Index> entry : indexes.entrySet()) {
      JsonObject definition = new JsonObject();
      definition.add("properties", GSON.toJsonTree(entry.getValue().properties));
      if (entry.getValue() instanceof FullTextIndex) {
        definition.addProperty("ignoreAccents", ((FullTextIndex) entry.getValue()).ignoreAccents);
      }
      indexJson.add(entry.getKey(), definition);
    }
    root.add("indexes", indexJson);
    try {
      byte[] bytes = root.toString().getBytes(StandardCharsets.UTF_8);
      if (encryptionKey != null) {
        if (salt == null) {
          salt = new byte[16];
          new SecureRandom().nextBytes(salt);
        }
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        bytes = ByteBuffer.allocate(28 + bytes.length + 16).put(salt).put(iv).put(cipher.doFinal(bytes)).array();
      }
      Files.write(file.toPath(), bytes);
    } catch (IOException | GeneralSecurityException e) {
      throw new CouchbaseLiteException("Cannot write " + file, e, DOMAIN, CouchbaseLiteException.IO_ERROR, null);
    }
  }

  private SecretKeySpec key() throws GeneralSecurityException {
    if (aesKey == null) aesKey = encryptionKey.aesKey(salt);
    return aesKey;
  }
}
