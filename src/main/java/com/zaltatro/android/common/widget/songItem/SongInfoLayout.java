/*
 * Lays out optional song-row info widgets in a horizontal row: a correct-name container, a right
 * container holding listen-count and BPM sub-layouts, and a list-edit button added last. Each
 * widget is built the first time it is shown. Showing a widget points an external anchor view's
 * RelativeLayout LEFT_OF rule at this layout. Hiding the last visible widget moves the anchor back
 * to a drag handle or the right-menu id and sets this layout GONE. setPlayCount also derives a
 * right margin from the count text's width and the item type. Set the anchor, right-menu id and
 * sort type before toggling widgets, because the restore step reads them.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinCustomImageView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class SongInfoLayout extends LinearLayout implements SkinAware {

    private RelativeLayout bpmLayout;
    private TextView listenCountText;
    private TextView bpmValueText;
    private RelativeLayout listenCountLayout;
    private KGImageView bpmIconView;
    private KGImageView listenCountIconView;
    /**
     * Both containers are created in initViews, so they are never null. Children run left to
     * right: correct-name container, right container, then the list-edit button once it is
     * created.
     */
    private FrameLayout correctNameContainer;
    private FrameLayout rightContainer;
    /**
     * Id that the anchor is put LEFT_OF once every info widget is hidden; it is -1 until
     * setRightMenuLayoutId is called.
     */
    private int rightMenuLayoutId = -1;
    /**
     * While this is null, the show/hide setters change only the widgets, and this layout's own
     * visibility is left untouched.
     */
    private View anchorView;
    private SkinCustomImageView listEditButton;
    private SkinCustomImageView correctNameButton;
    private Context context;
    /**
     * Stays -1 until setPlayCount measures a count on an existing listen-count layout.
     */
    private int customRightMargin = -1;
    private int txtMeasureLength = 0;//listen count文本度量长度
    /**
     * Read only by getCaculateRightMargin, together with itemType, so changing either affects the
     * margin only on the next setPlayCount.
     */
    private boolean editMode;
    /**
     * The value 6 makes restoreAnchorAlignment prefer a visible drag-handle sibling over
     * rightMenuLayoutId.
     */
    private int sortType;
    private int itemType;

    /**
     * Both constructors store the context before initViews, which uses it to build the two
     * containers.
     */
    public SongInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SongInfoLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setRightMenuLayoutId(int resId) {
        rightMenuLayoutId = resId;
    }


    private void initViews() {
        // The LEFT_OF rule in alignAnchorToInfo targets this id, so it must be set before any
        // anchor alignment.
        setId(R.id.song_info_layout);
        rightContainer = new FrameLayout(context);
        correctNameContainer = new FrameLayout(context);
        correctNameContainer.setId(R.id.local_correct_name_layout);
        addView(correctNameContainer);
        addView(rightContainer);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }


    /**
     * Showing creates the view if needed before aligning, so bpmLayout is non-null below. Hiding
     * does nothing until the view exists. Anchor re-alignment runs after this view becomes GONE,
     * so it takes effect only if no other info widget is visible at that moment.
     */
    public void setBpmVisible(boolean show) {
        if (show) {
            createBpmLayout();
            alignAnchorToInfo();
            bpmLayout.setVisibility(VISIBLE);
        } else {
            if (bpmLayout != null) {
                bpmLayout.setVisibility(GONE);
                restoreAnchorAlignment();
            }
        }
    }

    /**
     * Both the button and its container are toggled, because isInfoAreaHidden checks the
     * container's visibility, not the button's.
     */
    public void setCorrectNameVisible(boolean visible) {
        if (visible) {
            createCorrectNameButton();
            alignAnchorToInfo();
            correctNameButton.setVisibility(VISIBLE);
            correctNameContainer.setVisibility(VISIBLE);
        } else {
            // The container always exists from initViews, so hiding always reaches
            // restoreAnchorAlignment, even if the button was never created.
            if (correctNameContainer != null) {
                if (correctNameButton != null)
                    correctNameButton.setVisibility(GONE);
                correctNameContainer.setVisibility(GONE);
                restoreAnchorAlignment();
            }
        }
    }

    public void setListEditBtnVisible(boolean show) {
        if (show) {
            createListEditButton();
            alignAnchorToInfo();
            listEditButton.setVisibility(VISIBLE);
        } else {
            if (listEditButton != null) {
                listEditButton.setVisibility(GONE);
                restoreAnchorAlignment();
            }
        }
    }

    public void setPlayCountViewVisible(boolean visible) {
        if (visible) {
            createListenCountLayout();
            alignAnchorToInfo();
            listenCountLayout.setVisibility(VISIBLE);
        } else {
            if (listenCountLayout != null) {
                listenCountLayout.setVisibility(GONE);
                restoreAnchorAlignment();
            }
        }
    }

    /**
     * Does nothing until setPlayCountViewVisible(true) has created the listen-count views.
     */
    public void setPlayCount(long count) {
        if (listenCountLayout != null) {
            // Negative counts show as 0. Exactly 100000 gives the capped label, and any larger
            // count adds a plus, so 250000 shows as 10万+.
            long validCount = Math.max(count, 0);
            String txt;
            if (validCount == 100000) {
                txt = "10万";
            } else if (validCount > 100000) {
                txt = "10万+";
            } else {
                txt = validCount + "";
            }
            listenCountText.setText(txt);
            if (!TextUtils.isEmpty(txt)) {
                // The text width less 4dp, floored at 0, is subtracted from the base margin plus
                // 15dp, and single-digit counts lose 1dp more. If dpToPx maps 1dp to 1px, itemType
                // 4 outside edit mode and a count of 7 measuring 6px give txtMeasureLength 2 and a
                // margin of 91 - 2 + 15 - 1 = 103.
                txtMeasureLength = Math.max(0, (int) (listenCountText.getPaint()
                        .measureText(txt)) - DisplayUtils.dpToPx(4f));
                customRightMargin = getCaculateRightMargin() - txtMeasureLength + DisplayUtils.dpToPx(15f);

                if (validCount < 10) {
                    customRightMargin -= DisplayUtils.dpToPx(1f);
                }
            }
        }
    }

    public RelativeLayout getmCountLayout() {
        return listenCountLayout;
    }


    /**
     * 设置bpm值
     *
     * @param speed bpm值
     */
    public void setBpmValue(float speed) {
        // Does nothing until setBpmVisible(true) has built the BPM views. Values that
        // LocalMusicHelper rejects show the unknown label instead of a number.
        if (bpmValueText != null) {
            if (!LocalMusicHelper.isValidBpm(speed)) {
                bpmValueText.setText("未知");
            } else {
                bpmValueText.setText(LocalMusicHelper.formatBpm(speed));
            }
        }
    }

    /**
     * Returns at once if the button already exists. The button starts GONE inside the
     * always-present container, so setCorrectNameVisible decides when it appears.
     */
    private void createCorrectNameButton() {
        if (correctNameButton != null) {
            return;
        }
        correctNameButton = new SkinCustomImageView(context);
        correctNameButton.setId(R.id.local_correct_name_btn);
        correctNameButton.setVisibility(GONE);
        correctNameButton.setImageResource(R.drawable.svg_kg_local_music_correct_name_btn);
        correctNameButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
        correctNameButton.setContentDescription("智能纠名");
        correctNameButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        correctNameButton.setNormalAlpha(0.6f);
        correctNameButton.setPadding(DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0, DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0);
        FrameLayout.LayoutParams correctNameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                DisplayUtils.dipToPx(context, 55.0f));
        correctNameContainer.addView(correctNameButton, correctNameParams);
    }

    public int getCustomRightMargin() {
        return customRightMargin;
    }

    public int getTxtMeasureLength() {
        return txtMeasureLength;
    }

    /**
     * 创建bpm对应的view内容
     */
    private void createBpmLayout() {
        // Built only once, inside rightContainer next to the listen-count layout. The icon sits on
        // top with the value text centered below it. Both take the current skin color here and are
        // recolored by updateSkin.
        if (bpmLayout != null) {
            return;
        }
        bpmLayout = new RelativeLayout(context);
        bpmLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bpmLayout.setId(R.id.local_bpm_layout);
        bpmLayout.setPadding(DisplayUtil.dipToPixel(context, 15), 0, DisplayUtils.dpToPx(15f), 0);
        RelativeLayout.LayoutParams bpmParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightContainer.addView(bpmLayout, bpmParams);

        RelativeLayout.LayoutParams bpmIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bpmIconView = new KGImageView(context);
        bpmIconView.setId(R.id.local_bpm_icon_img_view);
        bpmIconView.setImageResource(R.drawable.kg_local_bpm_icon);
        bpmIconView.setAlpha(0.6f);
        bpmLayout.addView(bpmIconView, bpmIconParams);

        RelativeLayout.LayoutParams bpmValueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bpmValueParams.addRule(RelativeLayout.BELOW, R.id.local_bpm_icon_img_view);
        bpmValueParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bpmValueParams.topMargin = DisplayUtils.dpToPx(2.5f);
        bpmValueText = new TextView(context);
        bpmValueText.setEllipsize(TextUtils.TruncateAt.END);
        bpmValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        bpmValueText.setAlpha(0.6f);
        bpmLayout.addView(bpmValueText, bpmValueParams);

        bpmIconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        bpmValueText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
    }

    /**
     * Public and idempotent. Unlike the other widgets, it is added straight to this layout after
     * both containers. It therefore sits at the right end, with a fixed 50dp by 60dp size.
     */
    public void createListEditButton() {
        if (listEditButton != null) {
            return;
        }
        listEditButton = new SkinCustomImageView(context);
        listEditButton.setId(R.id.list_edit_btn_item);
        listEditButton.setVisibility(GONE);
        listEditButton.setPadding(DisplayUtils.dipToPx(context, 15), 0, DisplayUtils.dipToPx(context, 15), 0);
        listEditButton.setImageResource(R.drawable.magic_eye_group_change_icon);
        listEditButton.setNormalAlpha(0.5f);
        listEditButton.setAlpha(0.5f);
        listEditButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        listEditButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
        LayoutParams editBtnParams = new LayoutParams(DisplayUtils.dpToPx(50), DisplayUtils.dipToPx(context, 60));
        addView(listEditButton, editBtnParams);
    }

    /**
     * Built only once, inside rightContainer. The icon is vertically centered with a 15dp left
     * margin. The count text sits to the icon's right, pulled 3dp back over it and top-aligned
     * 1.5dp lower, so it reads like a small badge at the icon's upper right.
     */
    private void createListenCountLayout() {
        if (listenCountLayout != null) {
            return;
        }
        listenCountLayout = new RelativeLayout(context);
        listenCountLayout.setId(R.id.btn_local_listen_count_layout);
        RelativeLayout.LayoutParams listenCountLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightContainer.addView(listenCountLayout, listenCountLayoutParams);

        listenCountIconView = new KGImageView(context);
        listenCountIconView.setId(R.id.btn_local_listen_count_icon_view);
        listenCountIconView.setImageResource(R.drawable.song_item_listen_count_new);
        listenCountIconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        listenCountIconView.setAlpha(0.6f);
        listenCountIconView.setPadding(0, DisplayUtil.dipToPixel(context, 6), 0, DisplayUtil.dipToPixel(context, 6));

        RelativeLayout.LayoutParams listenCountIconViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listenCountIconViewParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        listenCountIconViewParams.leftMargin = DisplayUtils.dpToPx(15f);
        listenCountLayout.addView(listenCountIconView,
                listenCountIconViewParams);

        listenCountText = new TextView(context);
        listenCountText.setId(R.id.btn_local_listen_count_icon);
        listenCountText.setSingleLine(true);
        listenCountText.setIncludeFontPadding(false);
        listenCountText.setEllipsize(TextUtils.TruncateAt.END);
        listenCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        listenCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        listenCountText.setAlpha(0.6f);

        RelativeLayout.LayoutParams listenTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        listenTextParams.addRule(RelativeLayout.ALIGN_TOP,
                R.id.btn_local_listen_count_icon_view);
        listenTextParams.addRule(RelativeLayout.RIGHT_OF,
                R.id.btn_local_listen_count_icon_view);
        listenTextParams.leftMargin = -DisplayUtils.dpToPx(3f);
        listenTextParams.topMargin = DisplayUtils.dpToPx(1.5f);
        listenCountLayout.addView(listenCountText, listenTextParams);
    }


    public SkinCustomImageView getListEditBtn() {
        return listEditButton;
    }

    public SkinCustomImageView getCorrectNameBtn() {
        return correctNameButton;
    }

    /**
     * Runs on every show, before the widget itself is made visible. It makes this layout VISIBLE
     * again, since restoreAnchorAlignment may have set it GONE. It then points the anchor LEFT_OF
     * this layout with a zero right margin. Only anchors with RelativeLayout params are changed.
     */
    private void alignAnchorToInfo() {
        if (anchorView != null) {
            setVisibility(VISIBLE);
            ViewGroup.LayoutParams params = anchorView.getLayoutParams();
            if (params != null && params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, R.id.song_info_layout);
                ((RelativeLayout.LayoutParams) params).rightMargin = 0;
                anchorView.setLayoutParams(params);
            }
        }
    }

    private void restoreAnchorAlignment() {
        // Leaves the anchor alone while any info widget is still visible, so only the last hide
        // moves it back.
        if (!isInfoAreaHidden()) {
            return;
        }
        if (anchorView != null) {
            setVisibility(GONE);
            ViewGroup.LayoutParams params = anchorView.getLayoutParams();
            if (params != null && params instanceof RelativeLayout.LayoutParams) {
                // With sort type 6, the anchor's parent must be a RelativeLayout, or the cast
                // throws. A visible drag handle there wins over rightMenuLayoutId. addRule
                // overwrites the earlier LEFT_OF target, replacing the rule set by
                // alignAnchorToInfo.
                if (sortType == 6) {
                    RelativeLayout container = (RelativeLayout) anchorView.getParent();
                    View parent = container.findViewById(R.id.drag_handle);
                    if (parent != null && parent.getVisibility() == View.VISIBLE) {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
                    } else {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, rightMenuLayoutId);
                    }
                } else {
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, rightMenuLayoutId);
                }
                anchorView.setLayoutParams(params);
            }
        }
    }

    /**
     * True only when none of the four widgets is VISIBLE. A widget that was never created counts
     * as hidden.
     */
    private boolean isInfoAreaHidden() {
        boolean listenState = listenCountLayout != null && listenCountLayout.getVisibility() == VISIBLE;
        boolean listEditState = listEditButton != null && listEditButton.getVisibility() == VISIBLE;
        boolean bpmState = bpmLayout != null && bpmLayout.getVisibility() == VISIBLE;
        boolean correctNameState = correctNameContainer != null && correctNameContainer.getVisibility() == VISIBLE;
        return bpmState || listenState || listEditState || correctNameState ? false : true;
    }

    /**
     * Re-reads the BASIC_WIDGET color for each widget built so far. Checking bpmLayout is enough
     * for its icon and text, because createBpmLayout creates all three together. The list-edit and
     * correct-name buttons recolor through their own skin handling.
     */
    @Override
    public void updateSkin() {
        if (bpmLayout != null) {
            bpmIconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            bpmValueText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        }
        if (listEditButton != null) {
            listEditButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
        }
        if (listenCountText != null) {
            listenCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        }
        if (correctNameButton != null) {
            correctNameButton.updateSkin();
        }
        if (listenCountIconView != null) {
            listenCountIconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        }
    }

    public void setEditMode(boolean show) {
        editMode = show;
    }

    public void setItemType(int type) {
        itemType = type;
    }

    public int getItemType() {
        return itemType;
    }

    public RelativeLayout getmListenCountView() {
        return listenCountLayout;
    }

    /**
     * Base right margin before the text width is subtracted. In edit mode it is 0 for item type 14
     * and 25dp otherwise. Outside edit mode it is 102dp for types 10, 1 and 7, 88dp for 14, 91dp
     * for 4, and 55dp for any other type.
     */
    private int getCaculateRightMargin() {
        if (editMode) {
            if (itemType == 14) {
                return DisplayUtils.dpToPx(0);
            } else {
                return DisplayUtils.dpToPx(25);
            }
        }

        if (itemType == 10 || itemType == 1 ||
                itemType == 7) {
            return DisplayUtils.dpToPx(102);
        } else if (itemType == 14) {
            return DisplayUtils.dpToPx(88);
        } else if (itemType == 4) {
            return DisplayUtils.dpToPx(91);
        } else {
            return DisplayUtils.dpToPx(55);
        }
    }
}
