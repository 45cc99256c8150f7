/*
 * Forwards the a_2.a_3 interface methods directly to static JNI functions that take array handles
 * as long values. They cover lookup by index, counting, iteration over an iterator handle that
 * init returns and next advances, and freeing a handle. No state is held in Java.
 */
package com.couchbase.lite.internal.fleece.impl;

import com.couchbase.lite.internal.fleece.a_2;

public final class NativeFLArray implements a_2.a_3 {
    private static native void free(long array);

    private static native long get(long array, long index);

    private static native long count(long array);

    private static native long init(long dict);

    private static native boolean next(long iterator);

    private static native long getValue(long iterator);

    private static native long getValueAt(long array, int index);


    @Override
    public long g(long a, long index) { return get(a, index); }

    @Override
    public long e(long a) { return count(a); }

    @Override
    public long f(long a, int pos) { return getValueAt(a, pos); }

    @Override
    public long d(long a) { return init(a); }

    @Override
    public boolean b(long iterator) { return next(iterator); }

    @Override
    public long c(long iterator) { return getValue(iterator); }

    @Override
    public void a(long val) { free(val); }
}
