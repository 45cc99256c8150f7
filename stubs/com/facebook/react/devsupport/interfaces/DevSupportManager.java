// Stand-in for React Native's DevSupportManager: only whether developer support is on.
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {
  boolean getDevSupportEnabled();
}
