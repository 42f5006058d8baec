/*
 * Supplies one ViewPager page per playlist entry, each showing the song's cover or background, a
 * read-only lyric view, title and artist, and a waveform progress strip. instantiateItem reuses a
 * recycled page whose parent is null or inflates a new one, binds it, tags it with its position
 * and records it in viewsByPosition. destroyItem undoes the lyric registration and the marquee,
 * removes the map entry and detaches the view, which stays in recycledViews for reuse. The
 * per-view fields such as coverImage, lyricView and titleView are overwritten on every bind, so
 * they refer to the most recently instantiated page, not necessarily the visible one. On a data
 * change, getItemPosition keeps only the current page, so every other page is destroyed and bound
 * again.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.remixflutter.view.BitmapTarget;
import com.zaltatro.android.app.remixflutter.view.CoverResource;
import com.zaltatro.android.app.remixflutter.view.ImageTransform;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.WaveProgressView;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.SettingPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemixPlayerViewAdapter extends PagerAdapter {
    
    /**
     * Callbacks for taps on a page and on its lyric view. actionListener is null-checked before
     * each call, so leaving it unset simply drops the taps.
     */
    public interface PlayerActionListener {
        void onLyricClick();

        void onItemClick();
    }

    private PlayerActionListener actionListener;

    /**
     * getCount and each bind read this list directly, so it must be set before the ViewPager asks
     * for pages. A null entry leaves that page's cover and texts unbound.
     */
    private List<KGMusicWrapper> playlist;

    /**
     * Grows by one for each inflation and is never trimmed here; a view in it becomes reusable
     * once destroyItem has detached it.
     */
    private List<View> recycledViews = new ArrayList<View>();

    private Context context;
    private int screenWidth;
    private int screenHeight;

    public PlayerBgImageView bgImageView;
    public PlayerBgImageView bgImageViewSecondary;

    private ImageView coverImage;
    private float defaultCoverSize;

    /**
     * 歌词控件
     */
    private FixLineLyricView lyricView;

    /**
     * 标题和歌手名
     */
    private KGMarqueeTextView3 titleView;
    private TextView artistView;

    private boolean useVideoBg;
    private View contentView;

    /**
     * Holds the last cover bitmap delivered by any page's load callback, so when several pages
     * load, it keeps whichever finished last.
     */
    private Bitmap coverBitmap;

    /**
     * 波形进度条
     */
    private WaveProgressView waveProgressView;
    private TextView startTimeView;
    private TextView endTimeView;
    private LinearLayout actionLayout;

    private TextView infoTextView;
    private TextView recHintText;

    private LinearLayout bottomLayout;
    private View dividerView;

    /**
     * Maps positions to live pages. Entries are added in instantiateItem and removed in
     * destroyItem, which lets getTitleViewAt and getLyricViewAt return null for pages no longer
     * present.
     */
    private HashMap<Integer, View> viewsByPosition = new HashMap<Integer, View>();

    private ViewPager viewPager;
    /**
     * The page most recently instantiated, which may be a neighbour of the visible one, since
     * ViewPager builds pages ahead.
     */
    View currentView;
    private int currentPosition;

    @Override
    public int getCount( ) {
        return playlist.size();
    }

    @Override
    public boolean isViewFromObject( View view, Object o ) {
        // Each page object returned by instantiateItem is the page view itself, so identity is
        // enough.
        return view == (View) o;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        // Start time for the elapsed-milliseconds log at the end.
        long time = System.currentTimeMillis();
        View view = (View) object;

        // The lookups happen before the map entry is removed below, since both helpers find the
        // page through viewsByPosition.
        FixLineLyricView lyricViewAt = getLyricViewAt( position );
        if ( lyricViewAt != null ) {
            // Release and unregistering from LyricManager balance the addLyricView call made in
            // bindLyric for this page.
            lyricViewAt.release();
            LyricManager.getInstance().removeLyricView( lyricViewAt );
        }

        KGMarqueeTextView3 titleViewAt = getTitleViewAt( position );
        if ( titleViewAt != null ) {
            titleViewAt.stopMarquee();
        }

        if ( LogUtil.isDebug )
            LogUtil.debug( "devlog", "destroyItem" );
        // Removes by identity rather than by position key, and stops at the first match.
        Iterator<Map.Entry<Integer, View>> iterator = viewsByPosition.entrySet().iterator();
        while ( iterator.hasNext() ) {
            if ( view == iterator.next().getValue() ) {
                iterator.remove();
                break;
            }
        }

        // Detaching sets the view's parent to null, which is the signal instantiateItem uses to
        // reuse it.
        container.removeView( view );

        LogUtil.debug( "devlog", "destroyItem:" + ( System.currentTimeMillis() - time ) );
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
        // 复用没有父容器的页面
        View view = null;
        // Worked case: with three recycled views of which two are attached, the loop picks the
        // detached one. If all are attached, a new page is inflated and added to the list.
        Iterator<View> recycledIterator = recycledViews.iterator();
        while ( recycledIterator.hasNext() ) {
            View candidate = recycledIterator.next();
            if ( candidate.getParent() == null ) {
                view = candidate;
                break;
            }
        }

        if ( LogUtil.isDebug )
            LogUtil.debug( "devlog", "instantiateItem" );
        if ( view == null ) {
            view = LayoutInflater.from( container.getContext() ).inflate( R.layout.c_l, container, false );
            recycledViews.add( view );
        }

        // context and viewPager are assigned before the bind steps because bindCover and bindLyric
        // read context, and bindLyric compares against viewPager's current item.
        context = container.getContext();
        viewPager = (ViewPager) container;
        bindCover( view, position );
        bindLyric( view, position );
        bindTitleAndArtist( view, position );
        initControls( view );

        // A fresh listener is set on each bind, replacing the one left from a previous use of a
        // recycled view.
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                try {
                    DataCollector.getInstance().collectClick( v );
                } catch ( Throwable th ) {
                }
                if ( actionListener != null ) {
                    actionListener.onItemClick();
                }
            }
        } );
        // getItemPosition later reads this position tag back.
        view.setTag( Integer.valueOf( position ) );
        viewsByPosition.put( position, view );
        container.addView( view );
        currentView = view;
        return view;
    }

    private void bindCover( View view, int position ) {
        contentView = view.findViewById( R.id.ljo );

        screenWidth = SystemUtils.getScreenSize( KGApplication.getContext() )[0];
        screenHeight = SystemUtils.getScreenSize( KGApplication.getContext() )[1];
        defaultCoverSize = SystemUtils.dip2px( KGApplication.getContext(), 400.0f );

        coverImage = view.findViewById( R.id.f67 );
        bgImageView = view.findViewById( R.id.cnt );
        bgImageViewSecondary = view.findViewById( R.id.lnb );

        // 是否使用视频作为背景
        useVideoBg = SettingPrefs.getInstance().isVideoBackgroundEnabled();

        // With video background enabled, the primary background view shows and the cover is
        // hidden; otherwise the reverse.
        bgImageView.setVisibility( useVideoBg ? View.VISIBLE : View.GONE );
        coverImage.setVisibility( useVideoBg ? View.GONE : View.VISIBLE );

        // Shifts the cover right by a third of 400 dp in pixels; if dip2px gives 1200 px, the
        // offset is 400 px.
        coverImage.setTranslationX( SystemUtils.dip2px( context, 400.0f ) / 3.0f );

        // 设置当前position的歌曲封面图
        KGMusicWrapper playlistData = playlist.get( position );
        if ( playlistData != null ) {
            KGMusic kgMusic = playlistData.getKGMusic();
            if ( kgMusic != null && kgMusic.getCoverUrl() != null ) {
                // The size placeholder is filled with 480, so ".../{size}/a.jpg" becomes
                // ".../480/a.jpg".
                String coverImgUrl = kgMusic.getCoverUrl().replace( "{size}", "480" );

                BitmapTarget.BitmapLoadCallback bitmapLoadCallback = new BitmapTarget.BitmapLoadCallback() {
                    @Override
                    public void onLoadBitmap( Bitmap bitmap ) {
                        coverBitmap = bitmap;
                        LogUtil.debug( "PlayerViewAdapter", "OnLoadBitmap" );
                    }
                };

                // BitmapTarget receives the cover view and both background views, and
                // bitmapLoadCallback keeps the loaded bitmap in coverBitmap.
                BitmapTarget bitmapTarget = new BitmapTarget( coverImage, bgImageViewSecondary, bgImageView, null, bitmapLoadCallback );
                g_2.b( context ).a( coverImgUrl ).j().a( new ImageTransform( context ), CoverResource.class )
                        .a( com.zaltatro.common.R.drawable.default_mv_icon ).a( bitmapTarget );
            }
        }
    }

    private void bindLyric( View view, int position ) {
        lyricView = view.findViewById( R.id.f69 );
        // The lyric view is set up for display only. Touch, sliding and cell clicks are turned off
        // below, leaving the whole-view click that goes to the listener.
        lyricView.setTextHighLightColor( context.getResources().getColor( R.color.a5h ) );
        lyricView.setBreakFactor( 0.65f );
        lyricView.setTextColor( context.getResources().getColor( R.color.a5s ) );
        lyricView.setTextSize( SystemUtils.dip2px( context, 18.0f ) );
        lyricView.setCellRowMargin( SystemUtils.dip2px( context, 14.0f ) );
        lyricView.setCellLineSpacing( SystemUtils.dip2px( context, 3.0f ) );
        lyricView.setSubLyricMarginTop( SystemUtils.dip2px( context, 3.0f ) );
        lyricView.setScaleHighLightWord( AudioEffectPreferences.getInstance().isSetLyricScale() );
        lyricView.setStroke( true );
        lyricView.setStrokeStyle( Color.parseColor( "#000000" ) );
        lyricView.setCellAlignMode( 1 );
        lyricView.setPressColor( context.getResources().getColor( com.zaltatro.common.R.color.share_lyric_selected_item_color ) );
        lyricView.setDefaultMsg( context.getResources().getString( R.string.bnf ) );
        lyricView.setDefaultMessageStyle( context.getResources().getColor( R.color.a5h ) );
        lyricView.setDisableTouchEvent( true );
        lyricView.setCanSlide( false );
        lyricView.setCellLongClickEnable( false );
        lyricView.setCellClickEnable( false );
        lyricView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                try {
                    DataCollector.getInstance().collectClick( v );
                } catch ( Throwable th ) {
                }
                if ( actionListener != null ) {
                    actionListener.onLyricClick();
                }
            }
        } );
        lyricView.setTypeface( Typeface.MONOSPACE );
        lyricView.setIsBoldText( true );

        // Each bind registers the view with LyricManager; destroyItem is the matching place that
        // removes it.
        LyricManager.getInstance().addLyricView( lyricView );

        // Only the current page shows lyrics; INVISIBLE hides the others while keeping their
        // layout space.
        if ( position == viewPager.getCurrentItem() ) {
            lyricView.setVisibility( View.VISIBLE );
        } else {
            lyricView.setVisibility( View.INVISIBLE );
        }
    }

    private void bindTitleAndArtist( View view, int position ) {
        titleView = view.findViewById( R.id.f60 );
        titleView.setTextColor( context.getResources().getColor( R.color.a5h ) );

        artistView = view.findViewById( R.id.f63 );
        artistView.setTextColor( context.getResources().getColor( R.color.a5h ) );

        KGMusicWrapper playlistData = playlist.get( position );
        // When the entry or its music is null, the texts are left as they were, which on a
        // recycled page means the previous song's texts.
        if ( playlistData != null && playlistData.getKGMusic() != null ) {
            KGMusic kgMusic = playlistData.getKGMusic();

            String title = kgMusic.getSongName();
            String artist = kgMusic.getSingerName();

            // 设置标题和歌手名
            titleView.setText( title );
            artistView.setText( artist );
        }
    }

    /**
     * 初始化进度区域的控件并刷新波形
     */
    private void initControls( View view ) {
        startTimeView = view.findViewById( R.id.lns );
        endTimeView = view.findViewById( R.id.lnt );
        actionLayout = view.findViewById( R.id.lnr );
        infoTextView = view.findViewById( R.id.lnv );
        recHintText = view.findViewById( R.id.lnw );
        bottomLayout = view.findViewById( R.id.lnu );
        dividerView = view.findViewById( R.id.lng );

        waveProgressView = (WaveProgressView) view.findViewById( R.id.lnf );

        // Both times start at "00 : 00" on every bind.
        startTimeView.setText( "00 : 00" );
        endTimeView.setText( "00 : 00" );
        // A zero-filled placeholder sized to the playlist (for example, five zeros for five songs)
        // is set first, so the view has data even when updateWaveData finds none.
        waveProgressView.setWaveData( new double[playlist.size()] );

        updateWaveData();
    }

    private void updateWaveData( ) {
        KGMusicWrapper currItem = PlaybackServiceUtil.getCurKGMusicWrapper();
        // Returns without change when nothing is playing or no waveform view has been bound yet.
        if ( currItem == null || waveProgressView == null ) {
            return;
        }
        // The waveform comes from the playback service for the playing song, not for this page's
        // position, so each freshly bound page shows the playing track's data.
        double[] waveData = PlaybackServiceUtil.getWaveData();
        if ( waveData != null ) {
            // The playing item's mix id is passed to the view along with the data.
            waveProgressView.setMixId( currItem.getMixId() );
            waveProgressView.setWaveData( waveData );
        }
    }

    /**
     * 获取指定位置页面的歌名控件
     */
    public KGMarqueeTextView3 getTitleViewAt( int position ) {
        // Returns null when the position has no live page, that is, before instantiateItem or
        // after destroyItem for it.
        View viewAtPosition = viewsByPosition.get( position );

        KGMarqueeTextView3 text = null;
        if ( viewAtPosition != null ) {
            text = viewAtPosition.findViewById( R.id.f60 );
        }

        return text;
    }

    /**
     * 获取指定位置页面的歌词控件，页面不存在时返回null
     */
    public FixLineLyricView getLyricViewAt( int position ) {
        View viewAtPosition = viewsByPosition.get( position );

        FixLineLyricView lyricView = null;
        if ( viewAtPosition != null ) {
            lyricView = viewAtPosition.findViewById( R.id.f69 );
        }

        return lyricView;
    }

    @Override
    public int getItemPosition( Object object ) {
        // Also refreshes currentPosition as a side effect on every call.
        currentPosition = viewPager.getCurrentItem();
        // Reads the Integer tag set in instantiateItem; each page object passed in must carry it.
        int recyclerPostion = ( (Integer) ( (View) object ).getTag() ).intValue();
        // Worked case: with current item 3, a page tagged 3 returns POSITION_UNCHANGED and stays.
        // A page tagged 2 returns POSITION_NONE, so on notifyDataSetChanged the ViewPager destroys
        // it and calls instantiateItem again.
        if ( recyclerPostion == currentPosition ) {
            if ( LogUtil.isDebug )
                LogUtil.debug( "devlog", " 当前界面不重绘制 getItemPosition : " + currentPosition );
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

}
