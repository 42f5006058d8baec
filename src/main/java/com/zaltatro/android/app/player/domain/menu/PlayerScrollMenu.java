/*
 * A bottom player menu panel: it inflates its layout, shows a horizontally scrolling two-row grid
 * of menu items with a custom scroll indicator, a volume mute toggle tied to a seek bar, a close
 * button routed through the hide logic, and a banner with fee and VIP info and a buy button for
 * the current track. setMenuItems rearranges incoming items into column pairs that MenuAdapter
 * binds one by one. setSongVIPInfo finds the playing track (local tracks first go through an
 * asynchronous fee request), and bindSongInfo fills the banner and installs the buy handler. A
 * dialog listener re-runs the banner refresh after fee dialogs close, and release must be called
 * on teardown to unregister it and reset shared static state.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.view.PlayerRippleView;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.KGCircularImageView;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.LimitQuotaUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KubiBuyChecker;
import com.zaltatro.common.utils.MusicFeeUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.check.VipFlagChecker;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDispatcher;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesRequest;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.alarm.AlarmCountdownHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.ListenPromptStatistics;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom LinearLayout whose child views all come from one inflated layout; callers drive it
 * through the public setters, refresh methods and hide methods.
 */
public class PlayerScrollMenu extends LinearLayout {


    private ViewGroup contentContainer;
    private View scrollIndicator;
    private View scrollTrack;
    private RecyclerView menuRecycler;
    protected View closeButton;
    /**
     * Decides what the close button does: when true, clicks go through doHide; otherwise the hide
     * listener is told directly. It is private and only set here, so close clicks take the doHide
     * path.
     */
    private boolean hideOnClickEnabled = true;
    /**
     * Read and cleared by doHide: while set, the next hide request only clears it, and notifies
     * the listener only if the hide is not animated.
     */
    private boolean pendingHide = false;
    private HideListener hideListener;
    private View bottomDivider;
    public ImageView volumeIcon;
    private RelativeLayout menuGroup;
    private View menuButton;
    private BlurringView blurringView;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private View vipInfoContainer = null;
    private Button buyButton = null;
    private TextView vipTipText;
    private View vipBadge;
    public KGSeekBar volumeSeekBar;
    public ImageView menuIcon;
    /**
     * Set when the coin-purchase check succeeds, which makes refreshVipInfoIfNeeded return early
     * so the purchased tip is not overwritten; refreshVipInfo and a failed check clear it.
     */
    private boolean isVipTipShown;
    /**
     * Created in initMenuList, registered with DialogShowManager on each buy click and
     * unregistered in release.
     */
    private DialogActionListener dialogListener;
    private MenuAdapter menuAdapter;
    /**
     * The arranged list the adapter reads directly, including any empty filler items added by
     * arrangeItems, so its positions are grid positions.
     */
    private List<MenuItem2> menuItems = new ArrayList();

    /**
     * The only constructor, used for XML inflation; it builds all child views immediately.
     */
    public PlayerScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views as children of this panel.
        LayoutInflater.from(getContext()).inflate(R.layout.c6n, this);
        setBackgroundDrawable(null);

        contentContainer = findViewById(R.id.lh7);
        scrollIndicator = findViewById(R.id.lh9);
        scrollTrack = findViewById(R.id.lh_);
        menuRecycler = findViewById(R.id.lh8);
        closeButton = findViewById(R.id.cqm);
        bottomDivider = findViewById(R.id.cqq);
        volumeIcon = findViewById(R.id.cqo);
        menuGroup = findViewById(R.id.cqj);
        menuButton = findViewById(R.id.cqh);
        blurringView = findViewById(R.id.cqg);
        vipInfoContainer = findViewById(R.id.c6h);
        titleText = findViewById(R.id.e2q);
        subtitleText = findViewById(R.id.e2p);
        buyButton = findViewById(R.id.m1);
        vipTipText = findViewById(R.id.i2y);
        vipBadge = findViewById(R.id.kj9);
        volumeSeekBar = findViewById(R.id.cqr);
        // The seek bar's maximum is the device's maximum volume, so its progress values are raw
        // volume steps, the same units the mute toggle reads and writes.
        volumeSeekBar.correctThumbColor();
        volumeSeekBar.setMax(DisplayUtils.getMaxVolume(KGCommonApplication.getContext()));
        volumeSeekBar.setFocusable(true);

        menuIcon = findViewById(R.id.cqp);
        // Only the close button and volume icon use the shared click listener; the menu icon and
        // menu button get an external listener through setMenuBtnClickListener.
        closeButton.setOnClickListener(clickListener);
        volumeIcon.setOnClickListener(clickListener);

        // Must run last because it needs menuRecycler, which is looked up above.
        initMenuList();
    }

    /**
     * Colours the close button view's background with the given colour value.
     */
    public void setSpaceBackground(int color) {
        closeButton.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, the banner and blur layer are resized to the width from the
        // measure spec on every pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        syncBlurSize(width);
    }


    /**
     * Clears the tip flag so later refreshVipInfoIfNeeded calls are no longer blocked, then
     * rebinds as a user action, which also starts the purchase check.
     */
    public void refreshVipInfo() {
        isVipTipShown = false;
        setSongVIPInfo(true);
    }

    /**
     * Hides the banner when nothing is playing. Local tracks are sent through an asynchronous fee
     * request, and the banner is bound from the callback, so it keeps its old content until then.
     * Other tracks are bound right away.
     */
    public void setSongVIPInfo(boolean isUserActionRefresh) {

        KGMusicWrapper kGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kGMusicWrapper == null) {
            vipInfoContainer.setVisibility(View.GONE);
            return;
        }
        if (kGMusicWrapper.isLocalMusic()) {
            if (DebugLog.isDebug) DebugLog.info("zzm-log", "来自本地音乐--");
            FeesManager.getInstance().newRequest(kGMusicWrapper).setCallback(new FeesRequest.Callback() {
                @Override
                public void onResult(List<FeeResult> result) {
                    if (DebugLog.isDebug) DebugLog.info("zzm-log", "来自本地音乐back--");

                    // Binds the wrapper carried by the first fee result instead of the one read
                    // above.
                    bindSongInfo((KGMusicWrapper) result.get(0).getData(), isUserActionRefresh);

                }
            }).execute();
            return;
        } else {
            bindSongInfo(kGMusicWrapper, isUserActionRefresh);
        }
    }

    /**
     * Shown after a successful coin-purchase check. The title becomes "artist - track" when an
     * artist exists (artist "A", track "B" gives "A - B"), otherwise just the track name. The tip
     * appears, the buy button hides, and the subtitle gets a fixed text. A null wrapper still
     * changes the tip, button and subtitle.
     */
    private void setKuBiBuyedTip(KGMusicWrapper musicWrapper) {
        if (musicWrapper != null && !TextUtils.isEmpty(musicWrapper.getArtistName())) {

            String trackInfo = String.valueOf(musicWrapper.getArtistName() + " - " + musicWrapper.getTrackName());

            titleText.setText(trackInfo);
        } else if (musicWrapper != null) {
            titleText.setText(musicWrapper.getTrackName());
        }

        vipTipText.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        subtitleText.setText("可永久播放和下载该歌曲");
    }

    /**
     * Fills the banner from the fee tip pair built for this song: a null pair means a plain title
     * and artist with no buy button, otherwise the first element is the subtitle text and the
     * second is the fee type that chooses the button label and the click action.
     */
    public void bindSongInfo(final KGMusicWrapper song, boolean isFromUserAction) {

        FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(song);
        Pair<String, String> feeTipPair = MusicFeeUtils.getFeeTipPair(feeSongBean);

        // A null fee bean counts as not VIP-flagged.
        boolean isVipFlag = feeSongBean != null && VipFlagChecker.isVip(feeSongBean.privilegeFlag);

        // The purchased tip is hidden on every bind; only a later successful purchase check shows
        // it again.
        vipTipText.setVisibility(View.GONE);
        // In this branch the banner container's visibility is left as it was.
        if (feeTipPair == null) {

            buyButton.setVisibility(View.GONE);
            String trackname = song.getTrackName();
            titleText.setText(trackname == null ? "" : trackname);
            String artist = song.getArtistName();
            subtitleText.setText(artist);
            // Opaque white in ARGB, resetting any highlight colour left from an earlier song.
            subtitleText.setTextColor(0xffffffff);
            if (isFromUserAction) {
                checkPurchaseState(song);
            }
            return;
        }

        // Same title format as setKuBiBuyedTip: "artist - track", or the track name alone when the
        // artist is empty.
        if (!TextUtils.isEmpty(song.getArtistName())) {

            String trackInfo = String.valueOf(song.getArtistName() + " - " + song.getTrackName());

            titleText.setText(trackInfo);
        } else {
            titleText.setText(song.getTrackName());
        }
        subtitleText.setText(feeTipPair.first);
        subtitleText.setVisibility(View.VISIBLE);

        final String feeType = feeTipPair.second;
        final String buttonName = MusicFeeUtils.getFeeTitle(feeType);
        // Colour and badge are reset before the VIP check because the same views are reused for
        // every song; VIP-flagged songs get the highlight colour and the badge.
        subtitleText.setTextColor(0xffffffff);
        vipBadge.setVisibility(View.GONE);
        if (isVipFlag) {
            subtitleText.setTextColor(getResources().getColor(R.color.ra));
            vipBadge.setVisibility(View.VISIBLE);
        }

        // An empty label hides the button; a non-empty label shows it and also switches the
        // subtitle to the highlight colour.
        if (TextUtils.isEmpty(buttonName)) {
            buyButton.setVisibility(View.GONE);

        } else {
            buyButton.setText(buttonName);
            buyButton.setVisibility(View.VISIBLE);
            subtitleText.setTextColor(getResources().getColor(R.color.ra));
        }

        vipInfoContainer.setVisibility(View.VISIBLE);
        if (isFromUserAction) {
            //当用户操作时，实现立即查询状态
            checkPurchaseState(song);
        }

        // The source name, product id and free check are computed now and captured, so a later
        // click acts on the song bound at this moment.
        final String kpiValue = ListenPromptStatistics.getSourceName(song.getSource(), song.getSourceType());
        final String pdtId = song.getPdtId();
        // True unless the fee type is a free type by MusicFeesChecker2; it is passed to startPay
        // as is.
        final boolean isCheckBiz = !MusicFeesChecker2.isFreeType(feeSongBean.feeType);

        // Each bind replaces the previous click listener, so the button always acts on the latest
        // bound song.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking errors are swallowed so they cannot stop the purchase flow.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                // The fee front interceptor gets the first chance; only when it does not consume
                // the click does one of the jumps below run.
                boolean consumed = tryOpenFeeDialog(song, feeType);
                if (!consumed) {
                    // Fee type "5" jumps with jump type 4, "6" with jump type 1, both with entry
                    // id 211102; any other type starts payment with the product id from
                    // getPaidProductIdAlt.
                    if ("5".equals(feeType)) {
                        VipJumpUtils.create().setJumpType(4)
                                .setSourcePath(kpiValue)
                                .setPdtId(pdtId)
                                .setEntryId(211102)
                                .setAutoOpen(true)
                                .setTabIndex(0)
                                .jump(getContext());

                    } else if ("6".equalsIgnoreCase(feeType)) {
                        VipJumpUtils.create()
                                .setJumpType(1)
                                .setSourcePath(kpiValue)
                                .setPdtId(pdtId)
                                .setEntryId(211102)
                                .setAutoOpen(true)
                                .setTabIndex(0)
                                .jump(getContext());

                    } else {
                        MusicFeeDispatcher.startPay(
                                getContext(),
                                1,
                                kpiValue,
                                MusicFeeUtils.getPaidProductIdAlt(feeType),
                                isCheckBiz,
                                null,
                                null,
                                null,
                                null,
                                pdtId);
                    }
                }
                // The KPI event is submitted on every click, whether or not the interceptor
                // consumed it.
                KpiEvent kpiEvent = new KpiEvent();
                kpiEvent.setSourcePath(kpiValue);
                kpiEvent.setPdtId(pdtId);
                kpiEvent.setUserId(String.valueOf(UserPrefs.getUserId()));
                kpiEvent.setEventId(3059);
                kpiEvent.setProductId(MusicFeeUtils.getPaidProductIdAlt(feeType));
                kpiEvent.setChannel(4000);
                KpiReporter.submit(new KpiEntityTask(kpiEvent));

                // Lets confirm or dismiss of the dialog that follows re-run refreshVipInfo;
                // release removes it again.
                DialogShowManager.getInstance().addListener(dialogListener);
            }
        });
    }


    /**
     * Product id is 211102 for fee type "5", otherwise getPaidProductIdAlt of the type. The
     * subtitle's current text, which bindSongInfo set to the fee tip, is passed as the price text,
     * and the interceptor's result says whether it handled the click.
     */
    private boolean tryOpenFeeDialog(KGMusicWrapper song, String feeType) {
        int paidProductId = "5".equals(feeType)
                ? 211102 : MusicFeeUtils.getPaidProductIdAlt(feeType);

        // Falls back to an empty price text when the subtitle view is null.
        String priceText = (subtitleText != null) ? subtitleText.getText().toString() : "";
        return FeeFrontInterceptDispatcher.interceptWrapper(
                getContext(), 4, paidProductId, priceText, song);
    }

    /**
     * Asynchronous coin-purchase check for the song; success marks the tip as shown and overwrites
     * the banner through setKuBiBuyedTip, failure only clears the flag.
     */
    private void checkPurchaseState(final KGMusicWrapper song) {

        KubiBuyChecker.checkKubiBuyed(FeeInfoFactory.buildFeeStatisticsEntity(song), "kPlayerMoreDialog", new KubiBuyChecker.KubiCheckCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    //记录是否显示了酷币已购
                    isVipTipShown = true;
                    setKuBiBuyedTip(song);
                } else {
                    isVipTipShown = false;
                }
            }
        });

    }


    /**
     * Teardown: unregisters the dialog listener, releases the shared alarm countdown helper that
     * alarm items bind to, and resets the static dark theme flag the adapter reads when binding
     * ripples.
     */
    public void release() {
        DialogShowManager.getInstance().removeListener(dialogListener);

        AlarmCountdownHelper.getInstance().release();
        PlayerSettings.useDarkTheme = false;
    }


    /**
     * Measures the banner at exactly the window width with unconstrained height. The blur resize
     * is posted so it runs after layout, when contentContainer reports its final size rather than
     * an old or zero one.
     */
    public void syncBlurSize(int windowWidth) {

        vipInfoContainer.measure(android.view.View.MeasureSpec.makeMeasureSpec(windowWidth, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));

        // 模糊层尺寸跟随内容区
        post(new Runnable() {
            @Override
            public void run() {
                blurringView.getLayoutParams().height = contentContainer.getHeight();
                blurringView.getLayoutParams().width = contentContainer.getWidth();
                blurringView.requestLayout();
            }
        });
    }

    /**
     * Shared handler for the close button and volume icon, dispatched by the same view ids used in
     * initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private void handleClick(View v) {
            int id = v.getId();
            if (id == R.id.cqm) {
                if (hideOnClickEnabled) {
                    doHide(true, true);
                } else if (hideListener != null) {
                    hideListener.onHide(true);
                }

            } else if (id == R.id.cqo) {

                int volumeToSet;
                // Reads the DLNA volume when a DLNA player is in use, otherwise the device volume;
                // zero counts as muted.
                boolean isMute = (PlaybackServiceUtil.isUsingDLNAPlayer() ? PlaybackServiceUtil.getDLNAVolume() : DisplayUtils.getVolume(getContext())) == 0;
                // Unmute restores the saved last volume to both the seek bar and the active
                // output, e.g. a saved 7 sets progress 7 and volume 7.
                if (isMute) {
                    volumeToSet = SettingPreferences.getInstance().getLastVolume();
                    volumeSeekBar.setProgress(volumeToSet);
                    if (PlaybackServiceUtil.isUsingDLNAPlayer())
                        PlaybackServiceUtil.setDLNAVolumeBalance(volumeToSet);
                    else
                        DataChecks.setVolume(volumeToSet);
                } else {
                    // Mute saves the current progress before zeroing it; saving after
                    // setProgress(0) would store 0 and leave nothing to restore.
                    SettingPreferences.getInstance().setLastVolume(volumeSeekBar.getProgress());
                    if (PlaybackServiceUtil.isUsingDLNAPlayer())
                        PlaybackServiceUtil.setDLNAVolumeBalance(0);
                    else
                        DataChecks.setVolume(0);
                    volumeSeekBar.setProgress(0);
                }

            }
        }

        @Override
        public void onClick(View v) {
            // Tracking errors are swallowed so the click is still handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            handleClick(v);
        }
    };

    /**
     * Both the menu icon and the menu button forward to the same external listener.
     */
    public void setMenuBtnClickListener(OnClickListener onClickListener) {
        menuIcon.setOnClickListener(onClickListener);
        menuButton.setOnClickListener(onClickListener);
    }

    /**
     * The seek bar's change listener is supplied from outside.
     */
    public void setmVolumeSeekerListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void initMenuList() {
        menuAdapter = new MenuAdapter();
        // Two spans in a horizontal grid make two rows filled column by column: positions 0 and 1
        // form the first column, 2 and 3 the next, which is the order arrangeItems produces.
        menuRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        menuRecycler.setAdapter(menuAdapter);
        menuRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 更新滑动条
                int recyclerViewWidth = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
                float scrollPercent = recyclerView.computeHorizontalScrollOffset() / (float) recyclerViewWidth;
                int myscrollviewWidth = scrollIndicator.getWidth();
                int trackViewWidth = scrollTrack.getWidth();
                int mTotalX = (int) (scrollPercent * (myscrollviewWidth - trackViewWidth));
                scrollIndicator.scrollTo(-mTotalX, 0);
            }
        });
        // Confirm and dismiss of a fee dialog both refresh the banner; show and cancel are
        // ignored.
        dialogListener = new DialogActionListener() {
            @Override
            public void onConfirm() {
                refreshVipInfo();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {
                refreshVipInfo();
            }
        };
    }

    /**
     * Skips the refresh while the purchased tip is shown or when the user has no VIP quota;
     * otherwise rebinds without starting the purchase check.
     */
    public void refreshVipInfoIfNeeded() {
        if (isVipTipShown)
            return;

        if (!LimitQuotaUtils.hasAnyVipQuota()) {
            return;
        }

        setSongVIPInfo(false);
    }

    public View getMenuGroup() {
        return menuGroup;
    }


    /**
     * Untyped adapter over menuItems that casts holders to MenuViewHolder when binding.
     */
    private class MenuAdapter extends RecyclerView.Adapter {
        public MenuViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout attributes are not applied
            // and RecyclerView gives it default layout params.
            return new MenuViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.c75, null));
        }

        public void bindItemHolder(MenuViewHolder holder, int i) {
            MenuItem2 item = menuItems.get(i);
            String title = item.getTitle();
            // Items with text colour -1 become invisible, unclickable slots; INVISIBLE rather than
            // GONE keeps the grid cell's space, and recycled holders are made visible and
            // clickable again below.
            if (item.getTextColor() == -1) {
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setClickable(false);
                holder.itemView.setOnClickListener(null);
                return;
            } else {
                holder.itemView.setClickable(true);
                holder.itemView.setVisibility(View.VISIBLE);
            }
            // The ripple is shown only in dark theme and only for the DLNA item, configured from
            // its own layout params, e.g. a 100x80 view is centred at (50, 40).
            if (PlayerSettings.useDarkTheme) {
                if (item.getTitle().equals(getContext().getString(com.zaltatro.common.R.string.player_menu_dlna))) {
                    MarginLayoutParams params = (MarginLayoutParams) holder.rippleView.getLayoutParams();
                    holder.rippleView.setCenter(params.width / 2, params.height / 2);
                    holder.rippleView.setMaxOffset(params.topMargin - DisplayUtils.dipToPx(5.0F));
                    holder.rippleView.initRipple(0, params.width / 2 - DisplayUtils.dipToPx(5.0F));
                    holder.rippleView.setDrawInterval(60L);
                    holder.rippleView.setVisibility(View.VISIBLE);
                } else {
                    holder.rippleView.setVisibility(View.GONE);
                }
            } else {
                holder.rippleView.setVisibility(View.GONE);
            }
            // Clears the old image first because holders are recycled and the Glide loads below
            // finish later.
            holder.coverImage.setImageDrawable(null);
            holder.coverImage.setBackground(null);
            try {
                // Image source order: the label as a URL string, then the icon bitmap, then the
                // item id as a drawable resource; the item id is the placeholder in all three, and
                // the enabled flag adds a 1000 ms cross-fade.
                if (!TextUtils.isEmpty(item.getLabel())) {
                    if (DebugLog.isDebug)
                        DebugLog.debug("wwhLog", "id:" + item.getTitle() + "--- imgUrl:" + item.getLabel() + "--animation:" + item.isEnabled());
                    if (item.isEnabled()) {
                        com.bumptech.glide.Glide.with(getContext())
                                .load(item.getLabel())
                                .override(150, 150).placeholder(item.getItemId()).crossFade(1000).into(holder.coverImage);
                    } else {
                        com.bumptech.glide.Glide.with(getContext()).load(item.getLabel())
                                .override(150, 150).placeholder(item.getItemId()).into(holder.coverImage);
                    }
                } else if (item.getIcon() != null) {
                    Bitmap bitmap = item.getIcon();

                    // The bitmap is encoded to JPEG bytes at quality 100 so Glide can load it as a
                    // byte array.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//压缩位图
                    byte[] imagedata = baos.toByteArray();

                    if (item.isEnabled())
                        com.bumptech.glide.Glide.with(getContext()).load(imagedata).override(150, 150).placeholder(item.getItemId()).crossFade(1000).into(holder.coverImage);
                    else
                        com.bumptech.glide.Glide.with(getContext()).load(imagedata).override(150, 150).placeholder(item.getItemId()).into(holder.coverImage);
                } else {
                    com.bumptech.glide.Glide.with(getContext()).load(Integer.valueOf(item.getItemId())).placeholder(item.getItemId())
                            .into(holder.coverImage);
                    // After the resource fallback the item's enabled flag is cleared.
                    item.setEnabled(false);
                }
            } catch (OutOfMemoryError e) {
            }


            // The two photo mode items get a special title background.
            if (title.equals(getContext().getString(com.zaltatro.common.R.string.player_menu_photo_mode_fullscreen)) ||
                    title.equals(getContext().getString(com.zaltatro.common.R.string.player_menu_photo_mode_album))) {
                holder.titleView.setBackgroundResource(R.drawable.a_0);
            }
            // The subtitle starts hidden; GoHotCountManager may restyle it for titled items.
            holder.subtitleView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getTitle())) {
                holder.titleView.setText(item.getTitle());
                GoHotCountManager.getInstance().styleGoHotView(holder.subtitleView, item);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            // The alarm item binds its badge to the shared countdown helper and starts the
            // countdown, and shows the extra text only while the item is checked.
            if (title.equals(getContext().getString(com.zaltatro.common.R.string.player_menu_set_alarm))) {
                holder.badgeView.setVisibility(View.INVISIBLE);
                holder.extraText.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                AlarmCountdownHelper.getInstance().bindView(holder.badgeView);
                AlarmCountdownHelper.getInstance().startCountdown();
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
            // isVisible decides interaction: visible items use the item itself as click listener
            // at full opacity, others are dimmed to 30% alpha, marked selected and lose their
            // listener.
            if (item.isVisible()) {
                holder.itemView.setOnClickListener(item);
                holder.titleView.setAlpha(1f);
                holder.coverImage.setSelected(false);
                holder.coverImage.setIsTrans(true);
            } else {
                holder.titleView.setAlpha(0.3f);
                holder.coverImage.setSelected(true);
                holder.itemView.setOnClickListener(null);
                holder.coverImage.setIsTrans(false);
            }
            // The title doubles as the accessibility description.
            holder.itemView.setContentDescription(holder.titleView.getText());
        }


        @Override
        public int getItemCount() {
            return menuItems.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((MenuViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }

    /**
     * Caches each item's child views; the cover starts in transparent mode, which the adapter
     * toggles per item.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {
        public KGCircularImageView coverImage;
        public TextView titleView;
        public TextView subtitleView;
        public TextView extraText;
        public TextView badgeView;
        public PlayerRippleView rippleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.tencent.talvarix.R.id.text);
            badgeView = itemView.findViewById(R.id.li6);
            coverImage = itemView.findViewById(com.tencent.talvarix.R.id.image);
            subtitleView = itemView.findViewById(R.id.li4);
            extraText = itemView.findViewById(R.id.li5);
            rippleView = itemView.findViewById(R.id.li9);
            coverImage.setIsTrans(true);
        }
    }

    /**
     * Builds the grid order: background 1 items go to the first row, 2 to the second, 0 items fill
     * gaps in order, and leftover slots get empty filler items. Example: col1 [A,B], col2 [C],
     * uncoloured [D,E] with 5 items gives 3 columns and the list A,C,B,D,E,filler, so rows read A
     * B E and C D filler.
     */
    private List<MenuItem2> arrangeItems(List<MenuItem2> items) {
        List<MenuItem2> withoutColorItems = new ArrayList<MenuItem2>();
        List<MenuItem2> col1Items = new ArrayList<MenuItem2>();
        List<MenuItem2> col2Items = new ArrayList<MenuItem2>();
        for (MenuItem2 item : items) {
            if (item.getBackgroundColor() == 1) {
                col1Items.add(item);
            } else if (item.getBackgroundColor() == 2) {
                col2Items.add(item);
            } else if (item.getBackgroundColor() == 0) {
                withoutColorItems.add(item);
            }
        }
        // Column count is n/2 rounded up, e.g. 5 items give 3.
        int maxSize = (items.size() + 1) / 2;
        List<MenuItem2> arrangedList = new ArrayList<MenuItem2>();
        int index = 0;
        for (int i = 0; i < maxSize; i++) {
            if (i < col1Items.size()) {
                arrangedList.add(col1Items.get(i));
            } else {
                if (withoutColorItems.size() > index) {
                    arrangedList.add(withoutColorItems.get(index++));
                } else {
                    MenuItem2 dummyItem = new MenuItem2("", 0, null);
                    arrangedList.add(dummyItem);
                }
            }

            if (i < col2Items.size()) {
                arrangedList.add(col2Items.get(i));
            } else {
                if (withoutColorItems.size() > index) {
                    arrangedList.add(withoutColorItems.get(index++));
                } else {
                    MenuItem2 dummyItem = new MenuItem2("", 0, null);
                    arrangedList.add(dummyItem);
                }
            }
        }

        return arrangedList;
    }

    /**
     * Null input is ignored. The list is refilled in place, so a list obtained from getMenuItems
     * stays current. The first item, in incoming order, whose title matches the hot text is handed
     * to GoHotCountManager with the adapter before a full refresh.
     */
    public void setMenuItems(List<MenuItem2> items) {
        if (items == null)
            return;

        menuItems.clear();
        menuItems.addAll(arrangeItems(items));

        for (MenuItem2 item : items) {
            String title = item.getTitle();
            if (title != null && title.equals(MenuTitleHelper.getInstance().getHotText())) {
                GoHotCountManager.getInstance().showGoHotCountPlayerPage2(menuAdapter, item);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live arranged list, whose positions match those used by refreshItemAt.
     */
    public List<MenuItem2> getMenuItems() {
        return menuItems;
    }

    /**
     * The position is an index into the arranged list, fillers included.
     */
    public void refreshItemAt(int position) {
        menuAdapter.notifyItemChanged(position);
    }

    public void scrollToStart() {
        if (menuRecycler != null) {
            menuRecycler.scrollToPosition(0);
        }
    }

    /**
     * Scrolls to the first arranged item whose title equals the DLNA menu string; nothing happens
     * if no such item exists.
     */
    public void scrollToDlnaItem() {
        if (menuItems != null && menuItems.size() > 0) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getTitle().equals(getContext().getString(com.zaltatro.common.R.string.player_menu_dlna))) {
                    if (menuRecycler != null) {
                        menuRecycler.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the blur overlay colour and redraws now and again 500 ms later.
     */
    public void setPanelBackground(int colorId) {
        blurringView.setOverlayColor(colorId);
        blurringView.postDelayed(new Runnable() {
            @Override
            public void run() {
                blurringView.invalidate();
            }
        }, 500L);
        blurringView.invalidate();
    }

    /**
     * Sets the view whose content the blurring view blurs.
     */
    public void setBlurView(View blurredView) {
        blurringView.setBlurredView(blurredView);
    }

    public boolean isHidePending() {
        return pendingHide;
    }

    /**
     * Public entry to the same hide logic the close button uses.
     */
    public void requestHide(boolean animated, boolean physicalBack) {
        doHide(animated, physicalBack);
    }

    public void setHideListener(HideListener listener) {
        this.hideListener = listener;
    }

    /**
     * With a hide pending, it only clears the flag and notifies for non-animated hides; otherwise
     * it notifies only while this view is VISIBLE. The panel never changes its own visibility
     * here, so the listener must do the hiding.
     */
    private void doHide(boolean animated, boolean physicalBack) {
        if (isHidePending()) {
            pendingHide = false;
            if (!animated) {
                if (hideListener != null) {
                    hideListener.onHide(animated);
                }
            }
        } else {
            if (getVisibility() == android.view.View.VISIBLE) {
                if (hideListener != null) {
                    hideListener.onHide(animated);
                }
            }
        }
    }


    /**
     * Callback told the hide was requested and whether it should be animated.
     */
    public interface HideListener {
        void onHide(boolean animated);
    }
}
