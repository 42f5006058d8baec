package com.zaltatro.android.app.player.comment.emoji;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The emoji panel of a comment input: its switch button opens the emoji board in place of the
 * keyboard and closes it again. The panel's type tells what is open: 0 nothing, 1 the board.
 * The emoji bar (the switch) can be put away and shown again.
 */
public class EmojiPanel {

    /** Hears the panel open and close (its type) and its height change. */
    public interface PanelListener {
        void onPanelTypeChanged(int type);

        void onPanelHeightChanged(int height);
    }

    /** Hears the board show and hide. */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean shown);
    }

    private final DelegateFragment fragment;
    private final EmojiBoundWrapper wrapper;
    private final View switchButton;
    private PanelListener panelListener;
    private VisibilityListener visibilityListener;
    private int panelType = 0;
    private boolean emojiBarShown;

    public EmojiPanel(DelegateFragment fragment, EmojiBoundWrapper wrapper, View switchButton) {
        this.fragment = fragment;
        this.wrapper = wrapper;
        this.switchButton = switchButton;
        this.emojiBarShown = EmojiPrefs.getInstance().isEmojiBarShown();
        if (wrapper != null) {
            wrapper.setVisibility(View.GONE);
        }
        if (switchButton != null) {
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (panelType == 0) {
                        showPanel();
                    } else {
                        hidePanel();
                    }
                }
            });
        }
    }

    public void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setEmojiListener(EmojiBoundWrapper.Listener listener) {
        if (wrapper != null) {
            wrapper.setListener(listener);
        }
    }

    public int getPanelType() {
        return panelType;
    }

    /** Offers the emoji bar (its switch) or puts it away. */
    public void setEmojiBarShown(boolean shown) {
        emojiBarShown = shown;
        if (switchButton != null) {
            switchButton.setVisibility(shown || panelType != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** As setEmojiBarShown, while the input changes what it shows (an added playlist, say). */
    public void updateEmojiBarShown(boolean shown) {
        setEmojiBarShown(shown);
    }

    /** Brings the emoji bar back into view, so the user sees where the board opens. */
    public void showSyncTip() {
        setEmojiBarShown(true);
    }

    /** Opens the board in place of the keyboard. */
    public void showPanel() {
        if (wrapper == null || panelType == 1) {
            return;
        }
        if (fragment != null && fragment.getActivity() != null) {
            DisplayUtils.hideSoftInput(fragment.getActivity());
        }
        wrapper.setVisibility(View.VISIBLE);
        setPanelType(1);
    }

    /** Closes the board. */
    public void hidePanel() {
        if (panelType == 0) {
            return;
        }
        if (wrapper != null) {
            wrapper.setVisibility(View.GONE);
        }
        setPanelType(0);
        if (!emojiBarShown && switchButton != null) {
            switchButton.setVisibility(View.GONE);
        }
    }

    private void setPanelType(int type) {
        panelType = type;
        if (panelListener != null) {
            panelListener.onPanelTypeChanged(type);
            panelListener.onPanelHeightChanged(type == 0 || wrapper == null ? 0 : wrapper.getHeight());
        }
        if (type != 0 && wrapper != null && wrapper.getHeight() == 0) {
            wrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    if (panelType != 0 && panelListener != null) {
                        panelListener.onPanelHeightChanged(bottom - top);
                    }
                }
            });
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(type != 0);
        }
    }

    public void addEmojiFace(EmojiFaceEntity emojiFaceEntity) {
        if (wrapper != null) {
            wrapper.addEmojiFace(emojiFaceEntity);
        }
    }

    /** The page goes: the board lets go of its listeners. */
    public void release() {
        panelListener = null;
        visibilityListener = null;
        if (wrapper != null) {
            wrapper.setListener(null);
        }
    }
}
