// Stand-in for React Native's PromiseImpl: a promise that settles once and keeps what it was given,
// so the JavaScript side (and tests) can read the outcome.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * Keeps the outcome for reading instead of calling resolve and reject callbacks, as React Native's
 * PromiseImpl does.
 */
public class PromiseImpl implements Promise {
  public static final String DEFAULT_ERROR = "EUNSPECIFIED";

  private boolean settled;
  private boolean rejected;
  private Object value;
  private String code;
  private String message;
  private Throwable throwable;

  @Override
  public void resolve(@Nullable Object value) {
    if (settled) return;
    settled = true;
    this.value = value;
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable == null ? null : throwable.getMessage(), throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    reject(DEFAULT_ERROR, throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    if (settled) return;
    settled = true;
    rejected = true;
    this.code = code == null ? DEFAULT_ERROR : code;
    // A null message stays null here; React Native's PromiseImpl reports a default message
    // instead.
    this.message = message;
    this.throwable = throwable;
  }

  public boolean isSettled() { return settled; }
  public boolean isRejected() { return rejected; }
  public Object getValue() { return value; }
  public String getCode() { return code; }
  public String getMessage() { return message; }
  public Throwable getThrowable() { return throwable; }

  @Override
  public String toString() {
    if (!settled) return "Promise(pending)";
    return rejected ? "Promise(rejected " + code + ": " + message + ")" : "Promise(resolved " + value + ")";
  }
}
