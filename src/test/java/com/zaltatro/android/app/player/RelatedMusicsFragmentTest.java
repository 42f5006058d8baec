package com.zaltatro.android.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.related.RelatedMusicFetcher;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page of the playing song's other versions, which the player's right page opens. */
@RunWith(RobolectricTestRunner.class)
public class RelatedMusicsFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    /** A song with no other versions shows the empty note, not the failure with its retry button. */
    @Test
    public void noOtherVersionsShowsTheEmptyNote() throws Exception {
        server = DartSide.serve(Collections.singletonMap("/v1/related_song", "{\"status\":1,\"data\":{\"info\":[]}}"),
                Collections.synchronizedList(new ArrayList<>()));
        MediaActivity main = AppLaunch.start();
        ConfigManager.getInstance().applyConfig(new JSONObject().put(RelatedMusicFetcher.RELATED_MUSIC_URL.name,
                System.getProperty(NetworkManager.BASE_URL_SETTING) + "/v1/related_song"));
        // the home page (Dart) plays a song
        Map<String, Object> song = new HashMap<>();
        song.put("musicName", "first");
        song.put("singerName", "singer");
        song.put("mixId", "4077");
        song.put("musicpath", LocalAudio.wav(tmp.newFile("first.wav"), 60000));
        Map<String, Object> args = new HashMap<>();
        args.put("songs", new ArrayList<>(Collections.singletonList(song)));
        args.put("index", 0);
        args.put("special_global_id", "collection_3_10001_1_0");
        assertEquals(true, DartSide.call("MusicPlayer_setData", args).get());
        DartSide.await(PlaybackServiceUtil::isPlaying);

        // the right page's card of other versions: its "more" button
        PlayerRightPageCardAdapter cards = new PlayerRightPageCardAdapter(main, null);
        cards.setData(RightPageCards.getCards(false));
        int card = 0;
        while (!"其他版本".equals(cards.getItem(card).name)) {
            card++;
        }
        KGRecyclerView.ViewHolder holder = cards.onMakeViewHolder(new FrameLayout(main), cards.getItemType(card));
        cards.onBoundViewHolder(holder, card);
        holder.itemView.findViewById(R.id.player_card_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof RelatedMusicsFragment);
        View page = FragmentLauncher.getCurrentFragment().getView();
        DartSide.await(() -> page.findViewById(R.id.c6p).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, page.findViewById(R.id.d5n).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.h7k).getVisibility());
    }
}
