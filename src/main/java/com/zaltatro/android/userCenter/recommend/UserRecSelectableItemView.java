/*
 * Displays one recommended user as an avatar, a name and a round select marker that can be
 * toggled. setRecFollowUser binds a UserEntry, fills in the avatar and name, and marks the row
 * selected. Taps on the marker container flip the flag, restyle the marker and report through
 * OnRecommendItemListener.onSelectChanged, while taps on the avatar report onItemClick. The
 * listener is optional, and each callback is skipped while it is null.
 */
package com.zaltatro.android.userCenter.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.model.UserEntry;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;

public class UserRecSelectableItemView extends RelativeLayout {
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView selectIcon;
    private View selectContainer;
    /**
     * Starts true, but the marker is only styled once a non-null user is bound, so until then it
     * shows whatever the layout defines.
     */
    private boolean selected = true;
    private UserEntry recFollowUser;
    private OnRecommendItemListener listener;

    private GradientDrawable selectedBackground;
    private GradientDrawable unselectedBackground;

    public UserRecSelectableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as parent, so the found children belong to this layout. Clicks
        // on the marker container and on the avatar share one listener.
        LayoutInflater.from(context).inflate(R.layout.abz, this);
        avatarView = findViewById(R.id.h1d);
        nameView = findViewById(R.id.h1e);
        selectIcon = findViewById(R.id.h1g);
        selectContainer = findViewById(R.id.h1f);
        selectContainer.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    public void setRecFollowUser(UserEntry recFollowUser) {
        this.recFollowUser = recFollowUser;
        // A null user is stored but leaves the previous avatar, name and selection on screen.
        if (this.recFollowUser != null) {
            // The avatar URL is read from getSignature and the shown name from getImageUrl.
            // Binding always resets the marker to selected, even if the row was unselected before.
            setUserHead(this.recFollowUser.getSignature());
            setUserName(this.recFollowUser.getImageUrl());
            selected = true;
            setSelectStatus(selected);
        }
    }

    public UserEntry getCurrentUserInfo() {
        return recFollowUser;
    }

    public void setListener(OnRecommendItemListener listener) {
        this.listener = listener;
    }

    private void setUserHead(String userHead) {
        // An empty URL skips loading and leaves any earlier image in place.
        if (!TextUtils.isEmpty(userHead) && avatarView != null) {
            Glide.with(getContext()).load(userHead).placeholder(R.drawable.c82).into(avatarView);
        }
    }

    private void setUserName(String userName) {
        if (nameView != null) {
            nameView.setText(userName);
        }
    }

    /**
     * Each background is built once on first use and then reused, so the skin color is read only
     * at that first creation.
     */
    private void setSelectStatus(boolean selected) {
        if (selected) {
            if (selectedBackground == null) {
                selectedBackground = new GradientDrawable();
                selectedBackground.setShape(GradientDrawable.OVAL);
                selectedBackground.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 90f));
                selectedBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
            selectIcon.setBackgroundDrawable(selectedBackground);
            selectIcon.setImageResource(R.drawable.f1f);
        } else {
            if (unselectedBackground == null) {
                unselectedBackground = new GradientDrawable();
                unselectedBackground.setShape(GradientDrawable.OVAL);
                unselectedBackground.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 90f));
                unselectedBackground.setColor(Color.TRANSPARENT);
                // The unselected marker is a 2-pixel ring in the skin color over a transparent
                // fill.
                unselectedBackground.setStroke(2, SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
            selectIcon.setBackgroundDrawable(unselectedBackground);
            // Resource 0 clears the check image, leaving only the ring.
            selectIcon.setImageResource(0);
        }
    }

    private android.view.View.OnClickListener clickListener = new OnClickListener() {

        // Dispatches by view id. The container toggles selection, restyles the marker and reports
        // the new state with the bound user, which is null if none is bound. The avatar only
        // reports a click, and other ids are ignored.
        public void handleClick(android.view.View v) {
            if (v.getId() == R.id.h1f) {
                selected = !selected;
                setSelectStatus(selected);
                if (listener != null) {
                    listener.onSelectChanged(recFollowUser, selected);
                }
            } else if (v.getId() == R.id.h1d) {
                if (listener != null) {
                    listener.onItemClick(recFollowUser);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so that handleClick still runs even if data collection
            // throws.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);

        }
    };

    /**
     * Both callbacks receive the bound UserEntry, which is null before any user is set.
     */
    public interface OnRecommendItemListener {
        void onSelectChanged(UserEntry userInfo, boolean selected);

        void onItemClick(UserEntry user);
    }
}
