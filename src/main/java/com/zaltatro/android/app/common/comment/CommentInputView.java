package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.addplaylist.widget.CmtKeyboardInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.msgchat.bean.EmotionItem;
import com.zaltatro.android.app.player.comment.emoji.EmojiBoundWrapper;
import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.emoji.EmojiPanel;
import com.zaltatro.android.app.player.comment.emoji.EmojiPrefs;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.gifcomment.search.GifCommentSelectImgEntity;
import com.zaltatro.android.common.gifcomment.search.GifSearchPanel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;

/**
 * Adds an emoji panel and an optional GIF search panel on top of the comment keyboard. Panel type
 * 0 means no panel is open, and any other type counts as the input panel being shown. Back
 * presses, keyboard hiding, pause and panel-hidden events all close both panels through
 * hideAllPanels. Drafts are restored by the first image's mark or by a playlist. An emoji face and
 * a GIF cannot be attached at the same time.
 */
public class CommentInputView extends CommentKeyboardDelegate {
    /**
     * When false, hiding the emoji panel also hides the bottom bar and persists that the bar is
     * hidden.
     */
    protected boolean emojiBarShown = true;
    /**
     * Stored by updateSyncCheck and only consumed in onPanelShown.
     */
    private boolean pendingEmojiShown = false;
    private EmojiBoundWrapper emojiWrapper;
    private EmojiPanel emojiPanel;
    private SkinBasicTransIconBtn emojiSwitchButton;
    protected GifSearchPanel gifSearchPanel;
    private View bottomBar;

    public CommentInputView(Activity activity, ViewGroup contentView, DelegateFragment fragment) {
        super(activity, contentView, fragment);
        keepCursor = false;
    }

    /**
     * Updates the flag even before the panel exists; a panel created later does not receive this
     * value here.
     */
    public void setEmojiBarShown(boolean shown) {
        emojiBarShown = shown;
        if (this.emojiPanel != null) {
            this.emojiPanel.setEmojiBarShown(shown);
        }
    }

    /**
     * Same flag as setEmojiBarShown, but pushed to the panel through updateEmojiBarShown instead.
     */
    public void openAddPlaylistPage(boolean isOne) {
        emojiBarShown = isOne;
        if (emojiPanel != null) {
            emojiPanel.updateEmojiBarShown(isOne);
        }
    }


    @Override
    protected void setPanelVisible(boolean visible) {
        super.setPanelVisible(visible);
    }

    @Override
    protected void initEmojiViews() {
        // The GIF panel is built only when both of its views are in the inflated layout and images
        // are allowed, so gifSearchPanel may stay null and every use checks for that.
        boolean isGifViewsLoaded = (rootView.findViewById(R.id.gyv) != null
                && rootView.findViewById(R.id.huh) != null);
        if (isGifViewsLoaded && hasImageAttachment()) {
            gifSearchPanel = new GifSearchPanel(fragment, rootView);
            gifSearchPanel.setListener(new GifSearchPanel.Listener() {
                @Override
                public void onRequestKeyboard(long nothing) {
                    // Delays showing the keyboard by 300 ms.
                    showInputDelayed(300L);
                }

                @Override
                public void onGifSelected(GifCommentSelectImgEntity img) {
                    setGifImage(img);
                }

                @Override
                public void onRequestInputFocus() {
                    // The soft keyboard is forced up only while the emoji panel is in type 2.
                    if (emojiPanel != null && emojiPanel.getPanelType() == 2) {
                        DisplayUtils.showSoftInput(inputEditText);
                    }
                }
            });
        }
        emojiWrapper = (EmojiBoundWrapper) rootView.findViewById(R.id.fvl);
        emojiPanel = new EmojiPanel(fragment, emojiWrapper, rootView.findViewById(R.id.hug));
        emojiSwitchButton = (SkinBasicTransIconBtn) rootView.findViewById(R.id.hug);
        emojiSwitchButton.setVisibility(CommentConfigPrefs.getInstance().canUseEmoji() ? View.VISIBLE : View.GONE);
        bottomBar = rootView.findViewById(R.id.ja4);
        emojiPanel.setPanelListener(new EmojiPanel.PanelListener() {
            @Override
            public void onPanelTypeChanged(int type) {
                // Types 1 and 2 count as the panel being open; any other type is reported as
                // closed.
                boolean emojiPanelShown = (type == 1 || type == 2);
                // The cursor position is saved only when the edit text allows 2 or 3 lines, so
                // switching panels can restore it.
                if (inputEditText != null && (inputEditText.getMaxLines() == 3 || inputEditText.getMaxLines() == 2)) {
                    cursorPosition = inputEditText.getSelectionStart();
                }
                onInputStateChanged(emojiPanelShown);
            }

            @Override
            public void onPanelHeightChanged(int i) {
                if (gifSearchPanel != null) {
                    gifSearchPanel.onPanelHeightChanged(i);
                }
            }
        });
        emojiPanel.setVisibilityListener(new EmojiPanel.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                if (emojiSwitchButton != null) {
                    emojiSwitchButton.setImageResource(shown ? R.drawable.dvs : R.drawable.dw4);
                }
                // Only when the panel closes and the bar was not meant to stay visible, for
                // example after setEmojiBarShown(false).
                if (!shown && !emojiBarShown) {
                    EmojiPrefs.getInstance().setEmojiBarShown(false);
                    PlayerUtils.hideViews(bottomBar);
                }
            }
        });
        emojiPanel.setEmojiListener(new EmojiBoundWrapper.Listener() {
            @Override
            public void onEmotionClick(EmotionItem emotion) {
                EmojiHelper.insertEmotion(inputEditText, emotion);
            }

            @Override
            public void onEmojiFaceClick(EmojiFaceEntity emojiFaceEntity) {
                showEmojiFace(emojiFaceEntity, true);
            }
        });
    }

    public void showSyncTip() {
        if (emojiPanel != null) {
            emojiPanel.showSyncTip();
        }
    }

    @Override
    public void applySkin() {
        super.applySkin();
        if (gifSearchPanel != null) {
            gifSearchPanel.applySkin();
        }
    }

    @Override
    protected void onInputStateChanged(boolean emojiPanelShown) {
        super.onInputStateChanged(emojiPanelShown);
        if (gifSearchPanel != null) {
            gifSearchPanel.setPanelShown(emojiPanelShown);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (inputEditText != null && (inputEditText.getMaxLines() == 3 || inputEditText.getMaxLines() == 2)) {
            cursorPosition = inputEditText.getSelectionStart();
        }
        // GIF search gets text only while some panel is shown, search is not disabled, the panel
        // exists and the comments panel is not in detail mode.
        boolean contributePanelShown = commentsPanel != null && commentsPanel.getDetailMode();
        if (isInputPanelShown2() && !isGifSearchDisabled() && gifSearchPanel != null
                && !contributePanelShown) {
            gifSearchPanel.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (emojiPanel != null) {
            // Panels are closed only if initEmojiViews has created the emoji panel, because
            // hideAllPanels dereferences it.
            hideAllPanels();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (emojiPanel != null) {
            emojiPanel.release();
        }
        if (gifSearchPanel != null) {
            gifSearchPanel.release();
        }
    }

    @Override
    public void applyDraft(CommentContentEntity draft) {
        super.applyDraft(draft);
        // Only the first image is restored. Mark 1 is a local file, mark 6 an emoji face and mark
        // 2 a GIF; other marks restore nothing. A playlist is restored only when the draft has no
        // images.
        if (draft != null && CollectionUtils.isNotEmpty(draft.getImages())) {
            CommentContentEntity.ImagesBean bgImg = draft.getImages().get(0);
            if (bgImg.getMark() == 1) {
                Uri localUri = Uri.fromFile(new File(bgImg.getLocalPath()));
                setImageUri(localUri);
            } else if (bgImg.getMark() == 6) {
                EmojiFaceEntity emojiFaceEntity = EmojiFaceEntity.createFromImgBean(bgImg);
                // isClear is false, so a GIF already present blocks the emoji face with a toast.
                showEmojiFace(emojiFaceEntity, false);
            } else if (bgImg.getMark() == 2) {
                GifCommentSelectImgEntity gifImgEntity = new GifCommentSelectImgEntity();
                gifImgEntity.setUrl(bgImg.getUrlDynamic());
                gifImgEntity.setWidth(bgImg.getWidth());
                gifImgEntity.setHeight(bgImg.getHeight());
                setGifImage(gifImgEntity);
            }
        } else if (draft != null && draft.getPlaylist() != null) {
            onPlaylistSelected(CmtKeyboardInsertPlaylistView.toPlaylistEntity(draft.getPlaylist()));
        }
    }

    @Override
    public void saveDraft() {
        super.saveDraft();
    }

    @Override
    public void onPanelShown() {
        if (inputEditText == null) {
            return;
        }
        // Binds discovery tags, then restores panel visibility using the pending flag from
        // updateSyncCheck.
        DiscoveryTagHelper.bind(this, inputEditText, presenter.getTags());
        updatePanelVisibility(isInputPanelShown2(), pendingEmojiShown);
    }

    public void updateSyncCheck(boolean pendingEmojiShown) {
        this.pendingEmojiShown = pendingEmojiShown;
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        if (emojiPanel != null && emojiPanel.getPanelType() != 0) {
            hideAllPanels();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to close an open panel; with no panel open it falls through to the
        // parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && emojiPanel != null && emojiPanel.getPanelType() != 0) {
            hideAllPanels();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isInputPanelShown2() {
        if (emojiPanel == null) {
            return super.isInputPanelShown2();
        }
        // Reports shown if the keyboard panel is up or the emoji panel has a non-zero type.
        return super.isInputPanelShown2() || emojiPanel.getPanelType() != 0;
    }

    @Override
    public void onPanelHidden() {
        if (emojiPanel == null) {
            super.onPanelHidden();
        } else {
            hideAllPanels();
        }
    }

    /**
     * Requires emojiPanel to be non-null; its callers check this first.
     */
    private void hideAllPanels() {
        emojiPanel.hidePanel();
        if (gifSearchPanel != null) {
            gifSearchPanel.setPanelShown(false);
        }
    }

    /**
     * With isClear true the bottom layout is reset and any GIF is replaced. With false, an
     * existing GIF shows a toast and aborts. Either way, nothing is attached unless the face is
     * already downloaded.
     */
    public void showEmojiFace(EmojiFaceEntity emojiFaceEntity, boolean isClear) {
        if (isClear) {
            updateBottomBarWithRichLayout();
        } else if (imageLayout == null || !imageLayout.hasGifImage()) {
        } else {
            ToastUtils.show(activity, "表情与动图不能同时添加");
            return;
        }
        if (emojiFaceEntity == null || !emojiFaceEntity.isDownloaded()) {
            return;
        }
        updateBottomBarWithRichLayout();
        if (imageLayout != null) {
            // Clears the previous attachment first so only the face remains, then refreshes the
            // send button state.
            imageLayout.clear();
            imageLayout.setEmojiFace(emojiFaceEntity);
            refreshSendState();
        }
        if (isInputPanelShown2()) {
            if (uploadStatusFrame != null && imageLayout != null) {
                // Both the upload frame and the image layout are shown only when the layout holds
                // a URI.
                uploadStatusFrame.setVisibility(imageLayout.getUri() != null ? View.VISIBLE : View.GONE);
            }
            if (clearImageView != null && imageLayout != null) {
                imageLayout.setVisibility(imageLayout.getUri() == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void addEmojiFace(EmojiFaceEntity emojiFaceEntity) {
        emojiPanel.addEmojiFace(emojiFaceEntity);
    }

    /**
     * Subclasses return true to stop typed text from reaching GIF search.
     */
    protected boolean isGifSearchDisabled() {
        return false;
    }
}
