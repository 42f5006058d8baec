package com.zaltatro.android.kuqun;

/**
 * Posted on the EventBus when the group-listening (kuqun) entry may be offered: pages that come
 * from a search banner decide then whether to show the kuqun banner.
 */
public class KuqunEvent {
}
