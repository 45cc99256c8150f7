// Stand-in for Couchbase Lite's Replicator, the client of a sync server: a plain stand-in that
// opens a WebSocket to the endpoint and moves through the activity levels (CONNECTING, BUSY, then
// IDLE when continuous or STOPPED when not). It replicates no documents. An HTTP refusal stops it
// with error 10000 + status; a closed or failed connection reports 10000 + close code (111 when
// refused) and, when continuous, goes OFFLINE and connects again after RETRY_DELAY_MS.
package com.couchbase.lite;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Replicator extends AbstractReplicator {
  static final long RETRY_DELAY_MS = 200;
  private static final OkHttpClient CLIENT = new OkHttpClient();
  private static final ScheduledExecutorService RETRIES = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "replicator-retry");
    thread.setDaemon(true);
    return thread;
  });

  private final ReplicatorConfiguration config;
  private final List<ListenerToken> listeners = new CopyOnWriteArrayList<>();
  private volatile Status status = new Status(ActivityLevel.STOPPED, new Progress(0, 0), null);
  private int session;
  private WebSocket socket;
  private ScheduledFuture<?> retry;

  public Replicator(ReplicatorConfiguration config) {
    this.config = config;
  }

  public ReplicatorConfiguration getConfig() { return config; }

  public Status getStatus() { return status; }

  public ListenerToken addChangeListener(ReplicatorChangeListener listener) {
    ListenerToken token = new ListenerToken(listener);
    listeners.add(token);
    return token;
  }

  public void removeChangeListener(ListenerToken token) {
    listeners.remove(token);
  }

  /** Nothing is replicated here, so there is no checkpoint to reset. */
  public void resetCheckpoint() {}

  public void start() {
    connect(newSession());
  }

  public void stop() {
    synchronized (this) {
      if (status.getActivityLevel() == ActivityLevel.STOPPED) return;
      newSession();
    }
    post(ActivityLevel.STOPPED, null);
  }

  private synchronized int newSession() {
    session++;
    if (retry != null) retry.cancel(false);
    if (socket != null) socket.close(1000, null);
    socket = null;
    return session;
  }

  private synchronized boolean current(int id) {
    return id == session;
  }

  private void connect(int id) {
    post(ActivityLevel.CONNECTING, null);
    // The socket connects to the URL as given and nothing is ever sent on it, while Couchbase Lite
    // adds the _blipsync path and runs its sync protocol over the socket.
    Request.Builder request = new Request.Builder().url(((URLEndpoint) config.getTarget()).getURL().toString());
    if (config.getAuthenticator() instanceof SessionAuthenticator) {
      request.header("Cookie", "SyncGatewaySession=" + ((SessionAuthenticator) config.getAuthenticator()).sessionID);
    }
    WebSocket webSocket = CLIENT.newWebSocket(request.build(), new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        if (!current(id)) return;
        post(ActivityLevel.BUSY, null);
        if (config.isContinuous()) {
          post(ActivityLevel.IDLE, null);
        } else {
          newSession();
          post(ActivityLevel.STOPPED, null);
        }
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
        if (code == 1000) {
          if (!current(id)) return;
          newSession();
          post(ActivityLevel.STOPPED, null);
        } else {
          failed(id, new CouchbaseLiteException(reason, CouchbaseLiteException.DOMAIN, 10000 + code));
        }
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (response != null) {
          failed(id, new CouchbaseLiteException("HTTP " + response.code(), CouchbaseLiteException.DOMAIN, 10000 + response.code()));
        } else if (t instanceof ConnectException) {
          failed(id, new CouchbaseLiteException(t.getMessage(), t, "POSIX", 111, null));
        } else {
          failed(id, new CouchbaseLiteException(String.valueOf(t.getMessage()), t, CouchbaseLiteException.DOMAIN, 11006, null));
        }
      }
    });
    synchronized (this) {
      if (current(id)) socket = webSocket; else webSocket.cancel();
    }
  }

  private void failed(int id, CouchbaseLiteException error) {
    boolean httpError = error.getCode() >= 10000 && error.getCode() < 11000;
    synchronized (this) {
      if (!current(id)) return;
      if (config.isContinuous() && !httpError) {
        retry = RETRIES.schedule(() -> {
          if (current(id)) connect(id);
        }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
      } else {
        newSession();
      }
    }
    post(config.isContinuous() && !httpError ? ActivityLevel.OFFLINE : ActivityLevel.STOPPED, error);
  }

  private void post(ActivityLevel level, CouchbaseLiteException error) {
    // Progress is copied over unchanged, so it stays at 0 of 0, while Couchbase Lite's replicator
    // counts completed and total changes.
    status = new Status(level, status.getProgress(), error);
    ReplicatorChange change = new ReplicatorChange(this, status);
    for (ListenerToken token : listeners) ((ReplicatorChangeListener) token.listener).changed(change);
  }
}
