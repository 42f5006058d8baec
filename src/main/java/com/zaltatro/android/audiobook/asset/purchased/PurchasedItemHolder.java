/*
 * Holds the views of one purchased-audio row and binds a KGLongAudio to them. The holder looks up
 * the row container, and its ItemWidgets finds the title, check box, icon button, play tag and
 * toggle views once. On each bind, ItemWidgets reads the current playback wrapper to decide
 * highlighting and title colour, and it switches between an edit layout with a check box and a
 * normal layout with icon and toggle. setEditMode and setPosition only store values, so they must
 * be called before bindAudio for the bind to reflect them.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.detail.widget.LongAudioItemPlayTagIcon;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PurchasedItemHolder {
    private View rootView;
    public ItemWidgets widgets;
    public View itemContainer;
    public PurchasedItemHolder(View itemView) {
        rootView=itemView;
        widgets=new ItemWidgets(itemView);
        itemContainer = itemView.findViewById(R.id.a5k);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Keeps the row's widgets together with the edit flag and list position that bindAudio reads.
     */
    public static class ItemWidgets {
        private SkinColorType textColorKey;
        private TextView titleView;
        private SkinCustomCheckbox checkBox; // 编辑模式下的选择框
        private SkinBasicIconBtn iconButton;
        private SongItemToggleBtn toggleButton;
        private Context context;
        /**
         * Read only by bindAudio; changing it has no visible effect until the next bind.
         */
        private boolean editMode = false;
        private View itemView;
        private View iconArea;
        private LongAudioItemPlayTagIcon playTagIcon;
        private View rightArea;
        /**
         * The adapter position, used to look up selection in EnvManager and stored as a tag on the
         * check box, icon button and toggle so click handlers can find the row.
         */
        private int position = 0;

        public ItemWidgets(View itemView) {
            context = itemView.getContext();
            this.itemView = itemView;
            findViews(itemView);
        }

        private void findViews(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.dn3);
            checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.qa);
            iconButton = (SkinBasicIconBtn) convertView.findViewById(R.id.enc);
            // The icon area is the icon button itself, so hiding the area hides the button.
            iconArea = iconButton;
            playTagIcon = (LongAudioItemPlayTagIcon) convertView.findViewById(R.id.enf);
            rightArea = convertView.findViewById(R.id.ene);
            toggleButton = (SongItemToggleBtn) convertView.findViewById(R.id.nn);
        }

        public LongAudioItemPlayTagIcon getPlayTagIcon() {
            return playTagIcon;
        }

        public SkinBasicIconBtn getIconButton() {
            return iconButton;
        }

        public View getIconArea() {
            return iconArea;
        }

        public SongItemToggleBtn getToggleButton() {
            return toggleButton;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        /** Whether the row's check box can be ticked (it stays visible in edit mode either way). */
        public void setCheckable(boolean checkable) {
            if (checkBox != null) {
                checkBox.setEnabled(checkable);
            }
        }

        public void setPosition(int pos) {
            position = pos;
        }

        /**
         * Binds title, tags and colours first through bindPlayState, then lays out edit or normal
         * mode, and finally sets the background and play tag. Both the play-state check and the
         * background use the same wrapper read at the start, so one bind gives a consistent state.
         */
        public void bindAudio(KGLongAudio audio) {
            //update play state
            KGMusicWrapper mWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            PlaybackServiceUtil.getPreviousKGMusicWrapper();
            // Gives the toggle 18dp of horizontal padding on each side, converted to pixels for
            // the current screen density.
            toggleButton.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 18.0F), 0, DisplayUtils.dip2px(
                    KGCommonApplication.getContext(),
                    18.0F), 0);
            bindPlayState(audio, mWrapper);
            // update selected status
            if (editMode) {
                getIconArea().setVisibility(View.GONE);
                ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
                getCheckBox().setChecked(EnvManager.isEditItemSelected(position));
                getCheckBox().setTag(position);
                getToggleButton().setVisibility(View.GONE);
            } else {
                getIconArea().setVisibility(View.VISIBLE);
                ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
                getToggleButton().setVisibility(View.VISIBLE);
            }

            boolean isPlaying = PlaybackServiceUtil.isCurrentAudio(mWrapper, audio);
            // The playing row gets the skin-dependent highlight, and every other row gets the
            // fixed a44 colour. Both branches set the same play-tag text.
            if (isPlaying) {
                getPlayTagIcon().setText(String.valueOf(audio.getPlayTagValue()));
                applyItemBackground();
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.a44));
                getPlayTagIcon().setText(String.valueOf(audio.getPlayTagValue()));
            }
        }
        /**
         * On a custom skin the highlight is the primary text colour at 2% alpha, so it follows the
         * skin; otherwise it uses the skin's bold-line colour.
         */
        private void applyItemBackground() {
            int stateBackgroundColor;
            if (SkinUtils.isCustomSkin()) {
                stateBackgroundColor = SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02F);
            } else {
                stateBackgroundColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
            }
            itemView.setBackgroundColor(stateBackgroundColor);
        }

        /**
         * Clears any title drawables and padding left over from a recycled row. It tags the icon
         * button under the fp key and the toggle directly with the position, then colours the
         * title headline when playing and primary text otherwise.
         */
        private void bindPlayState(KGLongAudio audio, KGMusicWrapper playWrapper) {
            getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            getTitleView().setText(audio.getDisplayName());
            getIconButton().setTag(R.id.fp, position);
            getToggleButton().setTag(position);

            int normalTitleColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            boolean isPlaying = PlaybackServiceUtil.isCurrentAudio(playWrapper, audio);
            if (isPlaying) {
                updateTitleColor(true);
            } else {
                updateTitleColor(false);
                getTitleView().setAlpha(1F);
            }
            if (isPlaying) {
                getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            } else {
                getTitleView().setTextColor(normalTitleColor);
            }

            getTitleView().setPadding(0, 0, 0, 0);
        }

        /**
         * Only dims non-playing titles to 30% of the primary text colour. For a playing item it
         * changes nothing on screen.
         */
        public void updateTitleDimmed(boolean isPlaying) {
            textColorKey = SkinColorType.PRIMARY_TEXT;
            if (!isPlaying) {
                titleView.setTextColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(textColorKey), 0.3F));
                getTitleView().setAlpha(1F);
            }
        }

        public TextView getTitleView() {
            return titleView;
        }

        public SkinCustomCheckbox getCheckBox() {
            return checkBox;
        }

        /**
         * Playing titles use the headline colour at full opacity. Other titles use the primary
         * colour, and their alpha is left as it was.
         */
        public void updateTitleColor(boolean isPlaying) {
            if (isPlaying) {
                textColorKey = SkinColorType.HEADLINE_TEXT;
                titleView.setTextColor(SkinManager2.getInstance().getColor(textColorKey));
                titleView.setAlpha(1F);
            } else {
                textColorKey = SkinColorType.PRIMARY_TEXT;
                titleView.setTextColor(SkinManager2.getInstance().getColor(textColorKey));
            }
        }
    }
}
