/*
 * Runs a lyric sharing screen with two pages in one fragment container: a portrait poster page (0)
 * and a letter page (1). Startup reads the song details from the intent extras and restores the
 * saved font from the stored play info. It then builds the views, picks the pages and registers
 * for purchase broadcasts and EventBus events; onDestroy undoes these registrations and empties
 * both image folders. Font, poster and avatar events update the typeface, style label and VIP
 * flag, which the share button reads to either share at once or open a VIP dialog with a captured
 * bitmap. Custom photos go gallery (request 1), then crop (request 2), then a saved JPEG shown on
 * the portrait page.
 */
package com.zaltatro.android.sharelyric;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.domain.menu.font.entity.FontItem;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.avatar.AvatarEvent;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.PlayInfoStore;
import com.zaltatro.framework.model.PlayInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareLyricActivity extends KGSwipeBackActivity {

    /**
     * Output folder handed to the crop screen; it is emptied after each successful crop and again
     * in onDestroy.
     */
    private static final String cropAvatarDir = StoragePaths.otherImageDir + "/.cropAvatar/";
    /**
     * Folder where saveCustomPhoto writes cropped photos; it is deleted in onDestroy.
     */
    private static final String photoAvatarDir = StoragePaths.otherImageDir + "/.photoAvatar/";
    /**
     * Starts at -1 so the first switchPage(0) is not skipped by its same-page check; afterwards it
     * is 0 for portrait or 1 for letter.
     */
    private int currentPage = -1;
    private FragmentManager fragmentManager;
    private ShareLyricPortraitFragment portraitFragment;
    private ShareLyricLetterFragment letterFragment;
    private ShareLyricBottomView bottomView;
    private String[] lyrics;
    /**
     * Set only when the lyrics exist and fit with the current typeface; it makes each switch back
     * to the portrait page post the max-line tip.
     */
    private boolean hasLyrics = false;
    public Bitmap posterBitmap = null;
    /** The share page's short link and its QR picture, fetched once and kept for the pages (LyricSharePresenter). */
    public String shortUrl;
    public Bitmap qrBitmap;
    private String singerName, songName;
    /**
     * Label passed along with a share; a picked poster sets it to that poster's title, and
     * initFragments replaces it when the letter page is chosen.
     */
    private String styleLabel = "默认写真";
    private String fontLabel = "默认字体";
    private String singerPicture;
    private ArrayList<AuthorBaseInfo> authorList = new ArrayList<>();
    /**
     * Sent to the VIP dialog as its channel id when an SVIP font is in use.
     */
    private int fontSize;
    /**
     * A value of 1 marks the current font as an SVIP font in showShareDialog and hasVipContent.
     */
    private int fontStyle;
    /**
     * "1" marks the selected poster as an SVIP picture; letter styles and non-poster items set it
     * back to "0".
     */
    private String vipFlag = "0";
    private Typeface typeface;
    private String filename, hashValue, albumAudioId, globalCollectionId;
    private long duration;
    private Bundle arguments;
    private Intent intent;
    public String text;
    public View backgroundView;
    private LinearLayout titleLayout;
    /**
     * Set by a down touch in the title area of the portrait page and cleared by the matching up
     * touch, so the ignored views are rebuilt once per gesture.
     */
    boolean touchedInTitle;
    private TipHandler tipHandler;
    /**
     * Kept because initFragments runs after setContentView and needs the bundle to find the
     * arguments saved by onSaveInstanceState.
     */
    private Bundle savedState;
    /**
     * Written by the purchase receiver and consumed in onResume, so the share is retried once per
     * purchase.
     */
    private boolean vipBought = false;

    /**
     * Only the purchase-success action changes state; the receiver is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver buyVipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.action.buy_vip_success".equals(intent.getAction()))
                vipBought = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the support library's saved fragment key before super.onCreate keeps old
        // fragments from being restored, so initFragments creates pages that its own fields point
        // to.
        removeFragmentState(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        if (DebugLog.isDebugEnabled())
            DebugLog.d("ShareLyricActivity", "onCreate-->savedInstanceState=," + savedInstanceState);

        // The extras must be present, since each value below is read from them without a null
        // check.
        Bundle arguments = getIntent().getExtras();
        filename = arguments.getString("Filename");
        hashValue = arguments.getString("HashValue");
        albumAudioId = arguments.getString("albumAudioId");
        globalCollectionId = arguments.getString("globalCollectionId");
        duration = arguments.getLong("duration", 0);
        singerName = arguments.getString("SingerName");
        lyrics = arguments.getStringArray("lyrics");
        songName = arguments.getString("SongName");
        authorList = arguments.getParcelableArrayList("author_info");
        singerPicture = arguments.getString("SingerPicture");

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_share_lyric);
        // Created before initFragments because switchPage(0) may post a tip message to it.
        tipHandler = new TipHandler(this);

        // Runs before initFragments, whose fit check measures the lyrics with getTypeface().
        applyFontSettings();
        initViews();
        initFragments();
        registerVipReceiver();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retry sharing once the user came back after buying VIP
        if (vipBought) {
            vipBought = false;
            showShareDialog();
        }
    }

    private void registerVipReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success");
        BroadcastHelper.registerReceiver(buyVipReceiver, intentFilter);
    }

    private void removeFragmentState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            try {
                savedInstanceState.remove("android:support:fragments");
            } catch (Exception e) {
                DebugLog.e(e);
            }
    }

    /**
     * A font id of -1 in play info means no custom font. A downloaded font's id is stored through
     * setKey145Value and its typeface is loaded from the font file path. When there is no play
     * info, the font is not downloaded or loading throws, the labels go back to the defaults, and
     * in the first two cases the key is set to -1.
     */
    private void applyFontSettings() {
        PlayInfo playInfo = PlayInfoStore.getPlayInfo();
        if (playInfo != null && playInfo.getFontId() != -1) {
            if (FontFileUtils.isDownloaded(playInfo.getFontId())) {
                UserPrefs.setKey145Value(playInfo.getFontId());
                String fontPath = FontFileUtils.getFontPath(FontFileUtils.getFontName(playInfo.getFontId()));
                try {
                    typeface = Typeface.createFromFile(fontPath);
                    fontLabel = playInfo.getFontLabel();
                    fontSize = playInfo.getFontSize();
                    fontStyle = playInfo.getFontStyle();
                } catch (Exception e) {
                    DebugLog.e(e);
                    resetFontSettings();
                }
            } else {
                UserPrefs.setKey145Value(-1);
                resetFontSettings();
            }
        } else {
            UserPrefs.setKey145Value(-1);
            resetFontSettings();
        }
    }

    /**
     * Leaves typeface untouched; callers that drop the font set it to null themselves.
     */
    private void resetFontSettings() {
        fontLabel = "默认字体";
        fontSize = 0;
        fontStyle = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isDebugEnabled())
            DebugLog.d("ShareLyricActivity", "-->,onSaveInstanceState");
        try {
            // Saved under "mArguments" so initFragments reads the same bundle back after the
            // activity is recreated; any failure while saving is logged and swallowed.
            outState.putBundle("mArguments", arguments);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void initViews() {
        backgroundView = findViewById(R.id.share_lyric_background);
        titleLayout = findViewById(com.tencent.talvarix.R.id.title);
        DisplayUtils.fitStatusBar(findViewById(R.id.status_bar_holder), getActivity(), true);
        bottomView = findViewById(R.id.share_lyric_bottom_view);
        ImageButton backButton = findViewById(R.id.btn_back);
        ImageButton shareButton = findViewById(com.zaltatro.common.R.id.btn_share);
        backButton.setOnClickListener(clickListener);
        backButton.setContentDescription("返回");
        shareButton.setOnClickListener(clickListener);
        shareButton.setContentDescription("分享");

        bottomView.setSingerData(singerPicture);
        ArrayList<String> postersList = MvPageLoader.getInstance().loadPosterList(singerName, authorList, false);
        bottomView.setPosters(postersList);
        // Keeps touches on the bottom strip from starting the swipe-back gesture.
        addIgnoreView(bottomView);
    }

    private void initFragments() {
        Bundle savedInstanceState = savedState;
        // A fresh start takes the intent extras; a recreated activity takes the bundle stored
        // under "mArguments".
        if (savedInstanceState == null) {
            intent = getIntent();
            arguments = intent.getExtras();
        } else
            arguments = savedInstanceState.getBundle("mArguments");

        fragmentManager = getSupportFragmentManager();
        lyrics = arguments.getStringArray("lyrics");

        // Missing lyrics or lyrics that do not fit leave only the portrait page. Otherwise both
        // pages are added, portrait first and then letter, so the letter page ends up shown and
        // the portrait hidden; the tip that switchPage(0) posts is removed again by switchPage(1).
        if (lyrics == null || !LyricTextMeasurer.fitsLyrics(lyrics, getTypeface()))
            switchPage(0);
        else {
            hasLyrics = true;
            switchPage(0);
            switchPage(1);
            bottomView.clearPosters();
            styleLabel = "信笺";
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundView.setBackgroundDrawable(drawable);
    }

    /**
     * The status bar holder is painted with the title so both read as one bar.
     */
    public void setTitleBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);
        findViewById(R.id.status_bar_holder).setBackgroundColor(color);
    }

    public void setBottomBackgroundColor(int color) {
        bottomView.setBackgroundColor(color);
    }

    /**
     * The share is direct when neither an SVIP font (fontStyle 1) nor an SVIP picture (vipFlag
     * "1") is in use, or when the user is a super VIP. The portrait page then hands its labels to
     * setShareArgs, and the letter page to applyFontAndPicture, each after a trace event tagged
     * with the font label.
     */
    private void showShareDialog() {
        boolean isFont = fontStyle == 1, isImage = TextUtils.equals("1", vipFlag);
        // Without SVIP font or picture, or for a super VIP, share right away
        if (!(isFont || isImage) || UserPrefs.isSuperVip()) {
            if (currentPage == 0) {
                BackgroundServiceUtil.trace(new EasyTraceTask(this, EasyTraceEvent.SHARE_LYRIC_PORTRAIT).setSvar1(fontLabel));
                portraitFragment.setShareArgs(fontLabel, styleLabel);
                return;
            }

            BackgroundServiceUtil.trace(new EasyTraceTask(this, EasyTraceEvent.SHARE_LYRIC_LETTER).setSvar1(fontLabel));
            letterFragment.applyFontAndPicture(fontLabel, styleLabel);
            return;
        }

        // Worked cases: font and picture both SVIP give message "font and picture", id fontSize,
        // source "2113". Font only gives id fontSize and an empty source. Picture only on the
        // portrait page gives id 2113 and an empty source.
        String message = "";
        int id = fontSize;
        String source = "";

        if (isFont && isImage) {
            source = 2113 + "";
            message = "歌词海报使用了SVIP图片和SVIP字体, 开通会员后可分享";
        } else if (isFont) {
            id = fontSize;
            message = "歌词海报使用了SVIP字体, 开通会员后可分享";
        } else if (isImage) {
            // On the letter page an SVIP picture alone does not block sharing, so it shares
            // directly like the free case.
            if (currentPage == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(this, EasyTraceEvent.SHARE_LYRIC_LETTER).setSvar1(fontLabel));
                letterFragment.applyFontAndPicture(fontLabel, styleLabel);
                return;
            }
            id = 2113;
            message = "歌词海报使用了SVIP图片, 开通会员后可分享";
        }

        shareBitmap(message, id, source);
    }

    private boolean hasVipContent() {
        boolean isFont = fontStyle == 1, isImage = TextUtils.equals("1", vipFlag);
        return isFont || isImage;
    }

    /**
     * The page bitmap is captured on the computation scheduler and the dialog is built on the main
     * thread. channel and statSource go straight to LyricVipDialog, and an empty message leaves
     * the dialog's own text in place.
     */
    private void shareBitmap(final String message, final int channel, final String statSource) {
        Observable.just(1)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Integer, Bitmap>() {
                    @Override
                    public Bitmap call(Integer integer) {
                        // currentPage is read when the capture runs, so the page shown at that
                        // moment is the one captured.
                        if (currentPage == 0)
                            return portraitFragment.captureLyricBitmap();
                        else
                            return letterFragment.captureShareBitmap();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        boolean isLetterLong = false;
                        // A letter with more than six lyric lines is cut to a height of 328 dp and
                        // shown with its QR code; shorter letters and portraits keep their full
                        // size.
                        if (currentPage == 1 && lyrics != null && lyrics.length > 6) {
                            bitmap.setHeight(DisplayUtils.dip2px(328.0F));
                            isLetterLong = true;
                        }
                        LyricVipDialog dialog = new LyricVipDialog(ShareLyricActivity.this, bitmap, channel, statSource);
                        if (isLetterLong) dialog.showQrCode();
                        if (!TextUtils.isEmpty(message)) dialog.setMessage(message);
                        dialog.showWithData(hashValue, albumAudioId, globalCollectionId);
                    }
                });
    }

    /**
     * Repeating the current page does nothing. Each page fragment is created once, with the shared
     * arguments bundle, and is later only shown or hidden. Each switch commits with
     * commitAllowingStateLoss, so a switch made after the state is saved does not throw. Each
     * switch also sets the visible hints and pushes the current typeface to the page being shown.
     */
    private void switchPage(int page) {
        if (page == currentPage)
            return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (page == 0) {
            if (hasLyrics) {
                Message message = new Message();
                message.what = 0;
                // Removing the pending tip first keeps at most one tip queued; it fires 500 ms
                // later unless a switch to the letter page cancels it.
                tipHandler.removeMessages(0);
                tipHandler.sendMessageDelayed(message, 500);
            }

            // On its first visit the portrait page is added, and any letter page is hidden in the
            // same transaction.
            if (portraitFragment == null) {
                portraitFragment = new ShareLyricPortraitFragment();
                portraitFragment.setArguments(arguments);

                if (letterFragment != null)
                    transaction.hide(letterFragment);

                transaction.add(R.id.share_lyric_fragment_container, portraitFragment)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(letterFragment)
                        .show(portraitFragment)
                        .commitAllowingStateLoss();
            }
            // Registered again on each visit, because the title-touch handling in
            // dispatchTouchEvent removes and restores these views.
            portraitFragment.registerSwipeIgnoreView();
            portraitFragment.setUserVisibleHint(true);

            if (letterFragment != null)
                letterFragment.setUserVisibleHint(false);

            portraitFragment.refreshLyrics(typeface, false);
            currentPage = 0;
        } else if (1 == page) {
            // Leaving the portrait page within 500 ms cancels its tip.
            tipHandler.removeMessages(0);

            if (letterFragment == null) {
                letterFragment = new ShareLyricLetterFragment();
                letterFragment.setArguments(arguments);

                if (portraitFragment != null)
                    transaction.hide(portraitFragment);

                transaction.add(R.id.share_lyric_fragment_container, letterFragment)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(portraitFragment)
                        .show(letterFragment)
                        .commitAllowingStateLoss();
            }

            if (portraitFragment != null)
                portraitFragment.setUserVisibleHint(false);

            letterFragment.setUserVisibleHint(true);
            letterFragment.setLyricTypeface(typeface);
            currentPage = page;
        }

        // The bottom view's font entry is refreshed after every switch, including page values
        // other than 0 and 1.
        bottomView.refreshFontView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of a back press is taken and closes through
        // scrollToFinishActivity, like the back button; repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            scrollToFinishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (DebugLog.isDebugEnabled())
            DebugLog.d("ShareLyricActivity", "dispatchTouchEvent-->ev.getAction()=" + ev.getAction() + "\tev.getY()" + ev.getY()
                    + "\tev.getX()=" + ev.getX());
        // A touch in the title area lets the swipe-back gesture start there
        if (ev.getAction() == MotionEvent.ACTION_DOWN && currentPage == 0 && ev.getY() <= titleLayout.getY() + titleLayout.getHeight()) {
            portraitFragment.unregisterSwipeIgnoreView();
            touchedInTitle = true;
        }
        // Only a release on the portrait page after a title touch rebuilds the ignored views: all
        // are cleared, then the portrait's views and the bottom view are added back.
        if (MotionEvent.ACTION_UP == ev.getAction() && currentPage == 0 && touchedInTitle) {
            getSwipeBackLayout().resetIgnoredViews();
            portraitFragment.registerSwipeIgnoreView();
            addIgnoreView(bottomView);
            touchedInTitle = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DebugLog.isDebugEnabled())
            DebugLog.d("ShareLyricActivity", "onTouchEvent-->ev.getAction()=" + ev.getAction() + "\tev.getY()" + ev.getY()
                    + "\tev.getX()=" + ev.getX());
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and deletes both image folders together with
        // their media store rows.
        EventBus.getDefault().unregister(this);
        removeIgnoreView(bottomView);
        bottomView.refreshAll();
        clearDirectory(cropAvatarDir);
        clearDirectory(photoAvatarDir);
        BroadcastHelper.unregisterReceiver(buyVipReceiver);
        super.onDestroy();
    }

    public void removeIgnoreView(View view) {
        getSwipeBackLayout().removeIgnoredView(view);
    }

    public void addIgnoreView(View view) {
        getSwipeBackLayout().addIgnoredView(view);
    }

    /**
     * Font id 1 selects the default font: the typeface is cleared, the labels reset and the badges
     * set to -1. Font id 2 loads a typeface from the file at getName() and takes its label from
     * getPath(), size and style from the offsets, and badge from getOrder(). Other ids only
     * refresh the bottom font view.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FontItem item) {
        int type = item.getFontId();
        switch (type) {
            case 1:
                typeface = null;
                resetFontSettings();
                applyTypeface(typeface);
                applyFontSize(-1);
                break;
            case 2:
                try {
                    typeface = Typeface.createFromFile(item.getName());
                    fontLabel = item.getPath();
                    fontSize = item.getOffsetX();
                    fontStyle = item.getOffsetY();
                    applyTypeface(typeface);
                    applyFontSize(item.getOrder());
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.e(e);
                    // On failure the pages fall back to the default typeface, but applyFontSize is
                    // not called, so the badges keep their last state.
                    ToastUtils.show(this.getApplicationContext(), "字体加载失败，请尝试其他字体");
                    typeface = null;
                    resetFontSettings();
                    applyTypeface(typeface);
                }
                break;
        }
        bottomView.refreshFontView();
    }

    /**
     * order sets the badge on each existing page. The QR code on the portrait and the background
     * on the letter show only for a non-super-VIP with SVIP content whose stored font is not
     * restricted; for example, fontStyle 1 with an unrestricted font shows them.
     */
    private void applyFontSize(int order) {
        if (portraitFragment != null) {
            portraitFragment.setBadgeForStatus(order);
            portraitFragment.setQrCodeVisible(!UserPrefs.isSuperVip() && hasVipContent() && !isFontRestricted());
        }
        if (letterFragment != null) {
            letterFragment.updateBadge(order);
            letterFragment.setBackgroundVisible(!UserPrefs.isSuperVip() && hasVipContent() && !isFontRestricted());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShareLyricPosterRecyclerView.PosterEvent event) {
        int what = event.getWhat();
        if (what == ShareLyricPosterRecyclerView.PosterEvent.WHAT_OPEN) {
            Integer position = (Integer) event.getArgument(0);
            LyricPosterAdapter.PosterItem posterItem = (LyricPosterAdapter.PosterItem) event.getArgument(1);
            if (posterItem == null) return;

            styleLabel = posterItem.title;
            // A credit item switches to the letter page and clears the picture flag, so only the
            // font can still make the share need VIP.
            if (LyricPosterAdapter.PosterItem.TYPE_CREDIT == posterItem.type) {
                vipFlag = "0";
                switchPage(1);
                if (letterFragment != null) {
                    boolean isSuperVip = UserPrefs.isSuperVip();
                    letterFragment.setBackgroundVisible(!isSuperVip && hasVipContent() && !isFontRestricted());
                }
            } else {
                // Only poster items that carry poster data take their permission as the VIP flag;
                // every other item counts as free.
                if (LyricPosterAdapter.PosterItem.TYPE_POSTER == posterItem.type && posterItem.poster != null)
                    vipFlag = posterItem.poster.getPermission();
                else
                    vipFlag = "0";
                switchPage(0);
                if (portraitFragment != null) {
                    portraitFragment.loadCover(position, posterItem.localPath);
                    boolean isSuperVip = UserPrefs.isSuperVip();
                    portraitFragment.setQrCodeVisible(!isSuperVip && hasVipContent() && !isFontRestricted());
                }
            }
        } else if (what == ShareLyricPosterRecyclerView.PosterEvent.WHAT_SHARE)
            requestPickPermission();
    }

    /**
     * Reads the font id that applyFontSettings stored with setKey145Value.
     */
    private boolean isFontRestricted() {
        return LyricTextMeasurer.checkRestricted(UserPrefs.getKey145Value());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AvatarEvent event) {
        // Only full-screen and SoClip backgrounds reload the poster strip, using the event's
        // singer, authors and source; album styles are only logged.
        if (event.type == PlayStateHolder.BackgroundStyle.FullScreen || event.type == PlayStateHolder.BackgroundStyle.SoClip) {
            ArrayList<String> postersList = MvPageLoader.getInstance()
                    .loadPosterListBySource(event.singerName, event.authorList, event.source, false);
            bottomView.setPosters(postersList);
        } else if (PlayerSettings.isAlbumStyle(event.type) && DebugLog.isDebugEnabled())
            DebugLog.d("yabin", "ShareLyricPortraitFragment-->onEventMainThread," + event.source);
    }

    /**
     * The portrait refresh gets true only while the portrait page is showing; the letter page
     * always gets the new typeface.
     */
    public void applyTypeface(Typeface typeface) {
        if (portraitFragment != null)
            if (currentPage == 0)
                portraitFragment.refreshLyrics(typeface, true);
            else
                portraitFragment.refreshLyrics(typeface, false);
        if (letterFragment != null)
            letterFragment.setLyricTypeface(typeface);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any error from click collection is swallowed so that it never blocks the click
            // itself.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }

        public void handleClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                scrollToFinishActivity();
            } else if (id == com.zaltatro.common.R.id.btn_share) {
                // Blocks repeat taps on share for 1000 ms so only one dialog opens.
                DisplayUtils.preventRepeatClick(findViewById(com.zaltatro.common.R.id.btn_share), 1000);
                showShareDialog();
            }
        }
    };

    /**
     * Request code 1 is matched in onActivityResult to start cropping the picked image.
     */
    public void openGallery() {
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.getMimeTypes())
                .start(1);
    }

    /**
     * Storage permission is asked for with a rationale; on grant the gallery opens, on denial
     * nothing happens.
     */
    public void requestPickPermission() {
        KGPermission.with(this).runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(this)
                        .setTitleResId(R.string.permission_storage_title)
                        .setContentResId(R.string.permission_storage_content)
                        .setLocationResId(R.string.permission_storage_location)
                        .build())
                .onGranted(this::onPermissionGranted)
                .onDenied(ShareLyricActivity::onPermissionDenied)
                .start();
    }

    private void onPermissionGranted(List list) {
        openGallery();
    }

    /**
     * Denial is handled by doing nothing; the user stays on the current page.
     */
    private static void onPermissionDenied(List list) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results for the pick (1) and crop (2) requests go to handleActivityResult. A
        // cancelled crop that returns data reopens the permission and gallery flow when click_type
        // is 0, which is also the default when the extra is absent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == 2)
                handleActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 2
                && data != null) {
            int clickType = data.getIntExtra("click_type", 0);
            if (clickType == 0)
                requestPickPermission();
        }
    }

    /**
     * Request 1 forwards the picked image's URI to the crop screen as request 2; a null result is
     * dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null)
                    return;
                final Intent intent = createCropIntent();
                intent.setData(data.getData());
                startActivityForResult(intent, 2);
            } else if (requestCode == 2) {
                // Starts with a null bitmap, so an empty action leads to saveCustomPhoto(null).
                // Loading and saving run on the io scheduler, and the result is applied on the
                // main thread; errors are only printed.
                Observable.just((Bitmap) null)
                        .map(new Func1<Bitmap, String>() {
                            @Override
                            public String call(Bitmap bitmap) {
                                Bitmap newBitmap = bitmap;
                                if (!TextUtils.isEmpty(data.getAction()))
                                    newBitmap = loadBitmapFromIntent(data);
                                return saveCustomPhoto(newBitmap);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String path) {
                                // The saved photo becomes the portrait cover at position 1 and the
                                // bottom view's custom picture, and the crop output folder is then
                                // deleted.
                                if (portraitFragment != null)
                                    portraitFragment.loadCover(1, path);
                                bottomView.setCustomPicPath(path);
                                clearDirectory(cropAvatarDir);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    private String saveCustomPhoto(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The millisecond timestamp gives each saved photo a new file name.
        String filename = "customsingerphoto" + System.currentTimeMillis() + ".jpg";
        File file = new File(photoAvatarDir, filename);
        FileOutputStream fos = null;
        try {
            if (file.exists())
                FileUtils2.deleteFile(file);

            // File.mkdir creates only the last folder level, so the parent folder must already
            // exist for the write to succeed.
            if (!FileUtils2.isExist(photoAvatarDir))
                new File(photoAvatarDir).mkdir();
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            DebugLog.e(e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * The crop fills the area under the status bar and the singer picture layout; the aspect and
     * output sizes are the same pixel values.
     */
    private Intent createCropIntent() {
        Intent intent = new Intent(KGCommonApplication.getContext(), CropImage.class);
        int[] percentage = DisplayUtils.getScreenSize(KGApplication.getContext());
        int width = percentage[0];
        // Example: a 1080x1920 screen with a 72 px status bar and a 400 px layout height gives a
        // crop of 1080x1448.
        int height = (int) (percentage[1] - DisplayUtil.getStatusBarHeight(getActivity()) - getResources().getDimension(com.zaltatro.common.R.dimen.share_lyr_singer_pic_layout_height));
        if (DebugLog.isDebugEnabled())
            DebugLog.d("ShareLyricActivity", "createCropIntent-->width," + width + "\theight=" + height);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputFolder", cropAvatarDir);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("circleCrop", true);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("fixHighlightView", true);
        intent.putExtra("quality", 100);
        return intent;
    }

    /**
     * For each .jpg file, the media store row with that file path is removed first, so the gallery
     * drops entries whose files are about to go. The whole folder is deleted after that.
     */
    private void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        // A missing folder lists as null, and nothing is deleted.
        if (files == null) return;
        for (File file : files) {
            if (file.getName().endsWith(".jpg"))
                try {
                    // An IllegalArgumentException from the delete is logged, and the loop goes on
                    // with the next file.
                    KGApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{file.getPath()});
                } catch (IllegalArgumentException e) {
                    DebugLog.e(e);
                }
        }
        FileUtils2.deleteDir(dir);
    }

    private Bitmap loadBitmapFromIntent(Intent data) {
        Bitmap scaledBitmap = null;
        String action = data.getAction();
        // The "inline-data" action carries the image file's path as a string extra for BitmapUtils.decodeBitmap.
        // Any other action is parsed as the image URI. Decode or IO failures return null.
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            String bitmapString = data.getStringExtra("data");
            if (!TextUtils.isEmpty(bitmapString))
                scaledBitmap = BitmapUtils.decodeBitmap(bitmapString);
        } else {
            Uri albumCoverUri = Uri.parse(action);
            try {
                scaledBitmap = MediaStore.Images.Media.getBitmap(KGApplication.getContext().getContentResolver(), albumCoverUri);
            } catch (FileNotFoundException e) {
                if (DebugLog.enabled)
                    DebugLog.log(e.getMessage());
            } catch (IOException e) {
                if (DebugLog.enabled)
                    DebugLog.log(e.getMessage());
            }
        }
        return scaledBitmap;
    }

    // Shows the max line tip when message 0 arrives
    private static class TipHandler extends SafeHandler {
        /**
         * A weak reference lets a queued tip outlive the activity without keeping it in memory.
         */
        private WeakReference<ShareLyricActivity> activityRef;

        public TipHandler(ShareLyricActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A tip that arrives after the activity has been collected is dropped.
            ShareLyricActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (msg.what == 0)
                ToastUtils.show(KGCommonApplication.getContext(), activity.getString(com.zaltatro.common.R.string.share_lyric_max_line_tip));
        }
    }
}
