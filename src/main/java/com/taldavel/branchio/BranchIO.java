/*
 * Implements the provider by forwarding each call unchanged to static methods of the Branch SDK
 * and its React Native module, keeping no state of its own.
 */
package com.taldavel.branchio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.rnbranch.RNBranchModule;

/**
 * Branch Helper Api Wrapper.
 */
public class BranchIO implements BranchIOProvider {

    @Override
    public void getAutoInstance(final Context context) {
        RNBranchModule.getAutoInstance(context);
    }

    @Override
    public void enableLogging() {
        Branch.enableLogging();
    }

    @Override
    public void initSession(final Uri data, final Activity reactActivity) {
        // Both arguments are passed through as given, with no null check at this level.
        RNBranchModule.initSession(data, reactActivity);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        RNBranchModule.onNewIntent(intent);
    }
}
