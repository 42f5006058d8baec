package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.FlutterConstants;
import com.zaltatro.android.app.remixflutter.channel.proto.Share;
import com.zaltatro.android.app.remixflutter.view.ShareDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dart's share and sign-in calls reach the system share sheet, the share card and the sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class PageShareTest {
    @Test
    public void shareOpensTheShareSheetAndSignInItsPage() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> song = new HashMap<>();
        song.put("musicName", "Blue Hour");
        song.put("singerName", "Mira");
        song.put("mixId", "555");
        Map<String, Object> args = new HashMap<>();
        args.put("type", 2);
        args.put("songInfo", song);
        DartSide.call("share", args);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The song goes to the system's share sheet (no share SDK is had), with its page's link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("mixsongid=555"));

        // The more sheet of a song in the recently played list shares it the same way.
        song.put("recentlyPlayId", "12");
        Map<String, Object> more = new HashMap<>();
        more.put("songInfo", song);
        more.put("source", "recently");
        DartSide.call("showMusicMoreSheet", more);
        shadowOf(Looper.getMainLooper()).idle();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("mixsongid=555"));

        // The sign-in page opens over the tabs.

        DartSide.call("openLoginPage", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        FlutterContainerFragment signIn = (FlutterContainerFragment) FragmentLauncher.getTopFragment();
        assertEquals(FlutterConstants.TabIdentifiers.LOGIN, signIn.getArguments().getString(FlutterContainerFragment.urlArgKey));
    }

    @Test
    public void aSharedSongIsSharedWithItsSingerAndName() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> song = new HashMap<>();
        song.put("musicName", "Blue Hour");
        song.put("singerName", "Mira");
        song.put("mixId", "555");
        Map<String, Object> args = new HashMap<>();
        args.put("type", 2);
        args.put("songInfo", song);
        DartSide.call("share", args);
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Mira - Blue Hour "));
    }

    @Test
    public void aUgcActivityShareShowsItsCard() throws Exception {
        AppLaunch.start();
        byte[] request = Share.ShareActivityRequest.newBuilder().setColor("336699").setContent("Night walk")
                .setNickName("Mira").setSongTitle("Blue Hour").build().toByteArray();
        DartSide.call("ugcActivityShare", request);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof ShareDialog && card.isShowing());
        assertEquals("Night walk", ((TextView) card.findViewById(R.id.lo0)).getText().toString());
    }

    /** The card's save row writes it to the gallery as the .jpg it is named. */
    @Test
    public void aUgcActivityCardSavesToTheGalleryAsAJpeg() throws Exception {
        AppLaunch.start();
        byte[] request = Share.ShareActivityRequest.newBuilder().setColor("336699").setContent("Night walk")
                .setNickName("Mira").setSongTitle("Blue Hour").build().toByteArray();
        DartSide.call("ugcActivityShare", request);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ImageUploadHelper.storagePermissions);
        assertTrue(card.findViewById(R.id.mu).performClick());
        DartSide.await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(FileUtils2.getPictureDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
