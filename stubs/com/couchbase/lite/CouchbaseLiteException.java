// Stand-in for Couchbase Lite's CouchbaseLiteException: only the members this app calls.
package com.couchbase.lite;

import java.util.Map;

public class CouchbaseLiteException extends Exception {
  static final String DOMAIN = "CouchbaseLite";
  static final int NOT_FOUND = 7;
  static final int IO_ERROR = 12;
  static final int UNSUPPORTED = 19;
  static final int NOT_A_DATABASE_FILE = 20;
  static final int INVALID_QUERY = 23;
  static final int MISSING_INDEX = 24;

  private final String domain;
  private final int code;
  private final Map<String, Object> info;

  public CouchbaseLiteException(String message, String domain, int code) {
    this(message, null, domain, code, null);
  }

  public CouchbaseLiteException(String message, Throwable cause, String domain, int code, Map<String, Object> info) {
    super(message, cause);
    this.domain = domain;
    this.code = code;
    this.info = info;
  }

  public int getCode() { return code; }

  public String getDomain() { return domain; }

  public Map<String, Object> getInfo() { return info; }
}
