/*
 * Runs startReplication, getReplicationInformation and stopReplication against a local
 * MockWebServer acting as the sync endpoint, and checks the ReplicationChanged and
 * ReplicationError events that follow. setUp starts the server, builds a ws URL to it, starts a
 * host with CouchPackage, records each event with its payload converted to a map, and opens the
 * database main. Each test enqueues the server's responses before starting a replicator with id
 * pull, then polls the event list until the expected events arrive.
 */
package com.zenlavo.reactnative.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.runtime.ReactHostImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplicationTest {
  private final MockWebServer server = new MockWebServer();
  private final List<Object[]> events = new CopyOnWriteArrayList<>();
  private JavaScriptSide js;
  /**
   * Not final because one test swaps in an http URL and expects start to reject it.
   */
  private String url;

  @Before
  public void setUp() throws Exception {
    server.start();
    url = "ws://127.0.0.1:" + server.getPort() + "/main";
    ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(),
        Collections.singletonList(new CouchPackage()));
    host.start();
    js = host.getCurrentReactContext().getJavaScriptSide();
    js.addListener(null, (name, data) -> events.add(new Object[] {name, ((ReadableMap) data).toHashMap()}));
    RNCouchDatabaseTest.call(js, "openDatabase", "main", null);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private static MockResponse socket() {
    // The server accepts the WebSocket upgrade and, when the client begins closing, replies with
    // the normal close code 1000 so the close handshake completes.
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
      }
    });
  }

  private List<Map<?, ?>> eventsNamed(String name) {
    List<Map<?, ?>> found = new ArrayList<>();
    for (Object[] event : events) if (event[0].equals(name)) found.add((Map<?, ?>) event[1]);
    return found;
  }

  private List<Object> levels() {
    List<Object> levels = new ArrayList<>();
    for (Map<?, ?> event : eventsNamed("ReplicationChanged")) levels.add(event.get("activityLevel"));
    return levels;
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls every 20 ms up to 250 times, about five seconds, then asserts once more so a condition
    // that never came true fails the test.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
    assertTrue(condition.getAsBoolean());
  }

  private PromiseImpl start(Map<String, Object> options) {
    // Arguments are the database, the URL, the replicator id pull, the options and false.
    return RNCouchDatabaseTest.call(js, "startReplication", "main", url, "pull", options, false);
  }

  @Test
  public void replicationStartsReportsAndStops() throws Exception {
    server.enqueue(socket());
    Map<?, ?> started = ((ReadableMap) start(null).getValue()).toHashMap();
    assertEquals("pull", started.get("replicatorId"));
    assertEquals("PULL", started.get("type"));
    // With null options the replicator is a continuous PULL.
    assertEquals(true, started.get("isContinuous"));
    await(() -> levels().contains("IDLE"));
    // A working connection reports exactly CONNECTING, BUSY, IDLE in that order; stopping later
    // adds STOPPED as the fourth level.
    assertEquals(List.of("CONNECTING", "BUSY", "IDLE"), levels());
    assertEquals("main", eventsNamed("ReplicationChanged").get(2).get("databaseName"));

    List<Object> info = ((ReadableArray) RNCouchDatabaseTest.call(js, "getReplicationInformation", "main").getValue()).toArrayList();
    assertEquals("IDLE", ((Map<?, ?>) ((Map<?, ?>) info.get(0)).get("status")).get("activityLevel"));
    // stopReplication resolves with the ids of the replicators it stopped.
    assertEquals(List.of("pull"), ((ReadableArray) RNCouchDatabaseTest.call(js, "stopReplication", "main").getValue()).toArrayList());
    assertEquals("STOPPED", levels().get(3));
  }

  @Test
  public void optionsShapeTheReplicatorAndBadOnesReject() {
    server.enqueue(socket());
    Map<String, Object> options = Map.of("isContinuous", false, "type", "PUSH_AND_PULL", "channels", List.of("a"), "session", "s1");
    Map<?, ?> started = ((ReadableMap) start(options).getValue()).toHashMap();
    assertEquals("PUSH_AND_PULL", started.get("type"));
    assertEquals(false, started.get("isContinuous"));
    assertEquals(List.of("a"), started.get("channels"));

    server.enqueue(socket());
    // Null options and a null last argument still start, returning replicatorId pull.
    assertEquals("pull", ((ReadableMap) RNCouchDatabaseTest.call(js, "startReplication", "main", url, "pull", null, null).getValue()).getString("replicatorId"));

    // A lowercase type value rejects, while the uppercase PUSH_AND_PULL above is accepted.
    assertTrue(start(Map.of("type", "pull")).isRejected());
    url = "http://127.0.0.1:1/main";
    assertTrue(start(null).isRejected());
  }

  @Test
  public void anHttpRefusalIsSentAsReplicationError() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(401));
    start(null);
    await(() -> eventsNamed("ReplicationError").size() == 1);
    Map<?, ?> error = eventsNamed("ReplicationError").get(0);
    // The HTTP 401 arrives in the event as code 10401, a double after the bridge.
    assertEquals(10401.0, error.get("code"));
    assertEquals("main", error.get("databaseName"));
    assertEquals("pull", error.get("replicatorId"));
  }

  @Test
  public void droppedConnectionsAreRetriedThenTheDatabaseIsGivenUp() throws Exception {
    // Nine responses each drop the connection at once; only seven CONNECTING reports appear before
    // STOPPED, and no ReplicationError is sent.
    for (int i = 0; i < 9; i++) server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    start(null);
    await(() -> levels().contains("STOPPED"));
    // Waits a further half second so any late event still shows up in the assertions below.
    Thread.sleep(500);
    assertEquals(Collections.emptyList(), eventsNamed("ReplicationError"));
    assertEquals(7, Collections.frequency(levels(), "CONNECTING"));
    assertEquals("STOPPED", levels().get(levels().size() - 1));
  }
}
