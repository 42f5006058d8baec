/*
 * Switches the comment input panel between normal mode and a reply-to-comment detail mode inside a
 * mixed comment list, and keeps the panel's views in step with that mode. toggleDetail swaps the
 * list fragment's presenter for a detail presenter built from the chosen comment, keeps the old
 * presenter so it can be put back, and remembers which panel it drove. The focus and text
 * callbacks feed back into this state: losing focus with empty text in reply mode leaves detail
 * mode, and typing in detail mode cancels the later cached-input reload. Each focus change runs
 * refreshViews, which records the intended visibility of three containers once, hides or restores
 * the extra container's children, then flips the action buttons and the source label.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentInputView;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.KtvOpusCommentPanel;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.AbsCommentTabMainFragment;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 评论输入控制器
 *
 */
public class CommentInputController {

    /**
     * Supplies arguments, presenters and strings; toggleDetail, refreshViews and updateSourceLabel
     * all return early while it is null.
     */
    private CommentsListFragment listFragment;

    /**
     * Extra container whose children are hidden in detail mode; taken lazily from the panel on the
     * first refresh and then kept.
     */
    private ViewGroup container;

    /**
     * Visibility of each extra-container child by index, captured on the first hide and set back
     * to null after a successful restore; null means no snapshot is pending.
     */
    protected boolean[] childVisibility;

    protected boolean detailMode = false;

    /**
     * Set to the entity of the latest toggleDetail call, so leaving with null clears it; compared
     * on the next entry to decide whether the draft must be wiped.
     */
    private CommentEntity currentEntity;

    /**
     * Panel picked when entering detail mode and reused on exit; stays null until the first entry,
     * which makes the exit and refresh paths do nothing.
     */
    private CommentKeyboardDelegate panel = null;
    /**
     * Set when detail mode is entered from normal mode and cleared once text is typed in detail
     * mode; if still set on exit, the panel reloads its cached input.
     */
    private boolean needsRestore;

    /**
     * Presenter the list used before detail mode; captured before it is replaced and put back on
     * exit.
     */
    private BaseCommentPresenter savedDetail;

    /**
     * Ids of extra-container children that stay visible in detail mode and are skipped when
     * visibilities are restored.
     */
    private HashSet<Integer> ignoredViewIds = new HashSet<Integer>(4);

    /**
     * Intended visibility of the at, sync and topic containers; filled once, so later refreshes
     * keep the first values even for other entities.
     */
    private HashMap<View, Integer> savedVisibilities = new HashMap<>(4);

    public CommentInputController() {
        initIgnoredIds();
    }

    private void initIgnoredIds() {
        ignoredViewIds.add(R.id.ja3);
        ignoredViewIds.add(R.id.hug);
        ignoredViewIds.add(R.id.ja7);
        ignoredViewIds.add(R.id.j6);
    }

    public void setListFragment(CommentsListFragment listFragment) {
        this.listFragment = listFragment;
    }

    public boolean getDetailMode() {
        return detailMode;
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public CommentEntity getCurrentEntity() {
        return currentEntity;
    }

    /**
     * 切换混合列表的二级展开
     *
     * @param showHot : 是否显示二级
     * @param mDetailInfo : 二级数据
     */
    public void toggleDetail(boolean showHot, CommentEntity mDetailInfo) {
        // Without a list fragment nothing can be swapped, and the mode flag and current entity
        // stay unchanged as well.
        if (listFragment == null) {
            return;
        }

        if (showHot) {
            // Must be read before setController below replaces it, or the original presenter would
            // be lost.
            savedDetail = listFragment.getController();

            // In a tab page the panel belongs to the parent fragment, which the cast requires to
            // be an AbsCommentTabMainFragment.
            if (listFragment.isInTabPage()) {
                panel = ((AbsCommentTabMainFragment) listFragment.getParentFragment()).commentPanel;
            } else {
                panel = listFragment.getKeyboardDelegate();
            }

            // The mode values 1 here and 4 on exit are passed through to the panel as they are.
            panel.setMode(1);
            panel.setCommentEntity(mDetailInfo);
            panel.onPasteRequested();
            listFragment.setController(buildDetailInfo(mDetailInfo));
            // Only an entry from normal mode sets the flag, so switching to another comment while
            // already in detail mode keeps its earlier value.
            if (!getDetailMode()) {
                needsRestore = true;
            }
            // With no previous entity the draft is always wiped; otherwise only a different
            // commentId wipes it, e.g. "a" then "b" clears, "a" then "a" keeps the typed text, and
            // a null new entity clears nothing.
            boolean needClearCache = currentEntity == null || (currentEntity != null && mDetailInfo != null
                    && !TextUtils.equals(currentEntity.commentId, mDetailInfo.commentId));
            if (needClearCache) {
                panel.clearInput();
                panel.getEditText().setText("");
                panel.setReplyEntity(null);
                panel.updateBottomBarWithRichLayout();
                if (panel instanceof KtvOpusCommentPanel) {
                    ((KtvOpusCommentPanel) panel).setExtraVisible(false);
                }
            }
        } else {
            // The presenter is put back only if a swap was recorded; otherwise the list's
            // presenter is left as it is.
            if (panel != null && savedDetail != null) {

                listFragment.setController(savedDetail);
                panel.setCommentEntity(null);
                panel.setMode(4);
            }

            // The flag is not cleared here, so it keeps its value until text is typed or detail
            // mode is entered again from normal mode.
            if (panel != null && needsRestore) {
                panel.loadCommentCacheAsync();
            }
        }

        // The mode flag and entity are updated only after the panel calls, so the needClearCache
        // check above compares against the previous entity.
        setDetailMode(showHot);

        currentEntity = mDetailInfo;
        if (panel instanceof CommentInputView) {
            ((CommentInputView) panel).openAddPlaylistPage(showHot);
        }
    }

    /**
     * Creates a CommentDetailFragment only to obtain its presenter, fed with the list's arguments,
     * the entity and its commentId; mDetailInfo must be non-null since its fields are read
     * directly.
     */
    private BaseCommentPresenter buildDetailInfo(CommentEntity mDetailInfo) {
        CommentDetailFragment detailFragment = new CommentDetailFragment();
        detailFragment.setArguments(listFragment.getArguments());
        detailFragment.initArguments();
        detailFragment.standalone = false;
        detailFragment.detailEntity = mDetailInfo;
        detailFragment.animation = mDetailInfo.commentId;
        return detailFragment.createController(listFragment, mDetailInfo.hash, mDetailInfo.resourceId,
                mDetailInfo.special_child_name);
    }

    /**
     * 焦点变化回调
     *
     * @param hasFocus
     */
    public void onInputFocusChanged(boolean hasFocus) {
        // Only a focus loss with empty input while the panel is in reply mode leaves detail mode;
        // every other case just refreshes.
        if (!hasFocus) { // 失去焦点
            if (panel != null && panel.getEditText() != null) {
                if (TextUtils.isEmpty(panel.getEditText().getText())) {
                    if (panel.isInReplyMode()) {
                        toggleDetail(false, null);
                    }
                }
            }
        }
        // Runs after a possible exit so the views reflect the mode just set.
        refreshViews();
    }

    /**
     * 文字变化回调
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text typed while the panel is visible in detail mode means the cached input must not
        // replace it when detail mode ends.
        if (panel != null && panel.isPanelVisible() && !TextUtils.isEmpty(s) && getDetailMode()) {
            needsRestore = false;
        }
    }

    /**
     * 刷新视图
     */
    private void refreshViews() {
        // Order matters: the visibility map is filled first so the restore path can apply it, then
        // children are hidden or restored, then buttons follow the mode.
        if (panel == null || listFragment == null) {
            return;
        }

        updateVisibilityMap();

        if (getDetailMode()) {
            saveAndHideViews();
        } else {
            restoreVisibility();
        }
        updateActionButtons();
    }

    private void updateVisibilityMap() {
        if (panel == null) {
            return;
        }

        // Local root view of the panel, which shadows the field holding the extra container.
        ViewGroup container = panel.getRootView();
        if (container == null) {
            return;
        }

        if (this.container == null) {
            this.container = panel.getExtraContainer();
        }

        // 只在首次记录需要恢复的按钮可见性
        if (CollectionUtils.isNotEmpty(savedVisibilities)) {
            return;
        }

        View atContainer = container.findViewById(R.id.j_u);
        View syncContainer = container.findViewById(R.id.j_x);
        View topicContainer = container.findViewById(R.id.j_z);

        int atVisibility = View.GONE;
        int syncCotnainerVisibility = View.GONE;
        int topicVisibility = View.GONE;

        // With no entity all three stay GONE; the sync container follows the panel's extra
        // content, and the at and topic containers show only for their own module codes.
        if (currentEntity != null) {
            syncCotnainerVisibility = panel.hasExtraContent() ? View.VISIBLE : View.GONE;

            if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(currentEntity.moduleCode)) {
                atVisibility = View.VISIBLE;
            }
            if ("94f1792ced1df89aa68a7939eaf2efca".equals(currentEntity.moduleCode)) {
                topicVisibility = View.VISIBLE;
            }
        }

        savedVisibilities.put(atContainer, atVisibility);
        savedVisibilities.put(syncContainer, syncCotnainerVisibility);
        savedVisibilities.put(topicContainer, topicVisibility);
    }

    private void restoreVisibility() {
        if (container == null) {
            return;
        }

        int count = container.getChildCount();
        // A snapshot taken with a different child count is not applied and, since this returns
        // before the reset, it stays in place.
        if (childVisibility == null || childVisibility.length != count) {
            return;
        }

        for (int i = 0; i < count; i++) {
            if (ignoredViewIds.contains(container.getChildAt(i).getId())) {
                continue;
            }
            // Ignored children are skipped because saveAndHideViews forces them visible rather
            // than recording their state.
            PlayerUtils.setViewsVisible(childVisibility[i], container.getChildAt(i));
        }
        // Clearing the snapshot lets the next entry into detail mode capture fresh visibilities.
        childVisibility = null;

        // The three mapped containers are then set last, overriding whatever the snapshot gave
        // them.
        if (CollectionUtils.isNotEmpty(savedVisibilities)) {
            for (Map.Entry<View, Integer> entry : savedVisibilities.entrySet()) {
                entry.getKey().setVisibility(entry.getValue());
            }
        }
    }

    private void saveAndHideViews() {
        if (container == null) {
            return;
        }
        int count = container.getChildCount();
        // The snapshot is taken only once, so repeated refreshes in detail mode never record
        // children that were already hidden.
        if (childVisibility == null) {
            childVisibility = new boolean[count];
            for (int i = 0; i < count; i++) {
                childVisibility[i] = PlayerUtils.isViewVisible(container.getChildAt(i));
            }
        }

        // E.g. with five children of which one has an ignored id, that one is shown and the other
        // four are hidden.
        for (int i = 0; i < count; i++) {
            if (ignoredViewIds.contains(container.getChildAt(i).getId())) {
                PlayerUtils.setViewsVisible(true, container.getChildAt(i));
                continue;
            }
            PlayerUtils.setViewsVisible(false, container.getChildAt(i));
        }
    }

    private void updateActionButtons() {
        if (panel == null) {
            return;
        }
        ViewGroup container = panel.getRootView();
        if (container == null) {
            return;
        }

        // Defaults to true; only a KtvOpusCommentPanel with GIF search disabled leaves these
        // buttons and the source label untouched.
        boolean isSearchAvailable = true;
        if (panel instanceof KtvOpusCommentPanel) {
            KtvOpusCommentPanel ktvOpusCommentPanel = (KtvOpusCommentPanel) panel;
            isSearchAvailable = !ktvOpusCommentPanel.isGifSearchDisabled();
        }

        if (isSearchAvailable) {
            // The first three buttons show only in normal mode and the last three only in detail
            // mode.
            PlayerUtils.setViewsVisible(!getDetailMode(),
                                        container.findViewById(com.zaltatro.common.R.id.mzpcv_checkable));
            PlayerUtils.setViewsVisible(!getDetailMode(), container.findViewById(R.id.az5));
            PlayerUtils.setViewsVisible(!getDetailMode(), container.findViewById(R.id.drn));
            PlayerUtils.setViewsVisible(getDetailMode(), container.findViewById(R.id.b43));
            PlayerUtils.setViewsVisible(getDetailMode(), container.findViewById(R.id.qa));
            PlayerUtils.setViewsVisible(getDetailMode(), container.findViewById(R.id.boz));

            updateSourceLabel();
        }
    }

    private void updateSourceLabel() {
        if (listFragment == null || currentEntity == null) {
            return;
        }

        String moduleCode = currentEntity.moduleCode;
        String source = null;
        if (moduleCode == null) {
            return;
        }

        // Two steps: module code to state, then state to string; any unlisted code falls to -1 and
        // gets the song label, while a null code leaves the label unchanged.
        int state;
        switch (moduleCode) {
            case "94f1792ced1df89aa68a7939eaf2efca":
                state = 0;
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                state = 1;
                break;
            case "137f95631b6c93ca635718c0aaa86845":
                state = 2;
                break;
            case "kugouaccount":
                state = 3;
                break;
            case "subject":
                state = 4;
                break;
            default:
                state = -1;
                break;
        }
        switch (state) {
            case 0:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_album);
                break;
            case 1:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_special);
                break;
            case 2:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_viper_pro);
                break;
            case 3:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_flow_zone);
                break;
            case 4:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_topic);
                break;
            default:
                source = listFragment.getString(com.zaltatro.common.R.string.kg_comment_to_song);
                break;
        }
        final TextView tipText = (TextView) panel.getTipText();
        final CheckBox syncCheckBox = panel.getSyncCheckBox();
        View syncContainer = panel.getSyncContainer();
        // For these module codes, or when the entity has a mGeneralize value, the tip, checkbox
        // and sync container are hidden, though the tip text and listener are still set below.
        boolean aiRadio = "aiaudioradio".equals(currentEntity.moduleCode);
        if ("circledycmt".equals(
                currentEntity.moduleCode) || currentEntity.mGeneralize != null || aiRadio) {
            PlayerUtils.setViewsVisible(false, tipText, syncCheckBox, syncContainer);
        }
        tipText.setText(source);
        // Tapping the tip flips the sync checkbox and tells the panel; click tracking errors are
        // swallowed so the toggle still runs.
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (syncCheckBox != null) {
                    boolean nextChecked = !syncCheckBox.isChecked();
                    syncCheckBox.setChecked(nextChecked);
                    panel.setSyncChecked(nextChecked);
                    panel.onSyncStateChanged();
                }
            }
        });
    }

}
