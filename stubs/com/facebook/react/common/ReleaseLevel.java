// Stand-in for React Native's ReleaseLevel: only the level this app sets.
package com.facebook.react.common;

/**
 * Only STABLE here; React Native also defines EXPERIMENTAL and CANARY.
 */
public enum ReleaseLevel {
  STABLE
}
