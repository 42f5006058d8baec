/*
 * Shows a comment banner item for the viewed user, titled with the user's name and subtitled with
 * how many comments they have posted. loadCommentCount fills it from a count cached in the
 * key-value store, and refreshCommentCount fills it from a remote query. The remote path also
 * updates that cache when the viewed user is the logged-in one. Both paths add the item only for a
 * positive count and a non-empty user name, then notify the listener and post events on the
 * default EventBus. Clicking the banner opens the user's comment list and reports the click.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.BannerInfo;
import com.zaltatro.android.userCenter.event.LoginStateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.DataCallback2;

import de.greenrobot.event.EventBus;

public class SingerCommentPresenter extends SingerBasePresenter
    implements View.OnClickListener
{

    private BannerInfo commentItem;
    private CommentHelper commentHelper = null;

    public SingerCommentPresenter(DelegateFragment fragment)
    {
        super(fragment);

        setPageType(17);
        this.commentHelper = new CommentHelper();

        this.commentItem = new BannerInfo();
        this.commentItem.setIcon(R.drawable.kg_ucenter_music_comment_icon);
        // The presenter itself handles banner clicks through onClick.
        this.commentItem.setOnClickListener(this);
    }

    public void refreshTitle() {
        String name = getUserName();
        // On the logged-in user's own page the title uses the fixed label instead of the user
        // name.
        if (UserPrefs.getValidUserId() == getUserId())
            name = "我";
        commentItem.setTitle(context.getString(R.string.comment_poster_title, name));
    }

    public void loadCommentCount()
    {
        // The cache key is the user id plus "-count", so user 42 reads "42-count" from group
        // UserCenterComment.
        String countStr = getKeyValue("UserCenterComment", getUserId() + "-count");

        if (TextUtils.isEmpty(countStr))
            return;

        if (TextUtils.isEmpty(getUserName()))
            return;

        String name = getUserName();
        if (UserPrefs.getValidUserId() == getUserId())
            name = "我";

        // An unparsable value is logged and leaves count at 0, which ends the method without
        // showing anything.
        int count = 0;
        try {
            count = Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            DebugLog.e(e);
        }

        if (TextUtils.isEmpty(name) || count <= 0)
            return;

        commentItem.setTitle(context.getString(R.string.comment_poster_title, name));
        commentItem.setSubtitle(context.getString(R.string.comment_count_user_had_posted, count));

        removeItem(commentItem);
        addItem(commentItem);
        notifyListener();
        EventBus.getDefault().post(new StatusIdHolder(getUserId()));
    }

    public void refreshCommentCount()
    {
        commentHelper.queryCommentCount(getUserId(), new DataCallback2<Integer, Void>() {
            @Override
            public void onResult(Integer count) {
                if (TextUtils.isEmpty(getUserName()))
                    return;

                String name = getUserName();
                if (UserPrefs.getValidUserId() == getUserId())
                    name = "我";

                // A null count leaves the cache alone. A count of 0 or less on the logged-in
                // user's own page stores an empty string, so a later loadCommentCount returns
                // early instead of showing a stale count.
                if (TextUtils.isEmpty(name)
                        || count == null || count <= 0) {
                    if (count != null) {
                        if (UserPrefs.getValidUserId() == getUserId())
                            saveKeyValue("UserCenterComment",
                                    UserPrefs.getValidUserId() + "-count", "");
                    }
                    return;
                }

                commentItem.setTitle(context.getString(R.string.comment_poster_title, name));
                commentItem.setSubtitle(context.getString(R.string.comment_count_user_had_posted, count));

                removeItem(commentItem);
                addItem(commentItem);
                notifyListener();
                EventBus.getDefault().post(new LoginStateEvent(true, getUserId()));
                EventBus.getDefault().post(new StatusIdHolder(getUserId()));

                // Only the logged-in user's own count is cached, and other users' counts are shown
                // but not stored.
                if (UserPrefs.getValidUserId() == getUserId()) {
                    saveKeyValue("UserCenterComment",
                            UserPrefs.getValidUserId() + "-count",
                            "" + count);
                }
            }
        });
    }

    public void onMoreClicked(View view) {
        NavigationUtils.startUserCommentFragment(fragment, getUserName(), getUserId());
        reportClick("音乐评论", "");
    }

    @Override
    public void onClick(View view) {
        // Any error from click tracking is swallowed, so navigation still runs.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable throwable) {
        }
        onMoreClicked(view);
    }

}
