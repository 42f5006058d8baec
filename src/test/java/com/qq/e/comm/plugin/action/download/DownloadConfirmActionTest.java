package com.qq.e.comm.plugin.action.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.action.jump.JumpNextAction;
import com.qq.e.comm.plugin.apk.MvPreferences;
import com.qq.e.comm.plugin.apk.state.ItemInfo;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.click.WeakViewHolder;
import com.qq.e.comm.plugin.click.action.ActionRunner;
import com.qq.e.comm.plugin.ssp.AdItem;
import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadConfirmActionTest {

    /** The click holds its view weakly, as the ad's own view would be held by the page. */
    private View adView;

    @Test
    public void confirmedDownloadFetchesClickDataAndQueuesTheTask() throws Exception {
        AtomicInteger clickFetches = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/click", exchange -> {
            clickFetches.incrementAndGet();
            byte[] body = "{\"ret\":0,\"data\":{\"clickid\":\"c-9\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService clicks = Executors.newSingleThreadExecutor();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GDTADManager.getInstance().initWith(activity, "1101");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String apk = base + "/tune.apk";
            adView = new View(activity);
            JSONObject ad = new JSONObject().put("cl", "click-info").put("apk_url", apk)
                    .put("rl", base + "/click").put("app_name", "Tune").put("pkg_name", "com.example.tune");
            AdItem item = new AdItem("posA", ad);
            ClickContext context = new ClickContext.ClickContextBuilder().setAdItem(item)
                    .setClickData(new ClickContext.ClickData(item.getClickInfo(), item.getDownloadUrl(), item.getPlacementId()))
                    .setViewHolder(new WeakViewHolder<View>(new WeakReference<View>(adView)))
                    .setConfirmTimeout(1).setMode(ClickContext.ClickMode.ONLY_DOWNLOAD_START).build();
            DownloadConfirmAction confirm = new DownloadConfirmAction(context);
            ActionRunner runner = new ActionRunner(Arrays.<ClickHandler>asList(new JumpNextAction(context), confirm), 0, context);

            Future<com.qq.e.comm.plugin.click.ItemInfo> result = clicks.submit(() -> runner.execute(context));
            // the user confirms the download in the dialog shown on the main thread
            AlertDialog dialog = null;
            for (int i = 0; i < 1500 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                if (dialog == null) Thread.sleep(10);
            }
            assertNotNull(dialog);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1500 && !result.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            com.qq.e.comm.plugin.click.ItemInfo outcome = result.get(5, TimeUnit.SECONDS);
            assertSame(confirm, outcome.getHandler());
            assertEquals(ClickHandler.JumpType.JUMP_C2S, outcome.getResult());
            assertEquals(1, clickFetches.get());
            assertTrue(ItemInfo.isActive(MvPreferences.getInstance().getStatus(apk)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("开始下载Tune", ShadowToast.getTextOfLatestToast());
        } finally {
            clicks.shutdownNow();
            server.stop(0);
        }
    }
}
