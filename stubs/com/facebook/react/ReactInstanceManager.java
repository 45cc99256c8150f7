// Stand-in for React Native's ReactInstanceManager: only the dev support switch this app reads.
package com.facebook.react;

import com.facebook.react.devsupport.interfaces.DevSupportManager;

public class ReactInstanceManager {
  private final DevSupportManager devSupportManager;

  public ReactInstanceManager(boolean devSupportEnabled) {
    // Dev support here only reports the flag passed in.
    this.devSupportManager = () -> devSupportEnabled;
  }

  public DevSupportManager getDevSupportManager() {
    return devSupportManager;
  }
}
