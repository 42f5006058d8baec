package com.zaltatro.android.kuqun.follow;

public class MiniChildBean2 {
}
