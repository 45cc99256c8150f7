/*
 * Registers a single native module, an RNCouchDatabase built with isTest set to false, and no view
 * managers.
 */
package com.zenlavo.reactnative.couchbase;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CouchPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The false flag is passed through to the ReplicationManager that the module constructs.
        return Arrays.<NativeModule>asList(new RNCouchDatabase(reactContext, false));
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
