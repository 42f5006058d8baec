/*
 * Shows a comment button and comment count on each song row, and opens the song's comments on tap
 * or from the row menu. collectViews registers the two views under this class's key. bindViews
 * tags them with the song and fills the count from CommentCountCache. On a cache miss it starts
 * one batched background request, and the results fill the cache for up to ten songs from this
 * position on. requestingKeys and loadSubscription are shared across rows, so only one request
 * runs at a time and starting a new one cancels the old. A result is drawn only if the row still
 * shows the same song.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.share.entity.ExtendTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentCountDelegate extends SongItemAction {
    private Subscription loadSubscription;
    /**
     * Hashes with a request in flight, so rebinding the same song does not start a duplicate. The
     * map is cleared when the in-flight request is cancelled, and a key is removed when its
     * request finishes or fails.
     */
    private HashMap<String, Boolean> requestingKeys = new HashMap<>();

    CommentCountDelegate(SongListDelegate songListDelegate, HashMap<String, Integer> attrs) {
        super(songListDelegate);
    }

    @Override
    public void collectViews(View songItemView, final HashMap<Class,List<View>> viewList) {
        // The list order here, button then count text, is the order bindViews reads back by index.
        final SkinBasicAlphaTransBtn commentBtn = songItemView.findViewById(com.zaltatro.android.remix.R.id.ku);
        final KGTransTextView commentCountTv = songItemView.findViewById(R.id.btn_comment_count);
        viewList.put(this.getClass(), new ArrayList<View>() {
            {
                add(commentBtn);
                add(commentCountTv);
            }
        });
    }

    @Override
    public void bindViews(List<View> viewList, final KGMusic item, final int position) {
        final SkinBasicAlphaTransBtn commentBtn = (SkinBasicAlphaTransBtn) viewList.get(0);
        final KGTransTextView commentCountTv = (KGTransTextView) viewList.get(1);

        // The tag is the song this row shows now. The request callbacks compare against it, and
        // the click listener opens comments for it.
        commentBtn.setTag(item);
        commentCountTv.setTag(item);

        commentBtn.setOnClickListener(clickListener);
        commentCountTv.setOnClickListener(clickListener);

        // A song with no hash cannot be looked up, so it gets the empty state and no request.
        if (TextUtils.isEmpty(item.getHash())) {
            showCommentCount(0L, commentBtn, commentCountTv);
            return;
        }
        if (CommentCountCache.getInstance().hasCount(item.getHash())) {
            showCommentCount(((long) CommentCountCache.getInstance().getCount(item.getHash())), commentBtn, commentCountTv);
        } else {
            // The empty state is drawn first so a recycled row does not keep the previous song's
            // count while the request runs.
            showCommentCount(0L, commentBtn, commentCountTv);
            if (requestingKeys.get(item.getHash()) != null && requestingKeys.get(item.getHash()).booleanValue()) {
                return;
            }
            // Only one request runs at a time. Cancelling the previous one also drops its pending
            // keys, so those songs can request again on their next bind.
            if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
                loadSubscription.unsubscribe();
                requestingKeys.clear();
            }
            requestingKeys.put(item.getHash(), true);

            // The empty string only starts the chain. Network state is read on the main thread,
            // the cache check and the request run on an IO thread, and the result is drawn back on
            // the main thread.
            loadSubscription = Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return DisplayUtils.isOnline() && UserPrefs.isNetworkReady();
                        }
                    }).observeOn(Schedulers.io())
                    .map(new Func1<Boolean, Long>() {
                        @Override
                        public Long call(Boolean isNetReady) {
                            if (item == null || TextUtils.isEmpty(item.getHash())) {
                                return 0L;
                            }
                            // Checked again on the IO thread because another request may have
                            // filled the cache since bindViews looked.
                            if (CommentCountCache.getInstance().hasCount(item.getHash())) {
                                return (long) CommentCountCache.getInstance().getCount(item.getHash());
                            } else {
                                if (!isNetReady) {
                                    return 0L;
                                }
                                // One request covers this song and the rows after it, so scrolling
                                // onward mostly hits the cache.
                                String ids = buildCommentIds(position);
                                if (TextUtils.isEmpty(ids)) {
                                    return 0L;
                                }
                                ArrayList<CommentEntity> list = (new CommentCountApi()).request(ids);
                                if (list != null && list.size() > 0) {
                                    for (CommentEntity entity : list) {
                                        CommentCountCache.getInstance().put(entity.hash, ((int) entity.count));
                                    }
                                    // Reads this song back from the cache just filled from the
                                    // response's hash and count pairs; a song missing from the
                                    // response is read back from the cache as well.
                                    return (long) CommentCountCache.getInstance().getCount(item.getHash());
                                }
                            }
                            return 0L;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long commentCount) {
                            // Compared by identity: if the row was rebound to another song
                            // meanwhile, the late result is not drawn, but the key is still
                            // released.
                            if (commentBtn.getTag() == item) {
                                showCommentCount(commentCount, commentBtn, commentCountTv);
                            }
                            requestingKeys.remove(item.getHash());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (commentBtn.getTag() == item) {
                                showCommentCount(0L, commentBtn, commentCountTv);
                            }
                            requestingKeys.remove(item.getHash());
                        }
                    });
        }
    }

    private void showCommentCount(Long commentCount, SkinBasicAlphaTransBtn commentBtn, KGTransTextView commentCountTv) {
        // A count of zero or less shows the no-count icon and hides the number. For example, 0
        // gives the plain icon with the text gone, and 12 gives the counted icon with the
        // formatted 12 visible.
        commentBtn.setImageResource(commentCount <= 0 ? R.drawable.svg_kg_common_btn_comment_new : R.drawable.svg_kg_common_btn_comment_has_count_new);
        commentBtn.setVisibility(View.VISIBLE);
        commentBtn.updateSkin();
        commentCountTv.setVisibility(commentCount <= 0 ? View.GONE : View.VISIBLE);
        commentCountTv.setText(StringUtils.formatCount(commentCount));
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void openFromTag(View v) {
            openComments((KGMusic) v.getTag());
        }

        @Override
        public void onClick(View v) {
            // A failure in click tracking is swallowed so the tap still opens comments.
            try {
                DataCollector.getInstance().collect(v);
            } catch (Throwable e) {
            }
            openFromTag(v);
        }
    };

    /**
     * Builds a comma-separated list of uncached hashes by walking the adapter's list from
     * position, wrapping to the start at the end, until ten non-null songs have been visited. Null
     * entries are skipped without counting. Cached or empty-hash songs count toward the ten but
     * are not added. For example, with 15 songs, position 12 and nothing cached, it visits 12, 13,
     * 14 and then 0 to 6, giving ten hashes. It returns null when the list is empty or position is
     * past its end, and an empty string when every visited song is cached or has no hash.
     */
    private String buildCommentIds(int position) {
        List<KGMusic> mDatas = host.getAdapter().getDataList();
        if (mDatas == null || mDatas.isEmpty()) {
            return null;
        }
        final int size = mDatas.size();
        if (size <= position) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int currentCount = 0;
        int count = 10;
        for (int i = position; i < size; i++) {
            KGMusic data = mDatas.get(i);
            if (data != null) {
                if (currentCount >= count) {
                    break;
                }
                currentCount++;
                if (!CommentCountCache.getInstance().isCached(data.getHash()) && !TextUtils.isEmpty(data.getHash())) {
                    if (TextUtils.isEmpty(sb)) {
                        sb.append(data.getHash());
                    } else {
                        sb.append(",").append(data.getHash());
                    }
                }
                // 到达末尾后从头继续取
                if (i == size - 1) {
                    // Set to -1 so that the loop's increment lands on index 0.
                    i = -1;
                }
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem, View v, KGMusic item, int position, Bundle bundle) {
        // Returning true makes SongItemBinder.dispatchMenuItem stop offering the click to later
        // actions.
        if (menuItem.getItemId() == com.zaltatro.android.remix.R.id.cz2) {
            openComments(item);
            return true;
        } else {
            return false;
        }
    }

    private void openComments(KGMusic item) {
        // Songs with an extend trace open the traced comment page with their source and the
        // trace's extra. The others open the plain page with a fixed source label.
        ExtendTrace extTrace = item.getTrackInfo().getExtendTrace();

        if (extTrace == null) {
            CommentHelper.showComments(host.getFragment(), item.getHash(), item.getDisplayName(), 3, null, "播放展开栏", item);
        } else {
            CommentHelper.showTracedComments(host.getFragment(), item.getHash(), item.getDisplayName(), 3, item.getSource(), extTrace.getExtra(), item, extTrace);
        }
    }

}
