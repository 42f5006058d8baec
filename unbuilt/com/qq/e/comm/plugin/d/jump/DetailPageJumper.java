/*
 * Starts the SDK's delegate activity in "detailPage" mode for a click. It copies the app id, ad
 * data, position, video playback state, end-card styling and a result receiver from the
 * ClickContext into Intent extras. It returns whether the launch was attempted without error.
 */
package com.qq.e.comm.plugin.d.jump;

import android.content.Context;
import android.content.Intent;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.util.MvPageLoader;
import com.qq.e.comm.plugin.util.marginUnit;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.tg.cfg.VideoResultReceiver;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class DetailPageJumper {
    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Returns false for a null context or clickContext, when k() and its a are both non-null, or
     * when j() is null. Any Throwable while building or starting the Intent is logged and also
     * gives false.
     */
    public static boolean startDetailPage(Context context, ClickContext clickContext) {
        if (context == null || clickContext == null || clickContext.k() != null
                && clickContext.k().a != null || clickContext.j() == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // The target activity class name comes from marginUnit.b() and is resolved against the
            // application context, not the caller's context.
            intent.setClassName(GDTADManager.getInstance().getAppContext(), marginUnit.b());
            // NEW_TASK lets startActivity work when the passed context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appid", GDTADManager.getInstance().getAppStatus().getAPPID());
            intent.putExtra("gdt_activity_delegate_name", "detailPage");
            intent.putExtra("as", clickContext.b().d());
            intent.putExtra("data", clickContext.i().toString());
            intent.putExtra("posId", clickContext.c().c);
            intent.putExtra("adThreadId", clickContext.c().a);
            intent.putExtra("detailPageMuted", clickContext.j().b);
            intent.putExtra("detailPagePlayTime", clickContext.j().f);
            intent.putExtra("detailPageVideoPath", clickContext.j().g);
            intent.putExtra("isEndCardOpening", clickContext.j().h);
            intent.putExtra("endCardBtnColor", clickContext.j().i);
            intent.putExtra("endCardBtnRadius", clickContext.j().j);
            // The auto_download flag is computed by MvPageLoader.a from the ad data and b().f().
            intent.putExtra("auto_download", MvPageLoader.a(clickContext.i(),
                    clickContext.b().f()));

            // Puts null when j().k is unset. Otherwise the result of get() is cast to
            // VideoResultReceiver.
            intent.putExtra("key_result_receiver", clickContext.j().k != null ? (VideoResultReceiver) clickContext.j().k.get() : null);
            context.startActivity(intent);
            GDTLogger.d("handleJump video ceiling");
            return true;
        } catch (Throwable throwable) {
            GDTLogger.e("handleJump error :", throwable);
            return false;
        }
    }
}
