package com.zaltatro.android.app.personalfm.middlepage;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "guess you like" (personal FM) page: the songs that personal FM plays, which play from the
 * one tapped, or from the first with the play button. The page opened with auto play plays at once.
 */
public class MiddlePageFragment extends DelegateFragment {

    public static final String KEY_FROM = "key_from";
    public static final String KEY_AUTO_PLAY = "kugou_scheme_page_auto_paly";
    public static final String KEY_TITLE = "title_key";

    /** The page is in front. */
    public static volatile boolean isShowing;

    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private KGSong[] songs = new KGSong[0];

    /** Widens the area where the view takes touches by the given pixels on each side. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = view == null ? null : (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                area.left -= left;
                area.top -= top;
                area.right += right;
                area.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(inflater.getContext());
        String titleText = getArguments() == null ? null : getArguments().getString(KEY_TITLE);
        title.setText(TextUtils.isEmpty(titleText) ? getString(R.string.media_fm_title) : titleText);
        title.setTextSize(18);
        root.addView(title);

        Button play = new Button(inflater.getContext());
        play.setText(R.string.media_fm_play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFrom(0);
            }
        });
        root.addView(play);

        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.media_fm_empty);
        root.addView(emptyView);

        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playFrom(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PersonalFmMiddlePage.getInstance().refresh();
        showSongs();
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean(KEY_AUTO_PLAY)) {
            playFrom(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        PersonalFmMiddlePage.getInstance().refresh();
        showSongs();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    private void showSongs() {
        if (adapter == null) {
            return;
        }
        songs = PersonalFmMiddlePage.getInstance().getDataManager().getSongs();
        List<String> names = new ArrayList<>();
        for (KGSong song : songs) {
            names.add(song == null ? "" : song.getDisplayName());
        }
        adapter.clear();
        adapter.addAll(names);
        emptyView.setVisibility(songs.length == 0 ? View.VISIBLE : View.GONE);
    }

    /** Plays the listed songs from the position, with the page's fee handling. */
    private void playFrom(int position) {
        if (songs.length == 0 || !(getActivity() instanceof AbsBaseActivity)) {
            return;
        }
        AbsBaseActivity activity = (AbsBaseActivity) getActivity();
        PlaybackServiceUtil.playAll(activity, songs, Math.max(0, Math.min(position, songs.length - 1)), -1L,
                Initiator.create(getPageKey()), activity.getMusicFeesDelegate());
        PersonalFmMiddlePage.getInstance().setPlayPosition(position);
    }
}
