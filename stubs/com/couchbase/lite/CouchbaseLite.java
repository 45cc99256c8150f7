// Stand-in for Couchbase Lite's CouchbaseLite: init keeps the context whose files folder is the
// default database directory.
package com.couchbase.lite;

import android.content.Context;

public final class CouchbaseLite {
  private static Context context;

  private CouchbaseLite() {}

  public static void init(Context ctx) {
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
  }

  static String defaultDirectory() {
    if (context == null) throw new IllegalStateException("CouchbaseLite.init has not been called");
    return context.getFilesDir().getAbsolutePath();
  }
}
