/*
 * Subclass of MiniAppStackActivity with no body of its own, tagged FragmentId 430623612.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import com.zaltatro.common.base.FragmentId;

@FragmentId(value = 430623612)
public class MiniAppStackActivity2 extends MiniAppStackActivity {
}
