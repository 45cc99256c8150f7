// Stand-in for Couchbase Lite's ReplicatorConfiguration.
package com.couchbase.lite;

public class ReplicatorConfiguration extends AbstractReplicatorConfiguration {
  public ReplicatorConfiguration(Database database, Endpoint target) {
    super(database, target);
  }
}
