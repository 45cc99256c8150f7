// Stand-in for Couchbase Lite's LogLevel.
package com.couchbase.lite;

public enum LogLevel { DEBUG, VERBOSE, INFO, WARNING, ERROR, NONE }
