/*
 * Drives the RNNucleusSecureKeystore native module through the React bridge to check set, get and
 * remove against a keystore provider installed for the test. setUp installs that provider before
 * starting the host, then keeps the JavaScript side. call invokes a method by name and requires
 * the promise to be settled when callNativeModule returns, so every module call is expected to
 * finish synchronously.
 */
package com.zenlavo.nucleus.securestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.runtime.ReactHostImpl;

import devicekeystore.AndroidKeyStoreProvider;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureKeystoreTest {
  private JavaScriptSide js;

  @Before
  public void setUp() {
    AndroidKeyStoreProvider.install();
    ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(),
        Collections.singletonList(new RNNucleusSecureKeystorePackage()));
    host.start();
    js = host.getCurrentReactContext().getJavaScriptSide();
  }

  private PromiseImpl call(String method, Object... args) {
    PromiseImpl promise = js.callNativeModule("RNNucleusSecureKeystore", method, args);
    assertTrue(promise.toString(), promise.isSettled());
    return promise;
  }

  @Test
  public void setThenGetGivesEachKeyItsValue() {
    assertEquals("s3cret", call("set", "token", "s3cret").getValue());
    // A value with non-ASCII letters and a currency sign checks that text survives storing and
    // reading unchanged; set resolves with the stored value.
    assertEquals("zwölf €", call("set", "pin", "zwölf €").getValue());

    assertEquals("s3cret", call("get", "token").getValue());
    assertEquals("zwölf €", call("get", "pin").getValue());
  }

  @Test
  public void removeDeletesTheValueAndMissingKeysAreNullOrRejected() throws Exception {
    call("set", "token", "s3cret");
    // remove resolves with the key it removed.
    assertEquals("token", call("remove", "token").getValue());
    PromiseImpl afterRemove = call("get", "token");
    assertFalse(afterRemove.isRejected());
    assertNull(afterRemove.getValue());

    PromiseImpl neverSet = call("get", "never-set");
    assertFalse(neverSet.isRejected());
    assertNull(neverSet.getValue());

    PromiseImpl unknown = call("remove", "unknown");
    assertTrue(unknown.isRejected());
    assertTrue(unknown.getThrowable() instanceof SecureKeystoreException);
    // The error code is read by reflection from the private field named code, so renaming that
    // field breaks this test.
    Field code = SecureKeystoreException.class.getDeclaredField("code");
    code.setAccessible(true);
    assertEquals(SecureKeystoreError.KeyDoesNotExist, code.get(unknown.getThrowable()));
  }
}
