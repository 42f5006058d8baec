/*
 * Shows a shared song as a card: share text, album cover, song and singer names, and play and
 * transfer counts. setMusicTweet binds the text and cover, then setupSongActions builds a KGMusic
 * from the tweet, picks the play icon from the current playback state, and wires three click areas
 * to the TweetActionListener. updateSkin, from SkinAware and also triggered by setForceBoldLine,
 * rebuilds the rounded backgrounds from skin colors and forwards the call to skin-aware children.
 * The listener is read at click time, so it may be set before or after binding.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccircle.bean.DynamicMusicTweet;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.FontManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.functions.Action1;

/**
 * 音乐动态主题内容View
 */
public class DynamicMusicTweetView extends LinearLayout implements SkinAware
{

	private ImageView coverView;
	private TextView songNameView;
	private TextView singerNameView;
    private TextView shareWordView;
    private TextView descView;
    private TextView transferCountView;
	private TextView playCountView;
	private ImageView playIcon;
	private LinearLayout playLayout;
	private ScaleAnimatorImageView favImage;
	private LinearLayout actionLayout;
	private TextView tagView;
	private TextView extraTextView;
	private ImageView moreIcon;
	private ImageView downloadIcon;

	/**
	 * Both drawables are created anew on every updateSkin call.
	 */
	private GradientDrawable cardDrawable = null;
	private GradientDrawable msgBoxDrawable = null;

	/**
	 * While null, clicks are only reported to DataCollector.
	 */
	private TweetActionListener listener = null;
	/**
	 * Matters only under light or default skins; every other skin already uses the bold-line
	 * color.
	 */
	private boolean boldLine = false;

	/**
	 * onSongClick fires from area mh0 with the song built at bind time, onTweetClick from
	 * playLayout, and onActionClick from actionLayout.
	 */
	public static interface TweetActionListener {
		public void onSongClick(KGMusic song);
		public void onTweetClick(View v);
		public void onActionClick(View v);
	}

	public DynamicMusicTweetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DynamicMusicTweetView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.cnx, this, true);

		shareWordView = findViewById(R.id.mgz);
		coverView = findViewById(R.id.mh1);
		playIcon = findViewById(R.id.mh2);
		songNameView = findViewById(R.id.mh3);
		singerNameView = findViewById(R.id.mh4);
		tagView = findViewById(R.id.mh6);
		extraTextView = findViewById(R.id.mh8);
		moreIcon = findViewById(R.id.mh9);
		playCountView = findViewById(R.id.mh_);
		// Both count views use the typeface from FontManager.
		playCountView.setTypeface(FontManager.getInstance(getContext()).getTypeface());
		descView = findViewById(R.id.mhb);
		downloadIcon = findViewById(R.id.mhc);
		transferCountView = findViewById(R.id.mhd);
		transferCountView.setTypeface(FontManager.getInstance(getContext()).getTypeface());

		playLayout = findViewById(R.id.mh7);

		actionLayout = findViewById(R.id.mha);

		favImage = findViewById(R.id.mh5);
	}

	/**
	 * Re-skins right away; initView has already run in the constructor, so the layouts exist.
	 */
	public void setForceBoldLine(boolean boldLine) {
		this.boldLine = boldLine;
		updateSkin();
	}

	/**
	 * On null, the earlier click listeners stay, still holding the previous song.
	 */
	private void setupSongActions(DynamicMusicTweet tweet) {
		if(tweet==null)return;

		// A new song object per binding; the click closures capture this instance.
		final KGMusic song=new KGMusic();
		song.setMixId(NumberParser2.parseLong(tweet.getMixId()));
		song.setHashValue(tweet.getSongHash());
		song.setSourcePath("/\u6211\u7684\u52a8\u6001/\u63a8\u6b4c");
		song.setSingerName(tweet.getSingerName());
		song.setTrackName(tweet.getSongName());
		// Joined as singer-song, e.g. "A" and "B" give "A-B"; a null part is concatenated as the
		// text "null".
		song.setDisplayName(tweet.getSingerName()+"-"+tweet.getSongName());

		findViewById(R.id.mh0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Wrapped so that any failure in click reporting cannot stop the listener
					// callback below.
					DataCollector.getInstance().onViewClick(v);
				} catch (Throwable ignored) {}
				if (listener != null) {
					listener.onSongClick(song);
				}
			}
		});

		// Icon e0e only when this song is the current one and playback is active, otherwise e0f;
		// it reflects the state at bind time only.
		boolean isPlayingThis= PlaybackServiceUtil.comparePlaySongAndInputSong(song);
		int playImageResID=isPlayingThis&& PlaybackServiceUtil.isPlaying()?R.drawable.e0e:R.drawable.e0f;
		playIcon.setImageResource(playImageResID);

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable ignored) {}
                if (listener != null) {
                    listener.onTweetClick(v);
                }
            }
        });

		actionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().onViewClick(v);
				} catch (Throwable ignored) {}
				if (listener != null) {
					listener.onActionClick(v);
				}
			}
		});
	}

	public ScaleAnimatorImageView getFavView() {
		return favImage;
	}

	public void setMusicTweet(DynamicMusicTweet tweet) {
		if(tweet==null)return;

        shareWordView.setText(tweet.getShareWord());

		if(!TextUtils.isEmpty(tweet.getAlbumCover())) {
			// The {size} token in the cover URL is replaced, e.g. ".../{size}/a.jpg" becomes
			// ".../150/a.jpg".
			String albumCover = tweet.getAlbumCover().replace("{size}", "150");
			com.bumptech.glide.Glide.with(getContext()).load(albumCover).placeholder(R.drawable.f3c).into(coverView);
		}
		else{
			// No Glide request is made for an empty cover; the default drawable is set directly.
			coverView.setImageResource(R.drawable.f3c);
		}

		playIcon.setImageResource(R.drawable.e0f);

        songNameView.setText(tweet.getSongName());
        singerNameView.setText(tweet.getSingerName());

		// Both counts go through StringUtils.formatCount with the unit suffix "w".
		playCountView.setText(StringUtils.formatCount(tweet.getPlayUv(), "w"));
		transferCountView.setText(StringUtils.formatCount(tweet.getTransferUv(),"w"));

		setupSongActions(tweet);
	}

    /**
     * Overwrites the share text set by setMusicTweet, so call it after binding; a later
     * setMusicTweet replaces it again.
     */
    public void setContentText(String content){
       shareWordView.setText(content);
    }

	@Override
	public void updateSkin() {
		// Light and default skins use white, or the bold-line color when boldLine is set; all
		// other skins always use the bold-line color.
		cardDrawable = new GradientDrawable();
		cardDrawable.setCornerRadius(DisplayUtils.dip2px(8.0F));
		if (SkinUtils.isLightSkin() || SkinUtils.isDefaultSkin()) {
			if (boldLine)
				cardDrawable.setColor(SkinManager2.getInstance()
						.getColor(SkinColorType.BOLD_LINE));
			else
				cardDrawable.setColor(Color.WHITE);
		} else
			cardDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
		setBackground(cardDrawable);

		msgBoxDrawable = new GradientDrawable();
		msgBoxDrawable.setColor(SkinManager2.getInstance()
				.getColor(SkinColorType.MSG_BOX));
		msgBoxDrawable.setCornerRadius(DisplayUtils.dip2px(6.0F));
		// actionLayout and playLayout each get their own drawable instance built from the same
		// state, so each keeps its own bounds and callback.
		actionLayout.setBackground(msgBoxDrawable);
		// mutate gives this copy its own state, so a later change to playLayout's background does
		// not reach actionLayout's.
		playLayout.setBackground(msgBoxDrawable.getConstantState().newDrawable().mutate());

		updateChildSkin();
	}

	private void updateChildSkin() {
		// Observable.from without a scheduler emits synchronously on the calling thread, and only
		// children that implement SkinAware are updated.
		Observable.from(new View[]{tagView, shareWordView, descView, playCountView,transferCountView,extraTextView}).subscribe(new Action1<View>() {
			@Override
			public void call(View view) {
				applySkin(view);
			}

			private void applySkin(View view) {
				if (view instanceof SkinAware) {
					((SkinAware) view).updateSkin();
				}
			}
		});
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public DynamicMusicTweetView setActionListener(TweetActionListener listener) {
		this.listener = listener;
		return this;
	}
}
