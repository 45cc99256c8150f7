/*
 * Supplies the React packages: the Expo modules package, the Couchbase package and the secure
 * keystore package. Each getPackages call builds a fresh ArrayList, so a caller can append its own
 * package without affecting later calls.
 */
package com.facebook.react;

import android.app.Application;

import com.zenlavo.nucleus.securestore.RNNucleusSecureKeystorePackage;
import com.zenlavo.reactnative.couchbase.CouchPackage;

import java.util.ArrayList;
import java.util.Arrays;

import expo.modules.ExpoModulesPackage;

/**
 * The app's React packages; the application adds its own MainPackage to this list.
 */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new ExpoModulesPackage(),
      new CouchPackage(),
      new RNNucleusSecureKeystorePackage()
    ));
  }
}
