/*
 * Keeps five voice tag views in a single-selection state. bindViews looks up the views and
 * attaches to each a holder with its type name, icon and description from the VoiceConfig arrays.
 * updateSelection shows selectedIcon on holders whose tag name matches and hides it on the rest.
 * Clicks go through the shared clickListener, which updates the selection and then notifies the
 * TagClickCallback. showOptions decides both the initial tag and whether the all-voices entry and
 * the intro are visible. Calling selectTag before bindViews only records the tag, and bindViews
 * applies it later.
 */
package com.zaltatro.android.aiRead.make;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.state.MakeStateManager;
import com.zaltatro.android.aiRead.config.VoiceConfig;
import com.zaltatro.android.aiRead.widget.AiSoundSelTagIcon;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 音色排版面板
 */
public class SoundTagPanel {
    private View aiSoundIntroCtn;
    private View aiReadSoundAll;
    private View aiSoundSelTagSks;
    private View aiSoundSelTagYl;
    private View aiSoundSelTagFrz;
    private View aiSoundSelTagHx;
    private TagClickCallback selectListener;
    private String selectedTag = null;
    private boolean showOptions = false;
    /**
     * Passed as the position argument of onTagClicked. It is assigned only here, so callbacks
     * always receive VoiceConfig.defaultVoice.
     */
    private int selectionSource = VoiceConfig.defaultVoice;
    /**
     * LinkedHashMap keeps insertion order, so updateSelection walks the holders in the order of
     * the views array. The keys are the clickable views themselves.
     */
    private LinkedHashMap<View, TagItemHolder> itemHolders = new LinkedHashMap<>(5);

    /**
     * With options, the initial tag is the voice chosen last. Without them, it is derived from the
     * voice index kept in MakeStateManager.
     */
    public SoundTagPanel(boolean showOptions) {
        this.showOptions = showOptions;
        if (showOptions) {
            selectedTag = MakeStateManager.getInstance().getSelectedVoiceId();
        } else {
            selectedTag = VoiceConfig.getVoiceId(VoiceConfig.defaultVoice, MakeStateManager.getInstance().getVoiceIndex());
        }
    }

    /**
     * 绑定子view，填充音色列表
     * 
     * @param contentView
     */
    public void bindViews(View contentView) {
        aiSoundIntroCtn = contentView.findViewById(R.id.ghp);
        aiReadSoundAll = contentView.findViewById(R.id.gho);
        aiSoundSelTagSks = contentView.findViewById(R.id.ghq);
        aiSoundSelTagYl = contentView.findViewById(R.id.ghs);
        aiSoundSelTagHx = contentView.findViewById(R.id.ghu);
        aiSoundSelTagFrz = contentView.findViewById(R.id.ghw);

        if (showOptions) {
            aiReadSoundAll.setVisibility(View.VISIBLE);
            aiSoundIntroCtn.setVisibility(View.VISIBLE);
        } else {
            aiReadSoundAll.setVisibility(View.GONE);
            aiSoundIntroCtn.setVisibility(View.GONE);
            // Without options the four voice views carry indices 0 to 3 as view tags, in the order
            // Yl, Sks, Frz, Hx. This order is not the order of the views array below.
            aiSoundSelTagYl.setTag(0);
            aiSoundSelTagSks.setTag(1);
            aiSoundSelTagFrz.setTag(2);
            aiSoundSelTagHx.setTag(3);
        }

        // Index i pairs each view with voiceTypes[i], voiceIcons[i] and voiceDescriptions[i], so
        // those arrays need at least five entries in this order. Index 0 is aiReadSoundAll, even
        // when it is hidden.
        View[] views = {aiReadSoundAll, aiSoundSelTagSks, aiSoundSelTagYl, aiSoundSelTagHx, aiSoundSelTagFrz};
        for (int i = 0; i < 5; i++) {
            itemHolders.put(views[i],
                    new TagItemHolder(views[i], VoiceConfig.voiceTypes[i], VoiceConfig.voiceIcons[i],
                            VoiceConfig.voiceDescriptions[i]));
            views[i].setOnClickListener(clickListener);
        }
        // 初始化选中状态
        updateSelection(selectedTag);
    }

    /**
     * 选中对应的tag
     * 
     * @param tagName
     */
    public void selectTag(String tagName) {
        // Changes only the markers and selectedTag; the callback is not invoked.
        updateSelection(tagName);
    }

    /**
     * 设置回调事件
     * 
     * @param listener
     */
    public void setSelectListener(TagClickCallback listener) {
        this.selectListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            TagItemHolder itemHolder = itemHolders.get(v);
            if (itemHolder == null)
                return;
            // The selection is updated before the callback, so the callback sees the new
            // selectedTag.
            updateSelection(itemHolder.tagName);

            if (selectListener != null) {
                selectListener.onTagClicked(selectedTag, selectionSource, v);
            }
        }
    };

    /**
     * 遍历修改选中状态,除了选中的view外其他的status=8
     * 
     * @param tagName
     */
    private void updateSelection(String tagName) {
        final Iterator<TagItemHolder> iterator = itemHolders.values().iterator();
        TagItemHolder itemHolder;
        while (iterator.hasNext()) {
            itemHolder = iterator.next();
            if (TextUtils.equals(itemHolder.tagName, tagName)) {
                itemHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
        // The tag is stored even when no holder matches, and in that case every marker is hidden.
        selectedTag = tagName;

    }

    public void release() {
    }

    /**
     * 排版面板中的el定义
     */
    private class TagItemHolder {
        public View root;
        public String tagName;
        public ImageView iconView;
        public TextView label;
        public AiSoundSelTagIcon selectedIcon;

        /**
         * The root must contain the ghj, ghk and ghl children; if the icon or label child is
         * missing, the calls below throw.
         */
        public TagItemHolder(View root, String tagName, int iconId, String text) {
            this.root = root;
            this.tagName = tagName;
            this.iconView = (ImageView) root.findViewById(R.id.ghj);
            this.label = (TextView) root.findViewById(R.id.ghk);
            this.selectedIcon = (AiSoundSelTagIcon) root.findViewById(R.id.ghl);
            iconView.setImageResource(iconId);
            label.setText(text);
        }
    }

    /**
     * 点击回调
     */
    public interface TagClickCallback {
        /**
         * position receives selectionSource, not the index of the clicked view.
         */
        void onTagClicked(String tag, int position, View view);
    }
}
