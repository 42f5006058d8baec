/*
 * A screen where the user picks who can see a post: "all", "fans", "friends" or "self".
 * onViewCreated reads the starting choice from the "type" argument, builds the title bar and the
 * four option rows, and marks the matching icon. Every click goes through onClick, which tracks
 * the view and then calls handleClick. An option click updates selectedType. The post button
 * publishes a VisibilityLabel with the current choice on the default EventBus and then closes the
 * screen; cancel closes without publishing.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.topic.model.VisibilityLabel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

@FragmentId(746078221)
public class DynamicPermissionFragment extends DelegateFragment implements View.OnClickListener {
    private TextView sendButton;
    /**
     * Holds the current choice. It starts as the "type" argument and changes only when an option
     * row is clicked.
     */
    private String selectedType;
    private FrameLayout postButton;
    private View allOption, fansOption, friendsOption, selfOption;
    /**
     * The check icons are made non-clickable in initFilterViews, so taps on them reach the option
     * row behind them.
     */
    ImageView allIcon, fansIcon, friendsIcon, selfIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c60, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must exist and hold "type", because selectType switches on this string and
        // a switch on a null String throws NullPointerException.
        selectedType = getArguments().getString("type");
        initTitleBar();
        initFilterViews();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Re-applies the send button colors so they follow the new skin.
        updateSkinColors();
    }

    /**
     * Builds a new background with 13dp corners on each call. Night and custom skins get a white
     * fill with headline-colored text. Other skins get the common widget color as fill with white
     * text.
     */
    private void updateSkinColors() {
        sendButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(13.0F));

        if (SkinUtils.isNightSkin() || SkinUtils.isCustomSkin()) {
            // -1 as an ARGB int is opaque white.
            drawable.setColor(-1);
            sendButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else {
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            sendButton.setTextColor(-1);
        }
        sendButton.setBackground(drawable);
    }

    private void initTitleBar() {
        View view = findViewById(R.id.yz);
        DisplayUtils.adjustTitleBar(view, getActivity(), view.getParent());
        sendButton = (TextView) findViewById(com.zaltatro.common.R.id.title_bar_btn_send);
        postButton = (FrameLayout) findViewById(com.zaltatro.common.R.id.fl_post);

        findViewById(com.zaltatro.common.R.id.title_bar_btn_cancel).setOnClickListener(this);
        postButton.setOnClickListener(this);
        // Must run after sendButton is looked up above, since it paints that view.
        updateSkinColors();
    }

    private void initFilterViews() {
        allIcon = (ImageView) findViewById(R.id.lf0);
        fansIcon = (ImageView) findViewById(R.id.lf3);
        friendsIcon = (ImageView) findViewById(R.id.lf7);
        selfIcon = (ImageView) findViewById(R.id.lf_);
        allIcon.setClickable(false);
        fansIcon.setClickable(false);
        friendsIcon.setClickable(false);
        selfIcon.setClickable(false);

        allOption = findViewById(R.id.lex);
        fansOption = findViewById(R.id.lf1);
        friendsOption = findViewById(R.id.lf4);
        selfOption = findViewById(R.id.lf8);

        // Passes false because selectedType already holds this value; only the icons need marking.
        selectType(selectedType, false);

        allOption.setOnClickListener(this);
        fansOption.setOnClickListener(this);
        friendsOption.setOnClickListener(this);
        selfOption.setOnClickListener(this);
    }

    private void resetFilterIcons() {
        setIconSelected(allIcon, false);
        setIconSelected(fansIcon, false);
        setIconSelected(friendsIcon, false);
        setIconSelected(selfIcon, false);
    }

    /**
     * Clears all four icons, then marks the one for the type. For example, selectType("fans",
     * true) marks only fansIcon and stores "fans". An unknown string leaves every icon unmarked.
     * With true it is still stored.
     */
    private void selectType(String type, boolean changeSelected) {
        resetFilterIcons();
        switch (type) {
            case "fans":
                setIconSelected(fansIcon, true);
                break;
            case "friends":
                setIconSelected(friendsIcon, true);
                break;
            case "self":
                setIconSelected(selfIcon, true);
                break;
            case "all":
                setIconSelected(allIcon, true);
                break;
        }
        if (changeSelected) {
            selectedType = type;
        }
    }

    /**
     * Maps each view id to an action: cancel, post, and the rows lex, lf1, lf4 and lf8, which
     * select "all", "fans", "friends" and "self".
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == com.zaltatro.common.R.id.title_bar_btn_cancel) {
            finish();
        } else if (id == com.zaltatro.common.R.id.fl_post) {
            // If no option was clicked, subscribers receive the value from the starting argument.
            EventBus.getDefault().post(new VisibilityLabel(selectedType));
            finish();
        } else if (id == R.id.lex) {
            selectType("all", true);
        } else if (id == R.id.lf1) {
            selectType("fans", true);
        } else if (id == R.id.lf4) {
            selectType("friends", true);
        } else if (id == R.id.lf8) {
            selectType("self", true);
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    /**
     * Does something only when the icon's background is a GradientDrawable; otherwise the icon
     * stays as it is. A selected icon gets the widget color for fill and stroke, a check image and
     * full opacity. An unselected icon gets fill color a44, no image, a basic-widget stroke and
     * partial opacity. The content description is set to the Chinese words for "selected" or "not
     * selected", for accessibility.
     */
    public void setIconSelected(ImageView img, boolean isSelected) {
        GradientDrawable drawable = null;
        if (img.getBackground() instanceof GradientDrawable) {
            drawable = (GradientDrawable) img.getBackground();
        }
        if (drawable != null) {
            if (isSelected) {
                drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                img.setImageResource(R.drawable.skin_pre_special_color_select);
                drawable.setStroke(KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.azk), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                drawable.setAlpha(255);
            } else {
                drawable.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.a44));
                img.setImageDrawable(null);
                drawable.setStroke(KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.azk), SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
                // 59 * 2 + 9 = 127 out of 255, about half opacity.
                drawable.setAlpha(59 * 2 + 9);
            }
            img.setBackgroundDrawable(drawable);
            img.setContentDescription(isSelected ? "已选中" : "未选中");
        }
    }

    @Override
    public void onClick(View v) {
        // A tracking failure is swallowed so the click still reaches handleClick.
        try {
            DataCollector.getInstance().trackView(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
