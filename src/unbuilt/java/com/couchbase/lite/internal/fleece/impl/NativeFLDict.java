/*
 * Forwards the h_2.a_2 interface to static JNI functions that work on dictionary handles held as
 * long values. They cover counting, lookup by a key given as bytes, freeing, and iteration: init
 * yields an iterator handle, next advances it, and getKey and getValue read the current entry.
 */
package com.couchbase.lite.internal.fleece.impl;

import com.couchbase.lite.internal.fleece.h_2;

public final class NativeFLDict implements h_2.a_2 {
    private static native long count(long dict);

    private static native void free(long dict);

    private static native long get(long dict, byte[] keyString);

    @SuppressWarnings("unused")
    private static native long getCount(long iterator);

    private static native String getKey(long iterator);

    private static native long getValue(long iterator);

    private static native long init(long dict);

    private static native boolean next(long iterator);


    @Override
    public void a(long dict) { free(dict); }

    @Override
    public long e(long dict) { return count(dict); }

    /**
     * The key arrives already encoded as bytes, so the choice of string encoding rests with the
     * caller.
     */
    @Override
    public long g(long dict, byte[] s) { return get(dict, s); }

    @Override
    public long d(long dict) { return init(dict); }

    @Override
    public boolean b(long iterator) { return next(iterator); }

    @Override
    public String f(long iterator) { return getKey(iterator); }

    @Override
    public long c(long iterator) { return getValue(iterator); }
}
