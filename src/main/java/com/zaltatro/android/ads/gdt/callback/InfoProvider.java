/*
 * Contract for an action that exposes the ad app Info it acts on.
 */
package com.zaltatro.android.ads.gdt.callback;

import com.zaltatro.android.ads.gdt.bean.Info;

public interface InfoProvider {

    Info getInfo();
}
