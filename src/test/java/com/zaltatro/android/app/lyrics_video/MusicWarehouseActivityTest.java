package com.zaltatro.android.app.lyrics_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.lyrics_video.view.WarehouseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.network.NetworkManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The music library that the lyric video page opens for picking a song. */
@RunWith(RobolectricTestRunner.class)
public class MusicWarehouseActivityTest {
    @Test
    public void recreatedLibraryShowsOneWarehouse() {
        ActivityController<MusicWarehouseActivity> library =
                Robolectric.buildActivity(MusicWarehouseActivity.class).setup();

        library.recreate();

        int warehouses = 0;
        for (Fragment f : library.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WarehouseFragment) {
                warehouses++;
            }
        }
        assertEquals(1, warehouses);
    }

    /** The recommended songs come with no cover address: each row shows its title over the placeholder. */
    @Test
    public void recommendedSongsWithNoCoverShowTheirTitles() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] reply = "{\"status\":1,\"data\":[{\"hashValue\":\"h1\",\"fileName\":\"A - Rain\",\"songName\":\"Rain\"}]}"
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/v1/recommend_songs", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(NetworkManager.BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            MusicWarehouseActivity library = Robolectric.buildActivity(MusicWarehouseActivity.class).setup().get();
            RecyclerView songs = (RecyclerView) library.findViewById(R.id.fwb);
            for (int i = 0; i < 100 && songs.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            songs.layout(0, 0, 1080, 1920);

            assertEquals(1, songs.getChildCount());
            assertEquals("Rain", ((TextView) songs.getChildAt(0).findViewById(com.tencent.talvarix.R.id.text)).getText().toString());
        } finally {
            System.clearProperty(NetworkManager.BASE_URL_SETTING);
            server.stop(0);
        }
    }
}
