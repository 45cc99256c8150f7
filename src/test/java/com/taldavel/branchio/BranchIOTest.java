/*
 * Checks that BranchIO passes each provider call on to the Branch singleton and that
 * DisabledBranchIO reaches none of it. Both tests drive the same call sequence and then read
 * Branch's static state.
 */
package com.taldavel.branchio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BranchIOTest {
  private final Uri link = Uri.parse("https://links.example.test/a1");
  private final Intent intent = new Intent(Intent.ACTION_VIEW, link);

  @Before
  public void setUp() {
    // Clears the static instance so one test's state cannot leak into the other; the disabled case
    // relies on getInstance being null afterwards.
    Branch.clearInstance();
  }

  private void callAll(BranchIOProvider provider) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    provider.getAutoInstance(activity);
    provider.enableLogging();
    provider.initSession(link, activity);
    provider.onNewIntent(intent);
  }

  @Test
  public void branchIOForwardsEveryCallToBranch() {
    callAll(new BranchIO());
    Branch branch = Branch.getInstance();
    assertTrue(Branch.isLoggingEnabled());
    // assertSame proves the very Uri and Intent objects were handed through, not equal copies.
    assertSame(link, branch.getSessionUri());
    assertSame(intent, branch.getLatestIntent());
  }

  @Test
  public void disabledBranchIOReachesNothing() {
    callAll(new DisabledBranchIO());
    assertNull(Branch.getInstance());
    assertFalse(Branch.isLoggingEnabled());
  }
}
