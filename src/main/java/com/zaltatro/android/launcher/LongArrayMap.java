package com.zaltatro.android.launcher;

import android.util.LongSparseArray;

/** A map from long keys (layout ids) to values. */
public class LongArrayMap<E> extends LongSparseArray<E> {
}
