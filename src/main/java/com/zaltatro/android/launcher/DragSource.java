package com.zaltatro.android.launcher;

/** A view that shortcuts are dragged out of. */
public interface DragSource {
}
