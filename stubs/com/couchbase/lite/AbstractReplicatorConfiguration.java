// Stand-in for Couchbase Lite's AbstractReplicatorConfiguration: only the members this app calls.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

public abstract class AbstractReplicatorConfiguration {
  public enum ReplicatorType { PUSH_AND_PULL, PUSH, PULL }

  private final Database database;
  private final Endpoint target;
  private ReplicatorType replicatorType = ReplicatorType.PUSH_AND_PULL;
  private boolean continuous;
  private List<String> channels;
  private Map<String, String> headers;
  private Authenticator authenticator;

  AbstractReplicatorConfiguration(Database database, Endpoint target) {
    this.database = database;
    this.target = target;
  }

  public Database getDatabase() { return database; }

  public Endpoint getTarget() { return target; }

  public ReplicatorType getReplicatorType() { return replicatorType; }

  public void setReplicatorType(ReplicatorType replicatorType) { this.replicatorType = replicatorType; }

  public boolean isContinuous() { return continuous; }

  public void setContinuous(boolean continuous) { this.continuous = continuous; }

  public List<String> getChannels() { return channels; }

  public void setChannels(List<String> channels) { this.channels = channels; }

  /**
   * No setter exists here, so this is always null, whereas Couchbase Lite's configuration lets the
   * app set extra request headers.
   */
  public Map<String, String> getHeaders() { return headers; }

  public Authenticator getAuthenticator() { return authenticator; }

  public void setAuthenticator(Authenticator authenticator) { this.authenticator = authenticator; }
}
