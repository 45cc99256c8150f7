// Stand-in for Branch's React Native module: only the static helpers this app calls, which pass
// on to the Branch stand-in.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;

public class RNBranchModule {
  public static void getAutoInstance(Context context) {
    Branch.getAutoInstance(context);
  }

  public static void initSession(Uri uri, Activity reactActivity) {
    Branch.getAutoInstance(reactActivity).initSession(uri, reactActivity);
  }

  public static void onNewIntent(Intent intent) {
    Branch branch = Branch.getInstance();
    if (branch != null) branch.onNewIntent(intent);
  }
}
