/*
 * Builds and fills one song row for a discovery list. The constructor inflates the layout once,
 * caches its child views in a SongItemViews stored as the row's tag, and applies the skinned list
 * selector as its background. bind then adapts that single view to a KGSong: it picks text colors
 * from play and fee state, toggles badge icons, widens the title's right padding for each visible
 * badge, loads the cover and sets the subtitle. Row taps go to the
 * RecommendAdapter.OnSongClickListener, while taps on the left icon go to the listener passed to
 * bind, with the row position as the icon's tag.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.adapter.common.BaseDiscoveryAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.common.RecommendAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class SongItemHolder extends BaseDiscoveryAdapter {
    private SongItemViews views;
    private View itemView;
    private Context context;
    private RecommendAdapter.OnSongClickListener callback;

    public SongItemHolder(Context context, RequestManager glideRequestManager, LayoutInflater inflater, RecommendAdapter.OnSongClickListener listener) {
        super(glideRequestManager, null);
        this.callback = listener;
        this.context = context;
        // Inflated with no parent, so the view is held here and handed out through getView rather
        // than attached by this class.
        this.itemView = inflater.inflate(R.layout.bjo, null);
        this.views = new SongItemViews();
        this.views.cover = (ImageView) this.itemView.findViewById(R.id.d0m);
        this.views.contentLayout = (RelativeLayout) this.itemView.findViewById(com.zaltatro.common.R.id.rl_content);
        this.views.titleText = (TextView) this.itemView.findViewById(R.id.dn3);
        this.views.subtitleText = (TextView) this.itemView.findViewById(R.id.djh);
        this.views.leftIcon = (ImageView) this.itemView.findViewById(R.id.nn);
        this.views.rightIcon = (ImageView) this.itemView.findViewById(R.id.cfb);
        this.views.vipIcon = (ImageView) this.itemView.findViewById(R.id.fj);
        this.views.localIcon = (ImageView) this.itemView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
        this.views.feeIcon = (ImageView) this.itemView.findViewById(R.id.eoi);
        this.views.limitIcon = (ImageView) this.itemView.findViewById(R.id.eoj);
        this.views.tagText = (TextView) this.itemView.findViewById(R.id.dly);
        this.views.infoLayout = (RelativeLayout) this.itemView.findViewById(R.id.fd);
        // The plain tag holds the view cache; the song id set at the end of bind uses a keyed tag,
        // so it does not replace this one.
        this.itemView.setTag(this.views);
        applyBackground(this.itemView);
    }

    private void applyBackground(View view) {
        if (view == null) return;

        Drawable drawable = SkinManager2.getInstance().getSkinDrawable(context.getResources().getDrawable(R.drawable.skin_list_selector));
        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    protected class SongItemViews {
        RelativeLayout contentLayout;
        ImageView feeIcon;
        ImageView limitIcon;
        ImageView localIcon;
        ImageView cover;
        ImageView rightIcon;
        TextView subtitleText;
        ImageView leftIcon;
        TextView tagText;
        TextView titleText;
        RelativeLayout infoLayout;
        ImageView vipIcon;
    }

    /**
     * Right padding for the title in dp, rebuilt from zero on every bind.
     */
    private int iconPadding;

    @Override
    public void onClick(View view) {
    }

    public void bind(View.OnClickListener listener, final KGSong song, final int position)
    {
        // A fresh listener is set on each bind so that a recycled view reports the song it now
        // shows; the path given to the callback is a fixed prefix followed by the song's source.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (callback != null) {
                    callback.onSongClick("/乐库/推荐/会员专区/" + song.getSource(), view, song);
                }
            }
            @Override
            public void onClick(View view) {
                // Any throwable from tracking is discarded so the song click is still delivered.
                try
                {
                    DataCollector.getInstance().trackClick(view);
                }
                catch (Throwable localThrowable)
                {
                }
                handleClick(view);
            }
        });

        views.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        int titleColor1 = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int infoNormalColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // Colors are chosen in this order. The song now playing gets the headline color, even if
        // it is a fee song. A fee song that cannot be played is drawn at 30% alpha. Every other
        // song uses the primary title color and the secondary subtitle color.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            this.views.subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            this.views.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else if (MusicFeeUtils.isFeeSong(song.getFeeInfo()) && !MusicFeeUtils.isPlayable(song.getFeeInfo())) {
            this.views.subtitleText.setTextColor(SkinColorUtils.applyAlpha(infoNormalColor, 0.3f));
            this.views.titleText.setTextColor(SkinColorUtils.applyAlpha(titleColor1, 0.3f));
        } else {
            this.views.subtitleText.setTextColor(infoNormalColor);
            this.views.titleText.setTextColor(titleColor1);
        }
        if (this.views.contentLayout != null) {
            this.views.contentLayout.setPadding(0, 0, 0, 0);
        }
        this.views.leftIcon.setVisibility(View.VISIBLE);
        this.views.rightIcon.setVisibility(View.GONE);
        if (this.views.vipIcon != null) {
            if (song.getVipFlag() == 1) {
                this.views.vipIcon.setVisibility(View.VISIBLE);
            } else {
                this.views.vipIcon.setVisibility(View.GONE);
            }
        }
        if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(song.getFeeFlags())) {
            this.views.feeIcon.setVisibility(View.VISIBLE);
        } else {
            this.views.feeIcon.setVisibility(View.GONE);
        }
        // An exclusive flag shows the limit icon and hides the fee icon even if the advance-pack
        // check just showed it, so at most one of the two is visible.
        if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(song.getFeeFlags())) {
            this.views.limitIcon.setVisibility(View.VISIBLE);
            this.views.feeIcon.setVisibility(View.GONE);
        } else {
            this.views.limitIcon.setVisibility(View.GONE);
        }
        // The row position travels on the icon's tag, so one shared listener can tell which row
        // was tapped.
        this.views.leftIcon.setTag(Integer.valueOf(position));
        this.views.leftIcon.setOnClickListener(listener);
        boolean hasVip = this.views.vipIcon != null && this.views.vipIcon.getVisibility() == View.VISIBLE;
        boolean hasRight = this.views.rightIcon != null && this.views.rightIcon.getVisibility() == View.VISIBLE;
        boolean hasFee = this.views.feeIcon != null && this.views.feeIcon.getVisibility() == View.VISIBLE;
        boolean hasLimit = this.views.limitIcon != null && this.views.limitIcon.getVisibility() == View.VISIBLE;
        // Each visible badge adds 29dp so the title does not run under it. rightIcon is set GONE
        // above, so the total is 0 to 87dp; a VIP song with the exclusive flag, for example, gets
        // 58dp.
        this.iconPadding = 0;
        if (hasVip) {
            this.iconPadding += 29;
        }
        if (hasRight) {
            this.iconPadding += 29;
        }
        if (hasFee) {
            this.iconPadding += 29;
        }
        if (hasLimit) {
            this.iconPadding += 29;
        }
        this.views.titleText.setPadding(0, 0, DisplayUtil.dipToPx(this.context, this.iconPadding), 0);
        // The cover stays hidden unless a cover URL is present. The value "album" selects the
        // local drawable; any other URL is loaded by Glide with that drawable as the placeholder.
        this.views.cover.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(song.getCoverUrl())) {
            if ("album".equals(song.getCoverUrl())) {
                this.views.cover.setImageResource(R.drawable.enc);
            } else {
                com.bumptech.glide.Glide.with(this.context).load(song.getCoverUrl()).placeholder(R.drawable.enc).into(this.views.cover);
            }
            this.views.cover.setVisibility(View.VISIBLE);
        }

        String title = song.getDisplayName();
        this.views.titleText.setText(title);
        this.views.subtitleText.setText(buildTitle(song));
        // The downloaded mark shows only when the song is downloaded and its fee privilege does
        // not block download; any running animation is cleared so the icon shows the static
        // success image.
        if (!song.isDownloaded() || MusicFeeUtils.isDownloadBlocked(MusicFeeUtils.privilegeOf(song.getFeeInfo()))) {
            this.views.localIcon.setVisibility(View.GONE);
        } else {
            this.views.localIcon.clearAnimation();
            this.views.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
            this.views.localIcon.setVisibility(View.VISIBLE);
        }
        this.views.tagText.setVisibility(View.GONE);
        // the song id is kept on the item view under a fixed tag key
        this.itemView.setTag(1879048191, Long.valueOf(song.getSongId()));
    }

    public View getView() {
        return this.itemView;
    }


    /**
     * Joins singer and album with " - ", falling back to the extra name when the album is empty;
     * with both empty the singer name stands alone. For example, singer A with no album and extra
     * name Live gives "A - Live".
     */
    public static String buildTitle(KGSong song) {
        String subTitle = song.getSingerName();
        if (!TextUtils.isEmpty(song.getAlbumName())) {
            subTitle = subTitle + " - " + song.getAlbumName();
        } else if (!TextUtils.isEmpty(song.getExtraName())) {
            subTitle = subTitle + " - " + song.getExtraName();
        }
        return subTitle;
    }
}
