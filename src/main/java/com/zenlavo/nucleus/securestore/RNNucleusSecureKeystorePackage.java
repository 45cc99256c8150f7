/*
 * Gives React Native one native module, a SecureKeystore built with the app's context, when the
 * bridge calls createNativeModules. It supplies no view managers. The list is rebuilt on each
 * call, so every call yields a fresh module instance.
 */
package com.zenlavo.nucleus.securestore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNNucleusSecureKeystorePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
            new SecureKeystore(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
