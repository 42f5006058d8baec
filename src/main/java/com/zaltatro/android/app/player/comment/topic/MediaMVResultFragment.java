/*
 * Shows MV search results for a keyword, page by page, on top of MediaListResultFragment. loadData
 * asks TopicSearchManager for one page and hands either the list or the error back to the base
 * class. A tapped row becomes a TopicRequest carrying the MV, posted as a ShareEvent on the
 * default EventBus. In this document, RelatedMVPickerFragment creates this fragment in doSearch
 * and receives that ShareEvent.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.text.TextUtils;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.MvResultAdapter;
import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.framework.common.utils.DataCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 相关视频搜索结果列表页
 */
@FragmentId(id = 456058516)
public class MediaMVResultFragment extends MediaListResultFragment {

    @Override
    protected void loadData(String keyword, int page) {
        // The callback is untyped, so a success value is cast to ArrayList<MV> and a failure to
        // Exception. Both go back through the base class's onResultLoaded and onResultFailed.
        TopicSearchManager.getInstance().loadSearchMvs(keyword, page, new DataCallback() {
            @Override
            public void onSuccess(Object obj) {
                onMvsLoaded((ArrayList<MV>) obj);
            }

            @Override
            public void onError(Object obj) {
                onMvsFailed((Exception) obj);
            }

            public void onMvsLoaded(ArrayList<MV> mvs) {
                MediaMVResultFragment.this.onResultLoaded(mvs);
            }

            public void onMvsFailed(Exception error) {
                MediaMVResultFragment.this.onResultFailed(error);
            }
        });
    }

    @Override
    protected BaseTopicAdapter createAdapter() {
        return new MvAdapter(getContext());
    }

    @Override
    protected void onMediaItemClick(int position, Object mediaData) {
        MV mv = (MV) mediaData;
        postMvPick(position, mv);
    }

    @Override
    public void setupEmptyView(TextView textView) {
        textView.setText(R.string.bfz);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    protected void postMvPick(int position, MV mv) {
        String id = String.valueOf(mv.getMvId());
        String mark = "";
        // The header prefers the genre value and falls back to the genre only when the value is
        // null or empty; for example, value "" with genre "X" gives "X".
        String header = TextUtils.isEmpty(mv.getGenreValue())?mv.getGenre():mv.getGenreValue();
        String previewUrl = mv.getCoverUrl();
        String pack = mv.getSongName();

        TopicRequest request = new TopicRequest(id, mark, header, previewUrl);
        request.setFlags(6).setPack(pack).setHeader(header);
        // meta keeps the whole MV object alongside the strings extracted above.
        request.meta = mv;
        EventBus.getDefault().post(new ShareEvent().setRequest(request));
    }

    @Override
    public void onEventMainThread(MvResultAdapter event) {
        super.onEventMainThread(event);
    }
}
