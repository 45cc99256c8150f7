/*
 * Exercises the RNCouchDatabase native module through the React bridge: encrypted and plain
 * databases, documents, indexes, builder and N1QL queries, live queries, change events, purges and
 * locale-aware ordering. setUp starts a host with CouchPackage and records every emitted event.
 * The static call helper is shared with ReplicationTest; ok and rejected wrap it to assert the
 * outcome and turn results into plain Java maps and lists that compare with equals.
 */
package com.zenlavo.reactnative.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.runtime.ReactHostImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNCouchDatabaseTest {
  private JavaScriptSide js;
  /**
   * A copy-on-write list lets a test iterate the events while the listener appends, possibly from
   * another thread.
   */
  private final List<Object[]> events = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() {
    ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(),
        Collections.singletonList(new CouchPackage()));
    host.start();
    js = host.getCurrentReactContext().getJavaScriptSide();
    js.addListener(null, (name, data) -> events.add(new Object[] {name, data}));
  }

  static PromiseImpl call(JavaScriptSide js, String method, Object... args) {
    PromiseImpl promise = js.callNativeModule("RNCouchDatabase", method, args);
    // Every module call must settle before callNativeModule returns; a pending promise fails here
    // with its state as the message.
    assertTrue(promise.toString(), promise.isSettled());
    return promise;
  }

  private Object ok(String method, Object... args) {
    PromiseImpl promise = call(js, method, args);
    assertTrue(promise.toString(), !promise.isRejected());
    Object value = promise.getValue();
    // Bridge maps and arrays become HashMap and ArrayList so results compare by equals with the
    // map helper and Arrays.asList; strings, booleans and null pass through.
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
  }

  private String rejected(String method, Object... args) {
    PromiseImpl promise = call(js, method, args);
    assertTrue(promise.toString(), promise.isRejected());
    return promise.getCode();
  }

  private static Map<String, Object> map(Object... keyValues) {
    Map<String, Object> map = new HashMap<>();
    // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
    // last key, and map() with no arguments gives an empty map.
    for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
    return map;
  }

  private List<Object> eventsNamed(String name) {
    List<Object> found = new ArrayList<>();
    for (Object[] event : events) if (event[0].equals(name)) found.add(((ReadableMap) event[1]).toHashMap());
    return found;
  }

  @Test
  public void openCloseDeleteAndListDatabases() {
    // A null password opens an unencrypted database; the resolved value is the database name.
    assertEquals("main", ok("openDatabase", "main", null));
    assertEquals("vault", ok("openDatabase", "vault", "s3cret"));
    assertEquals(true, ok("isDatabaseOpen", "vault"));
    ok("saveDocument", "vault", "k1", map("pin", "1234"));
    assertEquals("vault", ok("closeDatabase", "vault"));
    assertEquals(false, ok("isDatabaseOpen", "vault"));

    // Once vault holds data under s3cret, both a wrong password and none reject with
    // database_error, and the right one reopens it with the saved document intact.
    assertEquals("database_error", rejected("openDatabase", "vault", "wrong"));
    assertEquals("database_error", rejected("openDatabase", "vault", null));
    ok("openDatabase", "vault", "s3cret");
    assertEquals(map("pin", "1234"), ok("getDocument", "vault", "k1"));

    List<?> names = (List<?>) ((Map<?, ?>) ok("getDatabases")).get("databases");
    // Sorted first because the names are not relied on to come back in any order.
    assertEquals(Arrays.asList("main", "vault"), names.stream().sorted().collect(java.util.stream.Collectors.toList()));
    ok("closeDatabase", "main");
    // main is closed before deletion; deleting a name that was never created still resolves with
    // that name.
    assertEquals("main", ok("deleteDatabase", "main"));
    assertEquals(Collections.singletonList("vault"), ((Map<?, ?>) ok("getDatabases")).get("databases"));
    assertEquals("never-made", ok("deleteDatabase", "never-made"));
  }

  @Test
  public void documentsAreSavedReadDeletedAndPurged() {
    ok("openDatabase", "main", null);
    ok("saveDocument", "main", "d1", map("name", "Apple", "tags", Arrays.asList("red"), "size", map("w", 2)));
    ok("saveDocument", "main", "d2", map("name", "Pear"));
    // Numbers cross the bridge as doubles, so the nested w of 2 reads back as 2.0.
    assertEquals(map("name", "Apple", "tags", Arrays.asList("red"), "size", map("w", 2.0)), ok("getDocument", "main", "d1"));

    Map<?, ?> info = (Map<?, ?>) ok("getDatabaseInformation", "main");
    assertEquals(2.0, info.get("documentCount"));
    // The reported size must equal the summed lengths of the entries directly inside
    // couchbase/main.cblite2 under the app's files directory; listFiles is not recursive.
    File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "couchbase/main.cblite2");
    long onDisk = 0;
    for (File file : folder.listFiles()) onDisk += file.length();
    assertEquals((double) onDisk, info.get("databaseSizeInBytes"));

    assertEquals("main", ok("deleteDocument", "main", "d1"));
    // A deleted id reads back as null, like a never-saved one; after deleting d1 and purging d2
    // the count returns to 0.0.
    assertNull(ok("getDocument", "main", "d1"));
    assertEquals("main", ok("purgeDocument", "main", "d2"));
    assertEquals(0.0, ((Map<?, ?>) ok("getDatabaseInformation", "main")).get("documentCount"));

    assertNull(ok("getDocument", "main", "missing"));
    assertEquals("document_not_found", rejected("deleteDocument", "main", "missing"));
    assertEquals("document_not_found", rejected("purgeDocument", "main", "missing"));
  }

  @Test
  public void everyCallOnADatabaseThatIsNotOpenRejects() {
    ok("openDatabase", "main", null);
    ok("closeDatabase", "main");
    List<Object> none = Collections.emptyList();
    // Each row is a method name followed by its arguments; with main closed, every one of them,
    // including listener and replication calls, must reject with database_not_open.
    Object[][] calls = {
        {"saveDocument", "main", "d1", map()}, {"getDocument", "main", "d1"}, {"deleteDocument", "main", "d1"},
        {"purgeDocument", "main", "d1"}, {"getDatabaseInformation", "main"}, {"createIndex", "main", "i", none},
        {"createFullTextIndex", "main", "i", none}, {"query", "main", map("select", "*"), null},
        {"queryN1QL", "main", "SELECT *", null}, {"purgeDocumentsByChannel", "main", none},
        {"purgeDocumentsByType", "main", none}, {"setDatabaseLocale", "main", "de"},
        {"addOnChangeListener", "main"}, {"removeOnChangeListener", "main"},
        {"startReplication", "main", "ws://127.0.0.1:1/db", "r1", null, false}};
    for (Object[] c : calls) {
      assertEquals(c[0].toString(), "database_not_open", rejected((String) c[0], Arrays.copyOfRange(c, 1, c.length)));
    }
  }

  @Test
  public void indexesNeedPropertiesAndFullTextIndexesServeMatch() {
    ok("openDatabase", "main", null);
    ok("saveDocument", "main", "d1", map("title", "Café au lait"));
    ok("saveDocument", "main", "d2", map("title", "Black tea"));
    assertEquals("main", ok("createIndex", "main", "byTitle", Arrays.asList("title")));
    assertEquals("main", ok("createFullTextIndex", "main", "titles", Arrays.asList("title")));
    // An empty property list rejects with empty_index_properties for both index kinds.
    assertEquals("empty_index_properties", rejected("createIndex", "main", "none", Collections.emptyList()));
    assertEquals("empty_index_properties", rejected("createFullTextIndex", "main", "none", Collections.emptyList()));

    // The MATCH left side names the full-text index titles rather than the property; cafe LAIT
    // finds Café au lait, so case and the accent do not matter here.
    Object rows = ok("query", "main", map("select", "_id", "where", Arrays.asList(map("property", "titles"), "MATCH", "cafe LAIT")), null);
    assertEquals(Arrays.asList(map("id", "d1")), rows);
  }

  /**
   * Selects _id under the given where clause, sorted by name, and returns the ids in that order;
   * this sort is case-sensitive, which is why banana comes after Carrot.
   */
  private List<Object> ids(Object where) {
    List<Object> ids = new ArrayList<>();
    Map<String, Object> query = map("select", "_id", "where", where, "orderBy", Arrays.asList(map("property", "name")));
    for (Object row : (List<?>) ok("query", "main", query, null)) ids.add(((Map<?, ?>) row).get("id"));
    return ids;
  }

  private void saveFruit() {
    ok("openDatabase", "main", null);
    // Names mix upper and lower case, only c has a note, and the tags overlap on sweet so ANY and
    // ALL filters give different results.
    ok("saveDocument", "main", "a", map("type", "fruit", "name", "Apple", "price", 3, "tags", Arrays.asList("red", "sweet")));
    ok("saveDocument", "main", "b", map("type", "fruit", "name", "banana", "price", 1, "tags", Arrays.asList("yellow")));
    ok("saveDocument", "main", "c", map("type", "veg", "name", "Carrot", "price", 2, "tags", Arrays.asList("orange", "sweet"), "note", "x"));
  }

  @Test
  public void whereTakesEachOperatorOfTheExpressionBuilder() {
    saveFruit();
    Map<String, Object> t = map("variable", "t");
    Object tags = map("property", "tags");
    // A where clause is a list of left side, operator, right side; ANY and ALL take a variable map
    // with a null placeholder, then IN the array property, then SATISFIES a condition on that
    // variable.
    assertEquals(Arrays.asList("a", "c"), ids(Arrays.asList(Arrays.asList(Arrays.asList(t, "ANY", null), "IN", tags), "SATISFIES", Arrays.asList(t, "=", "sweet"))));
    // ALL tags != red matches b and c; a is excluded because it contains red.
    assertEquals(Arrays.asList("c", "b"), ids(Arrays.asList(Arrays.asList(Arrays.asList(t, "ALL", null), "IN", tags), "SATISFIES", Arrays.asList(t, "!=", "red"))));
    assertEquals(Arrays.asList("a", "c"), ids(Arrays.asList("name", "IN", Arrays.asList("Apple", "Carrot"))));
    assertEquals(Arrays.asList("a"), ids(Arrays.asList("name", "IN", Arrays.asList("Apple", null))));
    assertEquals(Arrays.asList("a"), ids(Arrays.asList("tags", "CONTAINS", "red")));
    assertEquals(Arrays.asList("b"), ids(Arrays.asList("name", "LIKE", "%an%")));
    assertEquals(Arrays.asList("c"), ids(Arrays.asList(map("property", "name", "ignoreCase", true), "LIKE", "c%")));
    assertEquals(Arrays.asList("c"), ids(Arrays.asList("name", "REGEX", "[A-Z].*t")));
    // = null matches the documents lacking note, and != null matches only the one that has it.
    assertEquals(Arrays.asList("a", "b"), ids(Arrays.asList("note", "=", null)));
    assertEquals(Arrays.asList("c"), ids(Arrays.asList("note", "!=", null)));
    assertEquals(Arrays.asList("b"), ids(Arrays.asList(Arrays.asList("type", "=", "fruit"), "AND", Arrays.asList("price", "<", 2))));
    assertEquals(Arrays.asList("a", "c"), ids(Arrays.asList(Arrays.asList("price", ">=", 3), "OR", Arrays.asList("type", "==", "veg"))));
  }

  @Test
  public void queryDescriptionsSelectJoinGroupOrderAndPage() {
    saveFruit();
    ok("saveDocument", "main", "o1", map("type", "order", "item", "Carrot", "qty", 4));
    // selectDistinct collapses the four documents to three type values, ordered DESC.
    Object rows = ok("query", "main", map("selectDistinct", Arrays.asList("type"), "orderBy", Arrays.asList(map("property", "type", "order", "DESC"))), null);
    assertEquals(Arrays.asList(map("type", "veg"), map("type", "order"), map("type", "fruit")), rows);

    // The from alias o and the join name p both stand for documents in main; the INNER join pairs
    // an order's item with a product's name, and as renames the qty column to n.
    rows = ok("query", "main", map("select", Arrays.asList(map("property", "name", "from", "p"), map("property", "qty", "from", "o", "as", "n")),
        "from", "o", "joins", Arrays.asList(map("name", "p", "type", "INNER", "expr", Arrays.asList(map("property", "item", "from", "o"), "=", map("property", "name", "from", "p"))))), null);
    assertEquals(Arrays.asList(map("name", "Carrot", "n", 4.0)), rows);

    // groupBy yields one row per type; the order document has no price, so price > 0 leaves it
    // out.
    rows = ok("query", "main", map("select", "type", "where", Arrays.asList("price", ">", 0), "groupBy", "type"), null);
    assertEquals(Arrays.asList(map("type", "fruit"), map("type", "veg")), rows);

    Map<String, Object> byName = map("select", "name", "where", Arrays.asList("type", "!=", "order"), "orderBy", Arrays.asList(map("property", "name")));
    assertEquals(Arrays.asList(map("name", "Apple"), map("name", "Carrot"), map("name", "banana")), ok("query", "main", byName, null));
    // With ignoreCase the order becomes Apple, banana, Carrot instead of putting banana last.
    byName.put("orderBy", Arrays.asList(map("property", "name", "ignoreCase", true)));
    assertEquals(Arrays.asList(map("name", "Apple"), map("name", "banana"), map("name", "Carrot")), ok("query", "main", byName, null));
    // limit 1 with offset 1 skips Apple and returns only banana from the case-insensitive order.
    byName.put("limit", 1);
    byName.put("offset", 1);
    assertEquals(Arrays.asList(map("name", "banana")), ok("query", "main", byName, null));

    // A description without select, or a where clause of only two entries, rejects with
    // query_builder_error; invalid N1QL rejects with query_error instead.
    assertEquals("query_builder_error", rejected("query", "main", map("where", Arrays.asList("type", "=", "fruit")), null));
    assertEquals("query_builder_error", rejected("query", "main", map("select", "*", "where", Arrays.asList("type", "fruit")), null));
    assertEquals("query_error", rejected("queryN1QL", "main", "SELECT * FROM _", null));
  }

  @Test
  public void queriesReturnAHundredRowsUnlessToldOtherwise() {
    ok("openDatabase", "main", null);
    for (int i = 0; i < 105; i++) ok("saveDocument", "main", "d" + i, map("n", i));
    // Without a limit a query returns 100 of the 105 rows; an explicit limit of 200 returns all of
    // them.
    assertEquals(100, ((List<?>) ok("query", "main", map("select", "n"), null)).size());
    assertEquals(105, ((List<?>) ok("query", "main", map("select", "n", "limit", 200), null)).size());
  }

  @Test
  public void liveQueriesAndChangeListenersEmitUntilStopped() {
    ok("openDatabase", "main", null);
    Map<String, Object> fruit = map("select", "name", "where", Arrays.asList("type", "=", "fruit"));
    // A non-null fourth argument makes the query live under the token tok; it still resolves at
    // once with the current, empty result.
    assertEquals(Collections.emptyList(), ok("query", "main", fruit, "tok"));
    ok("addOnChangeListener", "main");
    ok("saveDocument", "main", "a", map("type", "fruit", "name", "Apple"));

    assertEquals(Arrays.asList(map("databaseName", "main", "subscriptionToken", "tok", "resultSet", Arrays.asList(map("name", "Apple")))),
        eventsNamed("LiveQueryChanged"));
    assertEquals(Arrays.asList(map("databaseName", "main", "changedIds", Arrays.asList("a"))), eventsNamed("DocumentChanged"));

    assertEquals("tok", ok("unsubscribeQuery", "main", "tok"));
    ok("removeOnChangeListener", "main");
    ok("saveDocument", "main", "b", map("type", "fruit", "name", "Banana"));
    // After unsubscribeQuery and removeOnChangeListener the second save adds no events, so each
    // count stays at one.
    assertEquals(1, eventsNamed("LiveQueryChanged").size());
    assertEquals(1, eventsNamed("DocumentChanged").size());
  }

  @Test
  public void purgesRemoveJustTheMatchingDocuments() {
    ok("openDatabase", "main", null);
    // channels is a list of maps each holding a channel name; c has an empty list and d none at
    // all.
    ok("saveDocument", "main", "a", map("type", "x", "channels", Arrays.asList(map("channel", "red"), map("channel", "blue"))));
    ok("saveDocument", "main", "b", map("type", "y", "channels", Arrays.asList(map("channel", "green"))));
    ok("saveDocument", "main", "c", map("type", "x", "channels", Collections.emptyList()));
    ok("saveDocument", "main", "d", map("type", "z"));

    // A document is purged when any of its channels is listed; pink matches nothing, and documents
    // without channels remain.
    assertEquals("main", ok("purgeDocumentsByChannel", "main", Arrays.asList("blue", "pink")));
    assertEquals(Arrays.asList(map("id", "b"), map("id", "c"), map("id", "d")), ok("query", "main", map("select", "_id"), null));
    assertEquals("main", ok("purgeDocumentsByType", "main", Arrays.asList("x", "y")));
    assertEquals(Arrays.asList(map("id", "d")), ok("query", "main", map("select", "_id"), null));
  }

  @Test
  public void theDatabaseLocaleDecidesCaseInsensitiveOrder() {
    ok("openDatabase", "main", null);
    ok("saveDocument", "main", "z", map("name", "zebra"));
    ok("saveDocument", "main", "o", map("name", "Öl"));
    Map<String, Object> query = map("select", "_id", "orderBy", Arrays.asList(map("property", "name", "ignoreCase", true)));
    // Under de, Öl sorts before zebra in the case-insensitive order; under sv the same query puts
    // it after, since Swedish collation places Ö at the end of the alphabet.
    assertEquals("main", ok("setDatabaseLocale", "main", "de"));
    assertEquals(Arrays.asList(map("id", "o"), map("id", "z")), ok("query", "main", query, null));
    ok("setDatabaseLocale", "main", "sv");
    assertEquals(Arrays.asList(map("id", "z"), map("id", "o")), ok("query", "main", query, null));
  }
}
