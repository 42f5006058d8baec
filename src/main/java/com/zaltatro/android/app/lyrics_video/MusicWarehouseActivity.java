/*
 * Hosts the music library screen. A warehouse fragment is shown first, and when its close listener
 * runs a search fragment is added on top with a back-stack entry. The close button pops the search
 * fragment while it is attached and otherwise finishes. A song returned for request code 0 is
 * passed on as this screen's "music" result before finishing. Time on screen is reported on pause,
 * and an AlbumSquareEvent is posted to the default EventBus on destroy.
 */
package com.zaltatro.android.app.lyrics_video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.albumsquare.square.event.AlbumSquareEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.lyrics_video.view.SearchFragment;
import com.zaltatro.android.app.lyrics_video.view.WarehouseFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

@FragmentId(id = 394087618)
public class MusicWarehouseActivity extends AbsBaseActivity {
    /**
     * Created eagerly, but onCreate replaces it with the restored instance after recreation so the
     * listener attaches to the fragment the manager actually holds.
     */
    private WarehouseFragment warehouseFragment = new WarehouseFragment();
    private View closeButton;
    private SearchFragment searchFragment = new SearchFragment();
    private long resumeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);
        setupStatusBar();
        applyStatusBarHeight(findViewById(R.id.ejf));
        closeButton = findViewById(R.id.g3);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click statistics must never block the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // While search is attached, the close button acts as back and pops the transaction
                // that added it. Otherwise it leaves the screen.
                if (searchFragment.isAdded()) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        // After recreation the fragment manager has already restored its fragments. Reusing them
        // keeps the listener off fresh instances that would never be added.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof WarehouseFragment) {
                    warehouseFragment = (WarehouseFragment) f;
                } else if (f instanceof SearchFragment) {
                    searchFragment = (SearchFragment) f;
                }
            }
        }
        // Set on every create, including after recreation, so the listener always refers to the
        // current activity.
        warehouseFragment.setCloseListener(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .add(com.zaltatro.common.R.id.fragment_container, searchFragment, "")
                        .addToBackStack("")
                        .commit();
            }
        });
        // The warehouse fragment is added only on a fresh start. On recreation it is already
        // restored, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.zaltatro.common.R.id.fragment_container, warehouseFragment, "")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same duration report as the category page, with this page's own label.
        long delta = SystemClock.elapsedRealtime() - resumeTime;
        StatisticsReporter.report(new StatisticsEvent(this, EasyTraceKeys.LYRICS_VIDEO_PAGE_DURATION)
                .setSpt(String.valueOf(delta)).setSvar1("配乐曲库页"));
    }

    private void applyStatusBarHeight(View statusBarPlaceholder) {
        if (statusBarPlaceholder == null)
            return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBarPlaceholder.getLayoutParams();
        params.height = DisplayUtil.getStatusBarHeight(this);
        statusBarPlaceholder.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 marks the child screen that returns a song. The song is forwarded
        // unchanged, so this screen's caller gets the same "music" extra.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                ShareSong music = data.getParcelableExtra("music");
                if (music != null) {
                    Intent intent = new Intent();
                    intent.putExtra("music", music);
                    getActivity().setResult(RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Same status bar handling as the category screen: a transparent bar with cutout mode when the
     * bar has height, black otherwise.
     */
    private void setupStatusBar() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            PlayerUtils.enableCutoutMode(this);
            setTransparentStatusBar();
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    public void setTransparentStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }


    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, MusicWarehouseActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * This overload sends the result to the fragment's own onActivityResult instead of only its
     * activity's.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MusicWarehouseActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, including one caused by a configuration change, so any
        // subscriber on the default bus hears of it each time.
        EventBus.getDefault().post(new AlbumSquareEvent());
    }
}
