/*
 * Hands the caller's callback to f_2.a, obtained from the application context, together with g_2's
 * ANDROIDZEGO constant.
 */
package com.zaltatro.android.zego;

import com.zaltatro.common.app.KGCommonApplication;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class ZegoPluginRegistrar
{
  public static void register(h.a_2 callback)
  {
    f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDZEGO, callback);
  }
}
