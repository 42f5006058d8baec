package com.zaltatro.android.audiobook.widget;

public class LimitRecyclerView {
}
