/*
 * Hosts the tabbed song comment screen on AbsCommentTabMainFragment, adding a song header and a
 * leave helper that decides on back presses. onViewCreated must run first: it creates both
 * helpers, loads singer Q&A for childrenName and requestHash, and routes header back-clicks to the
 * leave helper. Child tabs call back into it, with CommentInnerListFragment.updateTitle reaching
 * onTabChanged and setChildrenId reaching onTextChanged. Activity results, list selection and skin
 * changes are passed on to the current tab or the header.
 */
package com.zaltatro.android.app.player.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.player.comment.diversion.CommentBarDelegate;
import com.zaltatro.android.app.player.comment.diversion.CommentLeaveHelper;
import com.zaltatro.android.app.player.comment.diversion.SongCommentHeader;
import com.zaltatro.android.app.player.comment.event.CommentMainEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;

@FragmentId(id = 522453349)
public class CommentMainFragment extends AbsCommentTabMainFragment implements View.OnClickListener {
    protected CommentLeaveHelper keyHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyHelper = new CommentLeaveHelper(this);
        songHeader = new SongCommentHeader(this, commentPanel);
        songHeader.setupView(view);
        songHeader.loadSingerQa(childrenName, requestHash);
        songHeader.setClickInterceptor(new CommentBarDelegate.ClickInterceptor() {
            @Override
            public boolean onInterceptBack(View view) {
                // A header back-click is treated like the hardware back key and is consumed only
                // if the leave helper handles it.
                return keyHelper != null && keyHelper.handleBackKey(KeyEvent.KEYCODE_BACK);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // show_keyboard is one-shot: the input opens after 300 ms and the flag is reset in the
        // same arguments, so later resumes leave the keyboard closed.
        if (commentPanel != null && getArguments() != null && getArguments().getBoolean("show_keyboard", false)) {
            commentPanel.showInputDelayed(300L);
            getArguments().putBoolean("show_keyboard", false);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void hideInputPanel(View view) {
        if (commentPanel != null && commentPanel.isPanelVisible()) {
            commentPanel.dismissInputPanel();
        }
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        // The header's new-item tip is refreshed from the CommentManager singleton each time a
        // refresh event is delivered on the main thread.
        songHeader.updateNewTip(CommentManager.getInstance().getUpdateItem());
    }

    @Override
    protected void onInitData() {

    }

    public void onEventMainThread(CommentMainEvent event) {
    }

    /**
     * The count is shown in the title only when innerFragments holds more than one entry.
     */
    public void onTabChanged(int commentCount) {
        // The header always gets the count; with innerFragments of size 1 nothing else happens,
        // with size 2 or more showCommentCount also runs.
        if (songHeader != null) {
            songHeader.setCommentCount(commentCount);
            if (innerFragments != null && innerFragments.size() > 1) {
                showCommentCount(commentCount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onViewCreated ran, since songHeader is not null-checked here.
        songHeader.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tab at currentIndex receives the result.
        if (innerFragments != null && innerFragments.get(currentIndex) != null) {
            innerFragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (keyHelper != null) {
            // keyHelper is already set here because onViewCreated runs before onActivityCreated.
            keyHelper.recordResume(false);
        }
    }

    public void setListSelection(int pos) {
        if (innerFragments.get(currentIndex).getListView() != null) {
            innerFragments.get(currentIndex).getListView().setSelection(pos);
        }
    }

    @Override
    public int getStatusBarActionType() {
        // Light, pure-colour and custom skins use action type 1; other skins keep the parent's
        // value.
        if (SkinUtils.isLightSkin() || SkinUtils.isPureColorSkin() || SkinUtils.isCustomSkin()) {
            return 1;
        }
        return super.getStatusBarActionType();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (songHeader != null) {
            songHeader.applyThemeColor();
            songHeader.updateNewTip(CommentManager.getInstance().getUpdateItem());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean conumse = super.onKeyDown(keyCode, event);
        // The leave helper is asked only when the parent did not consume the key.
        if (!conumse && keyHelper != null && keyHelper.handleBackKey(keyCode)){
            conumse = true;
        }
        return conumse;
    }

    @Override
    public void onTextChanged(String text) {
        super.onTextChanged(text);
        if (keyHelper != null) {
            // The tab's children id arrives here as text and becomes the leave helper's source
            // tag, with childrenName given as album id.
            keyHelper.setSourceTag(text);
            keyHelper.setAlbumId(childrenName);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors of any kind are swallowed so the input panel is still hidden.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        hideInputPanel(v);
    }
}
