/*
 * Implements FLSliceResult.c_2 by forwarding to two JNI functions that take a native buffer handle
 * and its size. b returns the bytes as a Java array, and a releases the buffer.
 */
package com.couchbase.lite.internal.fleece.impl;

import com.couchbase.lite.internal.fleece.FLSliceResult;

public final class NativeFLSliceResult implements FLSliceResult.c_2 {
    private static native byte[] getBuf(long handle, long size);

    private static native void release(long handle, long byteCount);


    @Override
    public void a(long handle, long size) { release(handle, size); }

    @Override
    public byte[] b(long handle, long size) { return getBuf(handle, size); }
}
