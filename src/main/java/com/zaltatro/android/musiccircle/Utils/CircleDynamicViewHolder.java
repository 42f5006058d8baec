/*
 * Holds the views of one circle dynamic item, looked up once in the constructor so callers can
 * read them from public fields. The constructor first finds an inner container in the given view
 * and stores it as rootView. Most later lookups go through findChildView and so search only under
 * that container. They give null when the container was not found. The constructor also sets the
 * play button's two intervals and builds an AddPlaylistViewHolder over the whole given view.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.common.comment.addplaylist.widget.AddPlaylistViewHolder;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.utils.UserTagDrawables;
import com.zaltatro.common.skinpro.widget.CustomColorTextWidthDrawable;

public class CircleDynamicViewHolder {

    public View rootView;
    public CustomColorTextWidthDrawable textDrawable;
    public ImageView iconImage;
    public TextView titleText;
    public View contentView;
    public ImageView badgeImage;
    public View actionView;
    public TextView countText;
    public View timeView;
    public ImageView coverImage;
    public View nameView;
    public TextView levelText;
    public View followView;
    public TextView followText;
    public View moreView;
    public TextView moreText;
    public TextView descText;
    public ScaleAnimatorImageView playImage;
    public ImageView genderImage;
    public ImageView vipImage;
    /**
     * Package-private, so classes in this package can reach the helper built at the end of the
     * constructor.
     */
    AddPlaylistViewHolder addPlaylistHelper;
    UserTagDrawables userCenterHelper;

    public void setUserCenterHelper(UserTagDrawables userCenterHelper){
        this.userCenterHelper = userCenterHelper;
    }


    // Looks a child up under the root view; null when the root view is missing.
    private <T extends View> T findChildView(int id) {
        if (rootView == null)
            return null;
        // The cast is unchecked because of erasure; the real type check happens where the caller
        // assigns the result, so a view of another class under the id throws ClassCastException at
        // that assignment.
        return (T) rootView.findViewById(id);
    }

    public CircleDynamicViewHolder(View rootView, RequestManager glideRequestManager) {
        // The field gets the inner container, while the plain name rootView in this constructor
        // still means the parameter; the next two lookups therefore search the whole given view,
        // and findChildView searches only the container.
        this.rootView = rootView.findViewById(R.id.h1p);
        iconImage = (ImageView) rootView.findViewById(R.id.ikl);
        titleText = (TextView) rootView.findViewById(R.id.ikn);
        contentView = findChildView(R.id.h97);
        textDrawable = findChildView(R.id.h98);
        badgeImage = findChildView(R.id.jdy);
        actionView = findChildView(R.id.iks);
        countText = findChildView(R.id.ikv);
        timeView = findChildView(R.id.ikt);
        nameView = findChildView(R.id.iko);
        vipImage = findChildView(R.id.h1q);
        genderImage = findChildView(R.id.ikp);
        levelText = findChildView(R.id.h1r);
        followView = findChildView(R.id.ikr);
        followText = findChildView(R.id.h1s);
        descText = findChildView(R.id.h1w);
        moreView = findChildView(R.id.gkp);
        moreText = findChildView(R.id.gkt);
        coverImage = findChildView(R.id.ikm);
        playImage = findChildView(R.id.gku);
        playImage.setInterval(100L);
        playImage.setClickableInterval(100L);
        // The playlist helper gets the parameter view, not the inner container, together with the
        // Glide request manager.
        addPlaylistHelper = new AddPlaylistViewHolder(rootView,glideRequestManager);
    }

}
