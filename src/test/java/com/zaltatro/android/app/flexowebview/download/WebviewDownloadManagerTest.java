package com.zaltatro.android.app.flexowebview.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.common.broadcast.BroadcastHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages' app downloads, and the promoted game's download kept until the game is installed. */
@RunWith(RobolectricTestRunner.class)
public class WebviewDownloadManagerTest {

    @Test
    public void onlyInstallingThePromotedGameClearsItsDownload() throws Exception {
        AppLaunch.start();
        String game = "{\"type\":\"game\",\"appName\":\"Game\",\"pkgName\":\"com.example.game\",\"link\":\"http://127.0.0.1/game.apk\"}";
        GameDownloadCache.getInstance().saveDownloadJson(game);
        WebviewDownloadManager.getInstance();

        BroadcastHelper.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(game, GameDownloadCache.getInstance().getDownloadJson());

        BroadcastHelper.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", GameDownloadCache.getInstance().getDownloadJson());
    }
}
