package com.zaltatro.android.mymusic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation that a song list shows under its songs (RecommendManager's similar songs):
 * a head with "more", "change" and "close", a tip for a list with no songs of its own, and five of
 * the recommended songs at a time; a tap on a song goes to the page's listener with its page and
 * its place on the page.
 */
public class LocalAudioView extends LinearLayout {
    static final int PAGE_SIZE = 5;

    /** What the page does with the taps on the view. */
    public interface LocalRecViewClickListener {
        /** A song was tapped: position is the shown page, subPosition the song's place on it. */
        void a(Initiator initiator, KGRecyclerView recyclerView, View view, int position, int subPosition, long id);

        /** A song's heart was tapped (collect: it becomes a favourite). */
        void a(Initiator initiator, View targetView, Object object, boolean collect, boolean isLocalRec);

        /** "More". */
        void e_(View view);

        /** "Change": the next five songs. */
        void c(View view);

        /** "Close". */
        void g_(View view);

        /** A song's download was tapped. */
        void a(KGMusicForUI music, int position);

        /** A song was put next in the queue. */
        void a(KGMusicForUI music);
    }

    /** The songs of the recommendation; a() is the place past the last one. */
    public static class LocalRecAudioListAdapter {
        private final List<KGMusicForUI> datas = new ArrayList<KGMusicForUI>();

        public int a() {
            return datas.size();
        }

        public KGMusicForUI b(int position) {
            return position >= 0 && position < datas.size() ? datas.get(position) : null;
        }

        public List<KGMusicForUI> getDatas() {
            return datas;
        }
    }

    private final DelegateFragment fragment;
    private final LocalRecAudioListAdapter adapter = new LocalRecAudioListAdapter();
    private final TextView emptyTip;
    private final LinearLayout songRows;
    private final int rowHeight;
    private LocalRecViewClickListener listener;
    private int page;

    public LocalAudioView(DelegateFragment fragment, int rowHeight) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.rowHeight = rowHeight;
        setOrientation(VERTICAL);
        Context context = getContext();
        LinearLayout head = new LinearLayout(context);
        head.addView(new TextView(context), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        head.addView(button(context, "更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.e_(v);
                }
            }
        }));
        head.addView(button(context, "换一换", new OnClickListener() {
            @Override
            public void onClick(View v) {
                page = (page + 1) * PAGE_SIZE < adapter.a() ? page + 1 : 0;
                c();
                if (listener != null) {
                    listener.c(v);
                }
            }
        }));
        head.addView(button(context, "关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.g_(v);
                }
            }
        }));
        addView(head);
        emptyTip = new TextView(context);
        emptyTip.setText("还没有下载的歌曲");
        emptyTip.setGravity(Gravity.CENTER);
        addView(emptyTip);
        songRows = new LinearLayout(context);
        songRows.setOrientation(VERTICAL);
        addView(songRows);
    }

    private static TextView button(Context context, String text, OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(click);
        return button;
    }

    public void setLocalRecViewClickListener(LocalRecViewClickListener listener) {
        this.listener = listener;
    }

    public void setMarginBottom(int margin) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), margin);
    }

    public void setViewDownloadEmptyVisible(int visibility) {
        emptyTip.setVisibility(visibility);
    }

    public LocalRecAudioListAdapter getLocalRecAudioListAdapter() {
        return adapter;
    }

    /** All the recommended songs, in their order. */
    public KGMusicForUI[] getLoadLists() {
        return adapter.getDatas().toArray(new KGMusicForUI[0]);
    }

    /** The recommendation came: the view shows. */
    public void b() {
        setVisibility(VISIBLE);
    }

    /** The songs of the recommendation, from its first page. */
    public void a(MyMusicUtils.MvActionListener info, List<KGMusicForUI> songs) {
        adapter.getDatas().clear();
        if (songs != null) {
            adapter.getDatas().addAll(songs);
        }
        page = 0;
        c();
    }

    /** Shows the current page's songs again. */
    public void c() {
        songRows.removeAllViews();
        int start = page * PAGE_SIZE;
        for (int i = start; i < Math.min(start + PAGE_SIZE, adapter.a()); i++) {
            final int subPosition = i - start;
            final KGMusicForUI music = adapter.b(i);
            TextView row = new TextView(getContext());
            row.setText(music.getDisplayName());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(Initiator.a(fragment.getPageKey()), fragment.getRecyclerViewDelegate().getRecyclerView(),
                                v, page, subPosition, music.getMixId());
                    }
                }
            });
            songRows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /** The skin or the playing song changed: the rows are drawn again. */
    public void f() {
        c();
    }

    /** The page goes: the view lets its songs and listener go. */
    public void d() {
        listener = null;
        adapter.getDatas().clear();
        songRows.removeAllViews();
    }
}
