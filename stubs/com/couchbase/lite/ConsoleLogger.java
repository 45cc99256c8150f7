// Stand-in for Couchbase Lite's ConsoleLogger: keeps the domains and level it is given.
package com.couchbase.lite;

import java.util.EnumSet;

public class ConsoleLogger {
  private EnumSet<LogDomain> domains = LogDomain.ALL_DOMAINS;
  private LogLevel level = LogLevel.WARNING;

  public void setDomains(EnumSet<LogDomain> domains) { this.domains = domains; }

  /**
   * Both values are only stored and nothing is ever logged, whereas Couchbase Lite's console
   * logger writes messages to the system log.
   */
  public void setLevel(LogLevel level) { this.level = level; }
}
