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

/**
 * Tab container for song comments. Adds the song header, back-key handling and keyboard-on-open.
 */
@FragmentId(id = 522453349)
public class CommentMainFragment extends AbsCommentTabMainFragment implements View.OnClickListener {
    protected CommentLeaveHelper keyHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyHelper = new CommentLeaveHelper(this);
        showIncomeTag = new SongCommentHeader(this, context);
        showIncomeTag.setupView(view);
        showIncomeTag.loadSingerQa(singerNameView, insertPlayIcon);
        // A back action from the header bar is offered to keyHelper, which decides whether it is
        // consumed.
        showIncomeTag.setClickInterceptor(new CommentBarDelegate.ClickInterceptor() {
            @Override
            public boolean onInterceptBack(View view) {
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
        // show_keyboard is one-shot: it is cleared after use so later resumes do not reopen the
        // keyboard. The keyboard appears 300 ms after resume.
        if (context != null && getArguments() != null && getArguments().getBoolean("show_keyboard", false)) {
            context.showKeyboardDelayed(300L);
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
        if (context != null && context.isEditing()) {
            context.exitEditing();
        }
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        showIncomeTag.bindComments(CommentManager.getInstance().getComments());
    }

    @Override
    protected void onInitData() {

    }

    public void onEventMainThread(CommentMainEvent event) {
    }

    /**
     * The count is shown in the title only when audioSelectedPos holds more than one entry.
     */
    public void onTabChanged(int commentCount) {
        if (showIncomeTag != null) {
            showIncomeTag.setTabIndex(commentCount);
            if (audioSelectedPos != null && audioSelectedPos.size() > 1) {
                showCommentCount(commentCount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onViewCreated ran, since showIncomeTag is not null-checked here.
        showIncomeTag.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the child at currentIndex receives the result.
        if (audioSelectedPos != null && audioSelectedPos.get(currentIndex) != null) {
            audioSelectedPos.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onViewCreated, so keyHelper is normally already set here.
        if (keyHelper != null) {
            keyHelper.recordResume(false);
        }
    }

    public void setListSelection(int pos) {
        if (audioSelectedPos.get(currentIndex).getListView() != null) {
            audioSelectedPos.get(currentIndex).getListView().setSelection(pos);
        }
    }

    @Override
    public int getStatusBarActionType() {
        if (SkinUtils.isLightSkin() || SkinUtils.isPureColorSkin() || SkinUtils.isCustomSkin()) {
            return 1;
        }
        return super.getStatusBarActionType();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (showIncomeTag != null) {
            showIncomeTag.applyThemeColor();
            showIncomeTag.bindComments(CommentManager.getInstance().getComments());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean conumse = super.onKeyDown(keyCode, event);
        // keyHelper sees the key only when super did not consume it.
        if (!conumse && keyHelper != null && keyHelper.handleBackKey(keyCode)){
            conumse = true;
        }
        return conumse;
    }

    @Override
    public void onTextChanged(String text) {
        super.onTextChanged(text);
        if (keyHelper != null) {
            keyHelper.setSourceTag(text);
            keyHelper.setAlbumId(singerNameView);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the input panel is still hidden.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        hideInputPanel(v);
    }
}
