// Stand-in for React Native's ActivityEventListener: only the new-intent event this app uses.
package com.facebook.react.bridge;

import android.content.Intent;

/**
 * Lacks onActivityResult, which React Native's listener also declares.
 */
public interface ActivityEventListener {
  void onNewIntent(Intent intent);
}
