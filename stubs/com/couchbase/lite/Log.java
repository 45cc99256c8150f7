// Stand-in for Couchbase Lite's Log: only the console logger this app configures.
package com.couchbase.lite;

public final class Log {
  private final ConsoleLogger console = new ConsoleLogger();

  public ConsoleLogger getConsole() { return console; }
}
