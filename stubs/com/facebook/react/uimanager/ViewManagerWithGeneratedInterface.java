// Stand-in for React Native's ViewManagerWithGeneratedInterface: marks a view manager interface
// generated from a component spec.
package com.facebook.react.uimanager;

public interface ViewManagerWithGeneratedInterface {}
