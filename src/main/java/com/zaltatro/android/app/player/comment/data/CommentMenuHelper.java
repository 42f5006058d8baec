/*
 * Builds and shows the "more" dialog for one comment. showMoreMenu creates a menu and has
 * addMenuItems fill it from the caller's MenuFlags, the comment itself, the follow state and the
 * sourceType set through setSourceType. It then shows the menu in a ListMoreDialog headed by the
 * author's name and the comment text. Clicks are not handled here: each one goes to the
 * CommentListCallback with the item and the comment's list index, and a CommentMenuShowEvent is
 * posted on the default EventBus once the dialog is shown.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.event.CommentMenuShowEvent;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

public class CommentMenuHelper {
    /**
     * Set by setSourceType; a value equal to subject, ignoring case, labels the remove entry as
     * remove instead of delete.
     */
    private String sourceType;
    /**
     * Replaced on each showMoreMenu call, so it holds the menu of the latest dialog.
     */
    private Menu menu;

    /**
     * Permissions decided by the caller; when addMenuItems gets null, every flag counts as off.
     */
    public static class MenuFlags {
        public boolean canRemove;
        public boolean canSetSticky;
        public boolean canUnstick;
        public boolean canDelete;
        public boolean canStick;
        public boolean canShare;
        public boolean canUnsetSticky;
        public boolean canSetBottom;
        public boolean canGodReply;
    }

    public CommentMenuHelper(DelegateFragment delegateFragment) {}

    public void showMoreMenu(View alertView, int index, CommentMenuHelper.MenuFlags menuFlags,
            CommentEntity entity, CommentListCallback callback, CommentFollowManager mCommentFollowManager) {
        ListMoreDialog.ListMoreAdapter moreDialogAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View v) {
                if (callback != null) {
                    callback.onMenuItemClick(item, index, v);
                }
            }
        });
        menu = DisplayUtils.createMenu(KGApplication.getContext());
        addMenuItems(menu, menuFlags, entity, mCommentFollowManager);
        moreDialogAdapter.setMenu(menu);
        moreDialogAdapter.notifyDataSetChanged();
        // The dialog uses alertView's context, while the menu and emoji parsing use the
        // application context.
        ListMoreDialog listMoreDiolog = new ListMoreDialog(alertView.getContext(), moreDialogAdapter);
        // entity is used here without a null check, so callers must pass a comment.
        listMoreDiolog.setTitleText(entity.userName);
        String contentPlainText = CommentUtils.buildPlainText(entity, false);
        // Without plain text, the subtitle view is hidden rather than left empty.
        if (TextUtils.isEmpty(contentPlainText)) {
            PlayerUtils.setViewsVisible(false, listMoreDiolog.getSubTitleView());
        } else {
            listMoreDiolog.setSubTitleText(EmojiHelper.parseEmoji(KGApplication.getContext(), listMoreDiolog.getSubTitleView(), contentPlainText));
        }
        listMoreDiolog.show();
        // Posted after show() so listeners hear about the menu only once the dialog has been asked
        // to appear.
        EventBus.getDefault().post(new CommentMenuShowEvent());
    }

    //处理弹框下方item
    private void addMenuItems(Menu menu, MenuFlags menuFlags, CommentEntity
            entity, CommentFollowManager mCommentFollowManager) {

        // The order values passed to Menu.add are 0 for god reply; 1 for copy, set-sticky,
        // unset-sticky, set-bottom and unstick; 2 for delete, remove and share; 3 for report; and
        // 4 for follow. The stick entry takes 1 or 4 depending on the module code.
        boolean canDelete = false;
        boolean canRemove = false;
        boolean canGodReply = false;
        boolean canStickTop = false;
        boolean canUnstick = false;
        boolean canShare = false;

        // Flags default to false, so with no flags the menu still gets copy (when allowed), report
        // and follow.
        if (menuFlags != null) {
            canDelete = menuFlags.canDelete;
            canRemove = menuFlags.canRemove;
            canStickTop = menuFlags.canStick;
            canGodReply = menuFlags.canGodReply;
            canUnstick = menuFlags.canUnstick;
            canShare = menuFlags.canShare;
        }
        //弹框里面增加神回复menu
        if (canGodReply) {
            // When the comment already is a god reply, the item offers to undo it with its own
            // hint and icon; otherwise it offers to set it.
            boolean isGodReply = (entity != null
                    && entity.getGodReply() != null
                    && entity.getGodReply().isGodReply());

            MenuItem godReply = menu.add(0, R.id.vq, 0, isGodReply ? CommentUtils.getUnflipHint(true) : CommentUtils
                    .getFlipHint(true));
            godReply.setIcon(isGodReply ? R.drawable.duy : R.drawable.duw);
        }
        if (CommentConfig.canDisplayButton()) {
            //增加复制
            if (entity != null && (entity.cmtMVInfo == null || !entity.cmtMVInfo.isValid())) {
                MenuItem copy = menu.add(0, R.id.vl, 1, com.zaltatro.common.R.string.kg_song_comment_copy);
                copy.setIcon(R.drawable.dur);
            }
        }
        if (menuFlags != null) {
            // Set-sticky takes precedence; unset-sticky appears only when set-sticky is not
            // allowed.
            if (menuFlags.canSetSticky) {
                MenuItem add = menu.add(0, R.id.vu, 1, com.zaltatro.common.R.string.kg_song_comment_sticky);
                add.setIcon(R.drawable.dux);
            } else if (menuFlags.canUnsetSticky) {
                MenuItem unStickTop = menu.add(0, R.id.vv, 1, com.zaltatro.common.R.string.kg_song_comment_unset_sticky);
                unStickTop.setIcon(R.drawable.duz);
            }
            if (menuFlags.canSetBottom) {
                MenuItem setBottom = menu.add(0, R.id.vk, 1, com.zaltatro.common.R.string.kg_song_comment_bottom);
                setBottom.setIcon(R.drawable.duq);
            }
        }
        // With delete allowed, none of remove, report or follow is added; otherwise report is
        // always present.
        if (canDelete) {
            //删除
            MenuItem delete = menu.add(0, R.id.vm, 2, com.zaltatro.common.R.string.kg_song_comment_delete);
            delete.setIcon(R.drawable.dus);
        } else {
            if (canRemove) {
                // Uses the same item id as delete, so the callback receives that id whichever
                // label is shown.
                MenuItem remove = menu.add(0, R.id.vm, 2, "subject".equalsIgnoreCase(sourceType)
                        ? com.zaltatro.common.R.string.kg_song_comment_remove
                        : com.zaltatro.common.R.string.kg_song_comment_delete);
                remove.setIcon(R.drawable.dus);
            }
            //举报
            MenuItem report = menu.add(0, R.id.vs, 3, com.zaltatro.common.R.string.kg_song_comment_report);
            report.setIcon(R.drawable.duv);
        }
        //分享
        if (canShare) {
            MenuItem share = menu.add(0, R.id.vt, 2, com.zaltatro.common.R.string.kg_song_comment_share);
            share.setIcon(R.drawable.ca);
        }
        if (canStickTop) {//顶
            // Uses the same item id as the set-sticky entry above; its order is 1 for one specific
            // module code and 4 otherwise.
            MenuItem shading = menu.add(0, R.id.vu, (entity != null && entity.moduleCode.equals("ca53b96fe5a1d9c22d71c8f522ef7c4f") ? 1 : 4), com.zaltatro.common.R.string.kg_song_comment_sticky);
            shading.setIcon(R.drawable.dux);
        }
        if (canUnstick) {//取消顶
            MenuItem cancelShading = menu.add(0, R.id.vw, 1, com.zaltatro.common.R.string.kg_song_comment_unsticky);
            cancelShading.setIcon(R.drawable.dv0);
        }


        if (!canDelete) {

            //关注
            boolean isFollowed = false;
            // Follow state is looked up only for a logged-in user with a manager and a comment; in
            // every other case the item offers to follow.
            if (UserPrefs.isLoggedIn() && mCommentFollowManager != null && entity != null) {
                isFollowed = mCommentFollowManager.isFollowed(entity.userId);
            }

            MenuItem follow = menu.add(0, R.id.vp, 4, isFollowed ? com.zaltatro.common.R.string
                    .kg_song_comment_cancle_follow : com.zaltatro.common.R.string
                    .kg_song_comment_follow);
            follow.setIcon(isFollowed ? R.drawable.duu : R.drawable.dut);
        }
    }

    public void setSourceType(String bySubject) {
        sourceType = bySubject;
    }
}
