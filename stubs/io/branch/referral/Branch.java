// Stand-in for Branch's Android SDK (an attribution service that is not here): only the members
// this app calls. It keeps the app's instance, the logging switch and the session it was given.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import androidx.annotation.Nullable;

public class Branch {
  private static final String TAG = "BranchSDK";
  private static Branch instance;
  private static boolean loggingEnabled;

  private final Context context;
  @Nullable private Uri sessionUri;
  @Nullable private Activity sessionActivity;
  @Nullable private Intent latestIntent;

  private Branch(Context context) {
    this.context = context;
  }

  /**
   * Keeps only the application context; Branch's SDK also reads the app's Branch key from the
   * manifest.
   */
  public static synchronized Branch getAutoInstance(Context context) {
    if (instance == null) instance = new Branch(context.getApplicationContext());
    return instance;
  }

  @Nullable
  public static synchronized Branch getInstance() {
    return instance;
  }

  /** Forgets the app's instance and the logging switch, as a new process would. */
  public static synchronized void clearInstance() {
    instance = null;
    loggingEnabled = false;
  }

  public static void enableLogging() {
    loggingEnabled = true;
  }

  public static boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  /**
   * Only records its arguments; Branch's SDK starts a session with Branch's service.
   */
  public void initSession(@Nullable Uri data, Activity activity) {
    sessionUri = data;
    sessionActivity = activity;
    if (loggingEnabled) Log.d(TAG, "session started with " + data);
  }

  public void onNewIntent(Intent intent) {
    latestIntent = intent;
    if (loggingEnabled) Log.d(TAG, "new intent " + intent);
  }

  @Nullable public Uri getSessionUri() { return sessionUri; }
  @Nullable public Activity getSessionActivity() { return sessionActivity; }
  @Nullable public Intent getLatestIntent() { return latestIntent; }
}
