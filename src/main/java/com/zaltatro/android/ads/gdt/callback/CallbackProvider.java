/*
 * Contract for an action that carries the callback bean used to route its reply.
 */
package com.zaltatro.android.ads.gdt.callback;

import com.zaltatro.android.ads.gdt.bean.CallbackBean1;

public interface CallbackProvider {
    CallbackBean1 getCallbackBean();
}
