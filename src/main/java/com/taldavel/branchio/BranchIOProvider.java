/*
 * Declares four Branch operations behind one interface, so callers can be handed either the
 * SDK-forwarding implementation or the empty one.
 */
package com.taldavel.branchio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.annotation.Nonnull;

public interface BranchIOProvider {
    void getAutoInstance(Context context);
    void enableLogging();
    void initSession(final Uri data, final Activity reactActivity);
    void onNewIntent(@Nonnull final Intent intent);
}
