/*
 * Implements the provider with empty method bodies, so callers can keep making the same calls
 * while no Branch SDK code runs and nothing changes.
 */
package com.taldavel.branchio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DisabledBranchIO implements BranchIOProvider {
    @Override
    public void getAutoInstance(final Context context) {
    }

    @Override
    public void enableLogging() {
    }

    @Override
    public void initSession(final Uri unused, final Activity reactActivity) {
    }

    @Override
    public void onNewIntent(final Intent unused) {
    }
}
