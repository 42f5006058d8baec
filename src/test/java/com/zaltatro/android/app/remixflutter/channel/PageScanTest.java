package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Dart's scanner reads a code with ZXing from the photo the user picks, and opens the code's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void scannerReadsTheCodeOfThePickedImageAndOpensItsPage() throws Exception {
        MediaActivity main = AppLaunch.start();
        DartSide.call("showScaner", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        QRCodeScanFragment scanner = (QRCodeScanFragment) FragmentLauncher.getTopFragment();
        // The user picks a photo of a code from the album.
        assertTrue(scanner.getTitleDelegate().getRightTextView().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(KGImagePickerAlbumActivity.class.getName(), album.getComponent().getClassName());

        BitMatrix code = new QRCodeWriter().encode("https://event.example/scan/42", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = DartSide.pickInAlbum(album, file.getPath());
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        // ZXing reads the code, and its page opens in place of the scanner.
        KGFelxoWebFragment page = (KGFelxoWebFragment) FragmentLauncher.getTopFragment();
        assertEquals("https://event.example/scan/42", page.getArguments().getString("web_url"));
    }

    @Test
    public void aMiniAppDebugCodeThatTheServerRefusesClosesTheScanner() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        HashMap<String, String> answers = new HashMap<>();
        answers.put("/v1/developer/info", "{\"status\":0}");
        server = DartSide.serve(answers, requests);
        MediaActivity main = AppLaunch.start();
        DartSide.call("showScaner", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        QRCodeScanFragment scanner = (QRCodeScanFragment) FragmentLauncher.getTopFragment();
        assertTrue(scanner.getTitleDelegate().getRightTextView().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(main).getNextStartedActivity();

        BitMatrix code = new QRCodeWriter().encode("musicscan://op=MusicMiniAppDebug&AppID=7&preview=2&url=x",
                BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("debug.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, DartSide.pickInAlbum(album, file.getPath()));
        // The developer check asks the server, which refuses (status 0): the scanner closes instead of waiting.
        DartSide.await(() -> !requests.isEmpty());
        DartSide.await(() -> FragmentLauncher.getTopFragment() != scanner);
    }

    @Test
    public void aUserCodeCutOffAfterItsAmpersandTellsThatNoCodeWasFound() throws Exception {
        MediaActivity main = AppLaunch.start();
        DartSide.call("showScaner", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        QRCodeScanFragment scanner = (QRCodeScanFragment) FragmentLauncher.getTopFragment();
        assertTrue(scanner.getTitleDelegate().getRightTextView().performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(main).getNextStartedActivity();

        BitMatrix code = new QRCodeWriter().encode("musicscan://user&", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("user.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, DartSide.pickInAlbum(album, file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The code holds no token after the '&': the scanner stays and says so, instead of crashing.
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        assertSame(scanner, FragmentLauncher.getTopFragment());
    }

    @Test
    public void leavingTheScannerLetsTheScreenTurnOffAgain() throws Exception {
        MediaActivity main = AppLaunch.start();
        DartSide.call("showScaner", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        QRCodeScanFragment scanner = (QRCodeScanFragment) FragmentLauncher.getTopFragment();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((main.getWindow().getAttributes().flags & keepOn) != 0);
        // Back to the page before: the scanner goes, and the screen may turn off again.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isAdded());
        assertEquals(0, main.getWindow().getAttributes().flags & keepOn);
    }
}
