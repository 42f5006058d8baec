package com.zaltatro.android.app.remixflutter.comment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.remixflutter.comment.adapter.CommentListAdapter;
import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.net.RemixCommentApi;
import com.zaltatro.android.app.miniapp.widget.multitype.MultiTypeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The remix player's comment panel: the comments of a song, each left at a second of the song.
 * It opens at the comment nearest the playing second ("time", in seconds), or at the comment of
 * the barrage that was tapped ("user_name", "id"). A tapped comment plays its song from that
 * second; the play and close buttons are answered by the player page through the event bus.
 */
public class RemixCommentFragment extends DelegateFragment implements CommentListAdapter.ItemCallback {

    private long timeSec;
    private String barrageUser;
    private long mixId;

    private RecyclerView listView;
    private TextView playButton;
    private TextView emptyView;
    private final MultiTypeAdapter adapter = new MultiTypeAdapter();
    private final List<CommentResultEntity.DataBean.CmtListBean> comments = new ArrayList<>();
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remix_comment_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        timeSec = args.getLong("time", 0);
        barrageUser = args.getString("user_name");
        KGMusicWrapper music = args.getParcelable("music");
        mixId = music != null ? music.getMixId() : PlaybackServiceUtil.getCurrentMixSongId();
        if (args.containsKey("backgroundColor")) {
            view.setBackgroundColor(args.getInt("backgroundColor"));
        }

        listView = (RecyclerView) view.findViewById(R.id.remix_comment_list);
        playButton = (TextView) view.findViewById(R.id.remix_comment_play);
        emptyView = (TextView) view.findViewById(R.id.remix_comment_empty);
        CommentListAdapter binder = new CommentListAdapter();
        binder.setCallback(this);
        adapter.register(CommentResultEntity.DataBean.CmtListBean.class, binder);
        adapter.setItems(comments);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        listView.setAdapter(adapter);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommentStubH());
            }
        });
        view.findViewById(R.id.remix_comment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommentStubB());
            }
        });
        setPlaying(PlaybackServiceUtil.isPlaying());
        loadComments();
    }

    private void loadComments() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = RemixCommentApi.pullComments(String.valueOf(mixId), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResultEntity>() {
                    @Override
                    public void call(CommentResultEntity result) {
                        comments.clear();
                        if (result != null && result.getData() != null && result.getData().getList() != null) {
                            comments.addAll(result.getData().getList());
                        }
                        showComments(getString(R.string.remix_comment_empty));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        comments.clear();
                        showComments(getString(R.string.remix_comment_load_failed));
                    }
                });
    }

    private void showComments(String emptyText) {
        if (emptyView == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setText(emptyText);
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        scrollToCurrent();
    }

    /** Brings the tapped barrage's comment into view, or else the first comment at or after the playing second. */
    public void scrollToCurrent() {
        if (listView == null || comments.isEmpty()) {
            return;
        }
        int target = -1;
        if (!TextUtils.isEmpty(barrageUser)) {
            for (int i = 0; i < comments.size(); i++) {
                if (barrageUser.equals(comments.get(i).getNickname())) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            target = comments.size() - 1;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getTime_offset() >= timeSec) {
                    target = i;
                    break;
                }
            }
        }
        listView.scrollToPosition(target);
        // The tapped barrage counts once; a later open goes by the playing second.
        barrageUser = null;
    }

    /** The barrage that was tapped while the panel was already made. */
    public void setBarrage(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean barrage) {
        barrageUser = barrage != null ? barrage.getNickname() : null;
    }

    /** The playing second when the panel opens again. */
    public void setTime(long seconds) {
        timeSec = seconds;
    }

    public void setPlaying(boolean playing) {
        if (playButton != null) {
            playButton.setText(playing ? R.string.remix_comment_pause : R.string.remix_comment_play);
        }
    }

    @Override
    public void onItemClick(CommentResultEntity.DataBean.CmtListBean comment, int position) {
        PairHolder seek = new PairHolder();
        seek.longValue = mixId;
        seek.intValue = comment.getTime_offset();
        EventBus.getDefault().post(seek);
    }

    @Override
    public void onItemLongClick(CommentResultEntity.DataBean.CmtListBean comments, int position) {
        // The long press is taken so that it does not also count as a tap; it has no action here.
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
