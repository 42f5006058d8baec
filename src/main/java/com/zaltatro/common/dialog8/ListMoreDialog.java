/*
 * Shows a list dialog whose rows come from an Android Menu, under a title area with the song or
 * program title, a fee subtitle and buy buttons. setInfo and showWithInfo store a MusicFeeParams,
 * pick which buy button applies, and add or remove the single-buy row. The subtitle and price come
 * from the pair that KGSystemUtil.getsubTitle returns: first is the subtitle and second is the
 * payType code. KubiBuyChecker can switch the title area to a bought state, which sets needRefresh
 * and then blocks quota refreshes and the show stat. A buy-VIP click subscribes vipListener and
 * EventBus so pay results refresh the button, and dismiss removes both.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.feeswitch.state.ButtonState;
import com.zaltatro.common.musicfees2.event.entity.QuotaUpdateEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.LimitQuotaUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KubiBuyChecker;
import com.zaltatro.common.utils.KubiBuyChecker.KubiCheckCallback;
import com.zaltatro.common.utils.MusicFeeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDispatcher;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Owns the title views made in createTitleView and the body RecyclerView made in the constructor.
 * Most setters write into these views, so titleView, subTitleView and the buttons must exist
 * before any setter or show is called.
 */
public class ListMoreDialog
        extends BaseDialog {

    private TextView subTitleView;

    /**
     * True while the title area shows the bought state set by setTitles. While it is true, quota
     * events and reportShowStat do nothing. setInfoAndNotify, dismiss and both vipListener
     * callbacks reset it to false.
     */
    private boolean needRefresh = false;

    /**
     * Used instead of buyVipButton when isProgram is true (see getBuyButton). Its click goes
     * through VipJumpHelper rather than the payType switch.
     */
    private Button buyLbookVipButton;

    private Button buyVipButton;
    private Button songClaimButton;

    /**
     * Copied from feeParam.sourceType in updateButtons. It is used as the jump's fromType and as
     * the typeId of buildStatEntity.
     */
    private int fromType;

    /**
     * 支付入口参数
     */
    private String statKey = null;
    /**
     * Set from feeParam.payPackage in setInfoAndNotify and passed unchanged to every pay and jump
     * call.
     */
    private String payExtra = "";
    /**
     * True when MusicFeesChecker2 says feeParam.feeType is not free. It is passed only to the
     * default MusicFeeDispatcher.startPay branch.
     */
    private boolean needPay = false;
    /**
     * A payType code taken from prefs.second whenever a price is shown. The default "1" matches
     * neither the "3"/"5" nor the "4"/"6" branch of the buy-VIP click, so it falls through to
     * startPay.
     */
    private String payType = "1";

    /**
     * 是否是节目
     */
    private boolean isProgram = false;

    /**
     * Copied from feeParam.isPlaying. When isProgram is also true, it hides buyLbookVipButton and
     * stops reportShowStat.
     */
    private boolean lbookFlag = false;

    /**
     * The last non-null MusicFeeParams given to setInfoAndNotify. vipListener, the quota handler,
     * the song-claim checks and needBuyFee all read it.
     */
    private MusicFeeParams songInfo;

    /**
     * 是否已注册EventBus
     */
    private boolean registered = false;

    /**
     * True while the buy button shows a price. showWithSkin then colors the subtitle with the gold
     * resource instead of the secondary text color.
     */
    private boolean hasExtraText = false;

    /**
     * Looked up in createTitleView, and looked up again lazily in updateAdvanceTag if it is still
     * null.
     */
    private View advanceTagView = null;

    View bodyView;
    private RecyclerView recyclerView;
    private TextView kubiTipsView;

    /**
     * Shared both ways: the constructor gives the adapter this dialog, so row clicks can dismiss
     * it and rows can read isDarkSkin.
     */
    private ListMoreAdapter adapter;

    /**
     * One listener object for the dialog's whole life. Because the same instance is added on each
     * buy click and removed in dismiss, DialogShowManager can match it on removal.
     */
    private DialogActionListener vipListener;

    /**
     * Builds only the body. The adapter must be non-null, because setDialog and setContext are
     * called on it right away.
     */
    public ListMoreDialog(Context context, ListMoreAdapter adapter) {
        super(context);
        setupDialogStyle();

        // Inflated with a null parent, so any layout params in the XML root are ignored until
        // setBodyView attaches it.
        bodyView = LayoutInflater.from(context).inflate(R.layout.listmore_dialog_body_layout, null);

        recyclerView = (RecyclerView) bodyView.findViewById(R.id.container);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        this.adapter = adapter;
        this.adapter.setDialog(this);
        this.adapter.setContext(context);

        recyclerView.setAdapter(this.adapter);
        // This runs after the adapter is attached, so the body handed to BaseDialog already has
        // its list ready.
        super.setBodyView(bodyView);

        // The bold bottom divider belongs to BaseDialog's layout. The null check keeps this safe
        // for layouts that lack it.
        View bottomDivider = findViewById(R.id.kg_dialog_bottom_divider_bold);
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.GONE);
        }


        // Both success and refresh do the same thing: clear the bought flag, rebuild subtitle and
        // price from songInfo, and then check the bought state again. That check may set
        // needRefresh back to true and redraw the titles. Cancel and fail leave the dialog as it
        // is.
        vipListener = new DialogActionListener() {
            @Override
            public void onSuccess() {
                needRefresh = false;
                updatePayButton(KGSystemUtil.getsubTitle(songInfo));
                loadCopyrightState(songInfo);
            }

            @Override
            public void onRefresh() {
                needRefresh = false;
                updatePayButton(KGSystemUtil.getsubTitle(songInfo));
                loadCopyrightState(songInfo);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail() {
            }
        };
    }

    /**
     * Greenrobot EventBus rejects registering the same subscriber twice, so the flag keeps
     * repeated buy clicks from registering again. dismiss clears the flag when it unregisters.
     */
    private void registerEventBus() {
        if (!registered) {
            EventBus.getDefault().register(this);
            this.registered = true;
        }
    }

    /**
     * Greenrobot EventBus 2 calls methods named onEventMainThread on the main thread, so updating
     * views here is allowed.
     */
    public void onEventMainThread(QuotaUpdateEvent resp) {
        // While the bought titles are on show, a quota change must not overwrite them with a
        // price.
        if (needRefresh) {
            return;
        }

        // Only refreshes the pay button once the user has some VIP quota, according to
        // LimitQuotaUtils.
        if (!LimitQuotaUtils.hasAnyVipQuota()) {
            return;
        }
        updatePayButton(KGSystemUtil.getsubTitle(songInfo));
    }

    /**
     * Colors the title and subtitle for the current skin, sets the claim button, and scrolls the
     * list back to the first row so that a reused dialog opens at the top. It then reports the
     * show stat and calls BaseDialog.show directly, which avoids re-entering this class's show
     * override.
     */
    public void showWithSkin() {
        if (isDarkSkin()) {
            titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            if (hasExtraText) {
                // The gold subtitle color is used in both skins whenever a price is on the buy
                // button.
                subTitleView.setTextColor(getContext().getResources().getColor(R.color.kg_listmore_open_vip_gloden));
            } else {
                subTitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            }
        } else {
            titleView.setTextColor(mContext.getResources().getColor(R.color.skin_primary_text));
            if (hasExtraText) {
                subTitleView.setTextColor(getContext().getResources().getColor(R.color.kg_listmore_open_vip_gloden));
            } else {
                subTitleView.setTextColor(mContext.getResources().getColor(R.color.skin_secondary_text));
            }
            // The divider is only recolored for the light skin, and only if the title layout
            // contains it.
            if (findViewById(R.id.titleAreaDivider) != null) {
                findViewById(R.id.titleAreaDivider).setBackgroundColor(mContext.getResources().getColor(R.color.skin_line));
            }
        }
        // These steps run before super.show(), so the claim button, scroll position and stat all
        // match what appears on screen.
        updateSongClaim();
        recyclerView.scrollToPosition(0);
        reportShowStat();
        super.show();
    }

    /**
     * The claim button shows only if songInfo exists, has free access, and its costType passes
     * both canShowClaim and isClaimable. Each time it shows, a SONG_CLAIM_SHOW trace is sent with
     * the file size. Otherwise the button is hidden.
     */
    private void updateSongClaim() {
        if (songClaimButton != null){
            if (songInfo != null && songInfo.hasFreeAccess && com.zaltatro.framework.musicfees.MusicFeeUtils.canShowClaim(songInfo.costType) && com.zaltatro.framework.musicfees.MusicFeeUtils.isClaimable(songInfo.costType)) {
                songClaimButton.setVisibility(View.VISIBLE);
                StatisticsReporter.send(new EasyTraceTask(EasyTraceKeys.SONG_CLAIM_SHOW).setSvar2(songInfo != null ? songInfo.fileSize + "" : ""));
                return;
            }
        }
        songClaimButton.setVisibility(View.GONE);
    }

    /**
     * Undoes everything a buy click set up: the subtitle is cleared, vipListener is detached,
     * needRefresh is reset and EventBus is unregistered. A later show therefore starts from a
     * neutral title area.
     */
    @Override
    public void dismiss() {
        // The subtitle is cleared so that updatePayTitles, which fills an empty subtitle only when
        // prefs is null, can set it again next time.
        subTitleView.setText("");

        DialogShowManager.getInstance().removeListener(vipListener);
        needRefresh = false;

        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }

        super.dismiss();
    }

    /**
     * Passing null to updateButtons keeps the previous fromType and lbookFlag and only re-applies
     * the visibility rules for the new mode.
     */
    public void setProgramMode(boolean isProgram) {
        this.isProgram = isProgram;
        updateButtons(null);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubTitleText(CharSequence subTitle) {
        setSubTitleWithInfo((MusicFeeParams) null, subTitle);
    }

    /**
     * Hides the buy button and the bought tips first. A following bought check with non-null
     * feeParam can bring the tips back through setTitles.
     */
    public void setSubTitleWithInfo(MusicFeeParams feeParam, CharSequence subTitle) {
        subTitleView.setText(subTitle);
        getBuyButton().setVisibility(View.GONE);
        kubiTipsView.setVisibility(View.GONE);

        if (feeParam != null) {
            loadCopyrightState(feeParam);
        }

    }

    /**
     * updateButtons runs first, so isProgram is already taken from feeParam when getBuyButton and
     * getFeeTip are used. The third argument reaches updatePayTitles as its singer parameter.
     */
    public void showWithInfo(MusicFeeParams feeParam, CharSequence titles, CharSequence subTitle) {
        if (feeParam != null) {

            updateButtons(feeParam);

            loadCopyrightState(feeParam);
        }
        updatePayTitles(KGSystemUtil.getsubTitle(feeParam), titles, subTitle);

    }

    /**
     * Stores the flag even when it is false. The titles change only when it is true, and then they
     * switch to the bought layout.
     */
    public void updateTitles(boolean needRefresh, CharSequence titles, CharSequence singer) {
        this.needRefresh = needRefresh;

        if (needRefresh) {
            setTitles(titles, singer);
        }

    }

    /**
     * 设置歌曲名、歌手名 kubiTips
     */
    private void setTitles(CharSequence titles, CharSequence singer) {
        // For example, "Song" and "Artist" give "Song - Artist". An empty singer leaves "Song",
        // and an empty title leaves titleView unchanged.
        if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(titles)) {
            titleView.setText(String.valueOf(titles + " - " + singer));
        } else if (!TextUtils.isEmpty(titles)) {
            titleView.setText(titles);
        }

        // The fixed subtitle text differs only by isProgram: one version for a song and one for a
        // program.
        if (!isProgram) {
            subTitleView.setText("可永久播放和下载该歌曲");
        } else {
            subTitleView.setText("可永久播放和下载该节目");
        }

        // Showing the tinted tips and hiding the buy button together mark the item as already
        // bought.
        MusicFeeUtils.tintBackground(kubiTipsView);
        kubiTipsView.setVisibility(View.VISIBLE);

        getBuyButton().setVisibility(View.GONE);
    }

    /**
     * Sets the title area for a song that is not bought yet. prefs.first becomes the subtitle, and
     * prefs.second is both the payType and the key for the price text.
     */
    private void updatePayTitles(Pair<String, String> prefs, CharSequence titles, CharSequence singer) {
        // With no pay prefs there is no price. The subtitle is filled from titles only if it is
        // empty, so text set earlier stays in place.
        if (prefs == null) {
            hasExtraText = false;
            if (TextUtils.isEmpty(subTitleView.getText())) {
                setSubTitleText(titles);
            }
            return;
        }
        kubiTipsView.setVisibility(View.GONE);

        subTitleView.setText(prefs.first);
        // Unlike setTitles, an empty titles here with a non-empty singer shows the singer alone.
        // If both are empty, titleView is left unchanged.
        if (!TextUtils.isEmpty(titles) && !TextUtils.isEmpty(singer)) {

            titleView.setText(String.valueOf(titles + " - " + singer));
        } else if (!TextUtils.isEmpty(singer)) {
            titleView.setText(singer);
        }

        // The price text depends on both the payType code and isProgram. An empty result hides the
        // button.
        String showPrice = MusicFeeUtils.getFeeTip(prefs.second, isProgram);

        if (TextUtils.isEmpty(showPrice)) {
            getBuyButton().setVisibility(View.GONE);
            hasExtraText = false;
        } else {
            getBuyButton().setText(showPrice);
            getBuyButton().setVisibility(View.VISIBLE);
            hasExtraText = true;
            // payType changes only when a price is shown. The buy-VIP click therefore uses the
            // code that goes with the visible price.
            payType = prefs.second;
        }

    }

    /**
     * Every price and visibility update goes through this method, so changing isProgram moves them
     * to the other button.
     */
    private Button getBuyButton() {
        if (isProgram) {
            return buyLbookVipButton;
        } else {
            return buyVipButton;
        }
    }


    /**
     * This only hides buttons and never shows them. Visibility is turned back on only by
     * updatePayTitles or updatePayButton when a price exists.
     */
    private void updateButtons(MusicFeeParams feeParam) {
        if (feeParam != null) {
            isProgram = feeParam.isTrial;
            fromType = feeParam.sourceType;
            lbookFlag = feeParam.isPlaying;
        }

        // In program mode the VIP button is always hidden, and the other button is hidden too when
        // lbookFlag is set. In song mode only buyLbookVipButton is hidden.
        if (isProgram) {
            buyVipButton.setVisibility(View.GONE);
            if (lbookFlag) {
                buyLbookVipButton.setVisibility(View.GONE);
            }
        } else {
            buyLbookVipButton.setVisibility(View.GONE);
        }
    }

    /**
     * The same price logic as updatePayTitles, but it leaves titleView and kubiTipsView alone.
     * With null prefs nothing changes, so the current subtitle stays.
     */
    private void updatePayButton(Pair<String, String> prefs) {
        if (prefs == null) {
            return;
        }

        subTitleView.setText(prefs.first);

        String showPrice = MusicFeeUtils.getFeeTip(prefs.second, isProgram);

        if (TextUtils.isEmpty(showPrice)) {
            getBuyButton().setVisibility(View.GONE);
            hasExtraText = false;
        } else {
            getBuyButton().setText(showPrice);
            getBuyButton().setVisibility(View.VISIBLE);
            hasExtraText = true;
            payType = prefs.second;
        }
    }

    /** The pay titles for the song's fee state, as showWithInfo sets them. */
    public void updatePayTitles(MusicFeeParams feeParam, CharSequence titles, CharSequence singer) {
        updatePayTitles(KGSystemUtil.getsubTitle(feeParam), titles, singer);
    }

    /** The pay button for the song's fee state. */
    public void updatePayButton(MusicFeeParams feeParam) {
        updatePayButton(KGSystemUtil.getsubTitle(feeParam));
    }

    /** The song's fee state with its title and singer, as showWithInfo shows them. */
    public void setFeeInfo(MusicFeeParams feeParam, String singer, String songName) {
        showWithInfo(feeParam, songName, singer);
    }

    /**
     * Goes through setInfo, so the single-buy row is also added or removed.
     */
    public void setFeeParams(MusicFeeParams feeParam) {
        setInfo(feeParam);
    }

    /** A song that plays free: with needRefresh, its title and singer and the free subtitle show. */
    public void setFreeFeeInfo(boolean needRefresh, String singer, String songName) {
        updateTitles(needRefresh, songName, singer);
    }

    /**
     * Always notifies, so the adapter's menu is changed to match the fee state.
     */
    public void setInfo(MusicFeeParams feeParam) {
        setInfoAndNotify(feeParam, true);
    }

    /**
     * Does nothing when feeParam is null, so songInfo and the pay fields keep their old values.
     * With notify false, the button and tag state is updated but the menu rows are left as they
     * are.
     */
    public void setInfoAndNotify(MusicFeeParams feeParam, boolean notify) {
        if (feeParam != null) {
            songInfo = feeParam;

            updateButtons(feeParam);
            updateAdvanceTag(feeParam);

            // The single-buy row is added when MusicFeeParams.shouldRequestFee is true and removed
            // otherwise. Both paths call setMenu, which refreshes the whole list.
            if (adapter != null && notify) {
                if (MusicFeeParams.shouldRequestFee(feeParam)) {
                    adapter.addSingleBuyItem();
                } else {
                    adapter.removeSingleBuyItem();
                }
            }

            // statKey is built from the file hash and size. Every buy click and every KPI or
            // funnel stat reuses it.
            statKey = KpiEvent.formatValue(feeParam.fileHash, feeParam.fileSize);
            payExtra = feeParam.payPackage;
            needPay = !MusicFeesChecker2.isFreeType(feeParam.feeType);

            // New fee info cancels any bought state shown before, so quota events and the show
            // stat work again.
            needRefresh = false;
        }


    }

    /**
     * Shows the tag only when transParam exists and MusicFeeUtils.isAdvanceMusicPack accepts it.
     * Otherwise the tag is hidden. A missing tag view is ignored.
     */
    private void updateAdvanceTag(MusicFeeParams feeParam) {
        // A second lookup in case the tag was not found when the title layout was built.
        if (advanceTagView == null && titleLayout != null) {
            advanceTagView = titleLayout.findViewById(R.id.musicAdvanceTag);
        }

        if (feeParam.transParam != null) {
            if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(feeParam.transParam)) {
                if (advanceTagView != null) {
                    advanceTagView.setVisibility(View.VISIBLE);
                }
            } else {
                if (advanceTagView != null) {
                    advanceTagView.setVisibility(View.GONE);
                }
            }
        } else {
            if (advanceTagView != null) {
                advanceTagView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 查询酷币购买状态
     */
    private void loadCopyrightState(final MusicFeeParams info) {
        KubiBuyChecker.checkKubiBuyed(info, "kMoreDialog",
                new KubiCheckCallback() {
                    @Override
                    public void onResult(boolean isBought) {
                        // The flag follows the result both ways, so a not-bought result also lets
                        // quota refreshes run again.
                        needRefresh = isBought;
                        if (isBought) {
                            // info.vipKey and info.sessionKey are passed to setTitles in the title
                            // and singer positions.
                            String vipKey = info.vipKey;
                            String sessionKey = info.sessionKey;
                            setTitles(vipKey, sessionKey);
                        }
                    }
                });

    }

    /**
     * Kept as a field because setTitleVisible and updateAdvanceTag use it after createTitleView
     * returns.
     */
    View titleLayout;
    private LinearLayout titleContainer;
    private TextView titleView;

    /**
     * Inflates the title area and stores every view the dialog changes later. The three button
     * click listeners are set up here.
     */
    @Override
    protected View createTitleView() {
        titleLayout = LayoutInflater.from(getContext()).inflate(R.layout.listmore_dialog_title_layout, null);

        titleContainer = (LinearLayout) titleLayout.findViewById(R.id.container);
        titleView = (TextView) titleContainer.findViewById(R.id.title);
        subTitleView = (TextView) titleLayout.findViewById(R.id.sub_title);
        kubiTipsView = (TextView) titleLayout.findViewById(R.id.kubi_buyed_tips_icon);
        buyVipButton = (Button) titleLayout.findViewById(R.id.list_more_dialog_buy_vip);
        buyLbookVipButton = (Button) titleLayout.findViewById(R.id.list_more_dialog_buy_lbook_vip);
        songClaimButton = (Button) titleLayout.findViewById(R.id.list_more_dialog_song_claim);
        advanceTagView = titleLayout.findViewById(R.id.musicAdvanceTag);
        // Runs the fee-front interception first. If nothing intercepts, it starts the pay flow
        // chosen by payType. Either way it then sends a KPI click and subscribes to pay results
        // and quota events.
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // needBuyFee returns true when FeeFrontInterceptDispatcher takes over the click.
                // In that case no pay flow starts here, but the stat and the subscriptions below
                // still happen.
                if (!needBuyFee()) {
                    // For codes "3" and "5", VipJumpUtils opens a jump of type 4 with the paid
                    // product id for payType. For example, payType "5" gives
                    // setVip(MusicFeeUtils.isVipType("5")).
                    if ("3".equalsIgnoreCase(payType) || "5".equals(payType)) {
                        VipJumpUtils.create().setJumpType(4).setStatKey(statKey).setPayExtra(payExtra)
                                .setProductId(MusicFeeUtils.getPaidProductId(payType))
                                .setVip(MusicFeeUtils.isVipType(payType)).setSourceFlag(0)
                                .jump(getContext());

                    } else if ("4".equalsIgnoreCase(payType) || "6".equals(payType)) {
                        // Codes "4" and "6" start a package payment for the current user type.
                        MusicFeeDispatcher.startPackagePay(getContext(),
                                UserPrefs.getUserType(), 2,
                                statKey, MusicFeeUtils.getPaidProductId(payType), payExtra);
                    } else {
                        // Any other code, including the default "1", goes to the generic startPay.
                        // Only this branch uses needPay.
                        MusicFeeDispatcher.startPay(getContext(), 1, statKey, 2090,
                                needPay, null, null, null, null, payExtra);

                    }
                }

                // A click KPI with page 3059 and action 4000. Its typeId is the product id for the
                // current payType.
                KpiEvent statEntity = new KpiEvent();
                statEntity.setStatKey(statKey);
                statEntity.setUserId(String.valueOf(UserPrefs.getUserId()));
                statEntity.setPageId(3059);
                statEntity.setTypeId(MusicFeeUtils.getPaidProductId(payType));
                statEntity.setActionId(4000);
                KpiReporter.report(new KpiEntityTask(statEntity));

                // Both subscriptions are added after every click and removed only in dismiss. The
                // register flag makes a second click add nothing on the EventBus side.
                DialogShowManager.getInstance().addListener(vipListener);
                registerEventBus();
            }
        });

        ((KGCommonButton) buyLbookVipButton).setButtonState(new ButtonState());
        // Hides this dialog through DirectJumpDialogManager before jumping to the VIP page. It
        // then sends a funnel click (action 30001, unsent false) and a LBOOK_VIP_CLICK event.
        buyLbookVipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }

                // This runs before the jump, so the dialog is out of the way when the VIP page
                // opens.
                DirectJumpDialogManager.getInstance().hidePopDialog(ListMoreDialog.this);

                VipJumpHelper.buildVipJumpEntity()
                        .setStatKey(statKey)
                        .setPayExtra(payExtra)
                        .setFromType(fromType)
                        .jump(mContext);


                // Uses the same base entity as the show stat in reportShowStat, which sends with
                // unsent true.
                FunnelReporter.report(new FunnelParamsBuilder(
                        buildStatEntity().withUnsent(false)
                                .setActionId(30001)));
                StatisticsReporter.sendEvent(EasyTraceKeys.LBOOK_VIP_CLICK);

            }
        });

        // Opens song claim, sends the click trace with the file size when songInfo exists, then
        // dismisses the dialog.
        songClaimButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }

                FragmentLauncher.startSongClaim();

                StatisticsReporter.send(new EasyTraceTask(EasyTraceKeys.SONG_CLAIM_CLICK).setSvar2(songInfo != null ? songInfo.fileSize + "" : ""));
                // dismiss also detaches vipListener and EventBus, so leaving by this button cleans
                // up in the same way as a normal close.
                dismiss();
            }
        });
        return titleLayout;
    }

    /**
     * Passes the current subtitle text as the title, and songInfo may be null. Only
     * FeeFrontInterceptDispatcher.interceptBean decides the result.
     */
    private boolean needBuyFee() {
        String title = subTitleView != null ? subTitleView.getText().toString() : "";
        return FeeFrontInterceptDispatcher.interceptBean(getContext(), 3, MusicFeeUtils.getPaidProductId(payType), title, this.songInfo);
    }

    /**
     * Base funnel entity with page 20009 and fromType as its typeId. The show stat and the lbook
     * click share it.
     */
    private KpiEvent buildStatEntity() {
        KpiEvent statEntity = new KpiEvent();
        statEntity.setStatKey(statKey);
        statEntity.setPageId(20009);
        statEntity.setTypeId(fromType);
        return statEntity;
    }

    /**
     * Sends the funnel show stat only when all of these hold: program mode, buyLbookVipButton
     * visible, lbookFlag false, no bought state, and the decor view not gone.
     */
    private void reportShowStat() {
        if (!isProgram) {
            return;
        }

        if (!PlayerUtils.isViewVisible(buyLbookVipButton)) {
            return;
        }

        if (lbookFlag) {
            return;
        }
        if (needRefresh) {
            return;
        }

        // HideDialogUtils checks the dialog's window decor. A hidden decor means the user does not
        // see the button, so nothing is counted.
        if (HideDialogUtils.isDecorViewGone(this)) {
            return;
        }

        FunnelReporter.report(new FunnelParamsBuilder(
                buildStatEntity().withUnsent(true)));
    }

    /**
     * titleLayout is set only in createTitleView, so this must not be called before that method
     * has run.
     */
    @Override
    public void setTitleVisible(boolean visible) {
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ListMoreAdapter getAdapter() {
        return adapter;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    /**
     * Every show goes through showWithSkin, and the collector call follows it. The collector's
     * errors are swallowed so that stat failures cannot stop the dialog from showing.
     */
    @Override
    public void show() {
        showWithSkin();
        try {
            DataCollector.getInstance().onDialogShow(this);
        } catch (Throwable e) {
        }
    }

    /********************
     * 数据源
     *********************/

    public interface MenuItemClickListener {
        /**
         * Receives the tapped MenuItem and the row view that was clicked, not the dialog.
         */
        void onItemClick3(MenuItem item, View dialog);
    }


    /**
     * Lets callers read rows by position and refresh them without depending on RecyclerView types.
     */
    public interface MenuDataSource {
        Object getItem(int position);
        void notifyDataSetChanged();
    }

    /**
     * Binds each MenuItem to a row. Skin colors, badges and counts come from the item's id and the
     * extras in its Intent. The menu is set through setMenu, and setDialog must be called before
     * any row binds.
     */
    public static class ListMoreAdapter extends RecyclerView.Adapter implements MenuDataSource {
        private Menu menu;
        private ListMoreDialog dialog;
        private Context context;
        private MenuItemClickListener listener;

        public ListMoreAdapter(MenuItemClickListener listener) {
            this.listener = listener;
        }

        public void setDialog(ListMoreDialog dialog) {
            this.dialog = dialog;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * Caches each row's subviews once per inflated row. Every bind then sets all of them
         * again, because rows are reused.
         */
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public ImageView icon;
            public ImageView iconCorner;
            public TextView titleView;
            public TextView secondTitleView;
            public ImageView markView;
            public View dividerView;
            public TextView numberView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.container);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                iconCorner = (ImageView) itemView.findViewById(R.id.icon_cornor);
                titleView = (TextView) itemView.findViewById(R.id.title);
                secondTitleView = (TextView) itemView.findViewById(R.id.title_second);
                markView = (ImageView) itemView.findViewById(R.id.mark);
                dividerView = itemView.findViewById(R.id.divider);
                numberView=(TextView)itemView.findViewById(R.id.number);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listmore_dialog_item_layout, parent, false));
        }

        /**
         * Resets the second title, then colors the row for the current skin. Next it applies fade
         * alpha, the download corner, counts and marks by item id, and finally the click handler
         * and enabled alpha.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Reads the holder's current adapter position instead of the position argument, which
            // is meant to track the item after the list has changed.
            final int pos = itemViewHolder.getAdapterPosition();
            final MenuItem item = menu.getItem(pos);

            final CharSequence title = item.getTitle();
            final boolean enabled = item.isEnabled();
            Drawable icon = item.getIcon();

            itemViewHolder.secondTitleView.setVisibility(View.GONE);
            // In the dark skin the icon is tinted with COMMON_WIDGET. The exceptions are the favor
            // icon and items flagged MenuItemIsMyFav, which keep their own colors.
            if (dialog.isDarkSkin()) {
                int primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);

                boolean isIconChanged = true;

                // The favor check compares ConstantState objects. A drawable loaded from the same
                // resource shares it, so this finds the un-favored heart icon.
                Drawable notFavorDrawable = context.getResources().getDrawable(R.drawable.svg_kg_common_btn_favor);
                if (icon.getConstantState() != null && icon.getConstantState().equals(notFavorDrawable.getConstantState())) {
                    isIconChanged = false;
                }

                final Intent intent = item.getIntent();

                /**
                 * 已收藏时保持图标原色，不染色
                 */
                if (intent != null && intent.getExtras() != null) {
                    if (intent.getExtras().get("MenuItemIsMyFav") != null
                            && intent.getExtras().getBoolean("MenuItemIsMyFav")) {
                        isIconChanged = false;
                    }
                }

                if (isIconChanged) {
                    // mutate() gives this icon its own state, so the color filter does not spread
                    // to other drawables loaded from the same resource.
                    icon.mutate();
                    SkinManager2.getInstance();
                    icon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
                }
                itemViewHolder.dividerView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
                itemViewHolder.titleView.setTextColor(primaryTextColor);
                itemViewHolder.numberView.setTextColor(primaryTextColor);
                // The second-title extras are read only in the dark skin branch.
                if (intent != null && intent.getExtras() != null) {
                    if (intent.getExtras().getBoolean("MenuItem_Show_SecondText")) {
                        String secondTitle = intent.getExtras().getString("MenuItem_SecondText");
                        itemViewHolder.secondTitleView.setText(secondTitle);
                        itemViewHolder.secondTitleView.setVisibility(View.VISIBLE);
                    }

                    if (intent.getExtras().getBoolean("MenuItem_ai_radio_subscribe")) {
                        itemViewHolder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    }
                }
            } else {
                // The light skin leaves icons untinted and uses the fixed skin color resources.
                int primaryTextColor = context.getResources().getColor(R.color.skin_primary_text);
                itemViewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.skin_line));
                itemViewHolder.titleView.setTextColor(primaryTextColor);
                itemViewHolder.numberView.setTextColor(primaryTextColor);

                final Intent intent = item.getIntent();
                if (intent != null && intent.getExtras() != null) {
                    if (intent.getExtras().getBoolean("MenuItem_ai_radio_subscribe")) {
                        int secondaryTextColor = context.getResources().getColor(R.color.skin_secondary_text);
                        itemViewHolder.titleView.setTextColor(secondaryTextColor);
                    }
                }
            }
            // With fading on, rows whose id is not in enabledIds get container alpha 0.3. If
            // enabledIds is null, every row stays fully opaque.
            if (fadeDisabled) {
                if (enabledIds != null && !enabledIds.contains(item.getItemId())) {
                    itemViewHolder.container.setAlpha(0.3f);
                } else {
                    itemViewHolder.container.setAlpha(1f);
                }
            }
            final Intent intent = item.getIntent();
            if (intent != null && intent.getExtras() != null) {
                // The corner badge shows only when the MenuItemIsDownload extra is present and
                // true. Otherwise it is hidden on every path, which clears a badge left from a
                // reused row.
                if (intent.getExtras().get("MenuItemIsDownload") != null) {
                    boolean isDownload = intent.getExtras().getBoolean("MenuItemIsDownload");
                    if (isDownload) {
                        itemViewHolder.iconCorner.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.iconCorner.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.iconCorner.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.iconCorner.setVisibility(View.GONE);
            }

            // The MenuItem is stored on the container so code holding only the view can find its
            // item.
            itemViewHolder.container.setTag(item);
            itemViewHolder.icon.setImageDrawable(icon);
            itemViewHolder.titleView.setText(title);

            // The comment and accompaniment rows show a formatted count in parentheses, and any
            // other row clears the number. setMenu sets the comment item's Intent to null, so a
            // comment count shows only if an Intent is attached afterwards.
            if(item.getItemId()== R.id.pop_rightmenu_comment && item.getIntent() != null){
                Intent intentComment=item.getIntent();
                int temp=intentComment.getIntExtra("key_comment_number",0);
                String number= StringUtils.formatCount(temp);
                if(!TextUtils.isEmpty(number)){
                    itemViewHolder.numberView.setText("("+number+")");
                }else {
                    itemViewHolder.numberView.setText("");
                }
            }else if(item.getItemId() == R.id.pop_rightmenu_accom && item.getIntent() != null){
                Intent intentComment = item.getIntent();
                int temp = intentComment.getIntExtra("key_kopus_number",0);
                String number = StringUtils.formatCount(temp);
                if(!TextUtils.isEmpty(number)){
                    itemViewHolder.numberView.setText("(" + number + ")");
                } else{
                    itemViewHolder.numberView.setText("");
                }
            }else {
                itemViewHolder.numberView.setText("");
            }

            // This branch clears markView for every other id, so each later id check starts from
            // an empty mark. The VIP flag wins over the charge flag.
            if(item.getItemId()== R.id.pop_rightmenu_download_fee){
                Intent intentDownFree=item.getIntent();
                if(intentDownFree!=null){
                    boolean isVip = intentDownFree.getBooleanExtra("key_download_vip", false);
                    if (isVip) {
                        itemViewHolder.markView.setImageResource(R.drawable.ic_sign_vip_pac2);
                    } else {
                        boolean isCharge = intentDownFree.getBooleanExtra("key_download_fee", false);
                        if (isCharge) {
                            itemViewHolder.markView.setImageResource(R.drawable.download_more_dialog_charge_icon);
                        } else {
                            itemViewHolder.markView.setImageDrawable(null);
                        }
                    }
                }else {
                    itemViewHolder.markView.setImageDrawable(null);
                }
            }else {
                itemViewHolder.markView.setImageDrawable(null);
            }

            // The gohot row overwrites numberView set above with its raw string extra, without
            // parentheses.
            if(item.getItemId()== R.id.pop_rightmenu_gohot){
                Intent intentGoHot=item.getIntent();
                if(intentGoHot!=null){
                    String number=intentGoHot.getStringExtra("key_gohot_number");
                    if (TextUtils.isEmpty(number)) {
                        number = "";
                    }
                    itemViewHolder.numberView.setText(number);
                } else {
                    itemViewHolder.numberView.setText("");
                }
            }

            // The ringtone row shows the new mark when the key_set_ringtone_new extra is true.
            if(item.getItemId()== R.id.pop_rightmenu_setring){
                Intent intentSetRing=item.getIntent();
                if(intentSetRing!=null){

                    boolean isPaying=intentSetRing.getBooleanExtra("key_set_ringtone_new",false);
                    if(isPaying){
                        itemViewHolder.markView.setImageResource(R.drawable.ktv_main_new_icon);
                    }else {
                        itemViewHolder.markView.setImageDrawable(null);
                    }
                }else  {
                    itemViewHolder.markView.setImageDrawable(null);
                }
            }

            // The new mark stays until the preference reports that the song-stick feature has been
            // shown.
            if(item.getItemId()== R.id.pop_rightmenu_song_stick){
                if(!PreferenceManager2.getInstance().isSongStickNewShown()){
                    itemViewHolder.markView.setImageResource(R.drawable.ktv_main_new_icon);
                }else {
                    itemViewHolder.markView.setImageDrawable(null);
                }
            }
            if(item.getItemId()== R.id.pop_rightmenu_intetest){
                Intent intention=item.getIntent();
               // With no Intent, the red-dot flag counts as false and the mark is cleared.
               boolean isRedShow= intention!=null?intention.getBooleanExtra("KEY_RED_DOT",false):false;
                if(isRedShow){
                    itemViewHolder.markView.setImageResource(R.drawable.kg_skin_mine_red);
                } else{
                    itemViewHolder.markView.setImageResource(0);
                }
            }

            // The mark drawable id comes from the Intent. It falls back to the new-mark drawable
            // when the extra is absent.
            if (item.getItemId() == R.id.kg_navigation_list_more_import_screen) {
                if (intent != null) {
                    itemViewHolder.markView.setImageResource(intent.getIntExtra("drawableId", R.drawable.kg_ic_audio_item_new_mark_new));
                } else {
                    itemViewHolder.markView.setImageDrawable(null);
                }
            }

            // Only the album row is ellipsized by hand, to a width that ellipsizeTitle computes.
            if(item.getItemId() == R.id.pop_rightmenu_album){
                (itemViewHolder.titleView).setText(ellipsizeTitle(title,itemViewHolder.titleView));
            }

            // A tap calls the listener, then the single-buy stat, and always dismisses the dialog,
            // whether or not a listener is set.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    if (listener != null) {
                        listener.onItemClick3(item, v);
                        reportSingleBuyClick(item);
                    }
                    dialog.dismiss();
                }
            });

            // Alpha 0.6 on the row view multiplies with the container's fade alpha. A disabled,
            // faded row therefore appears at 0.6 × 0.3 = 0.18.
            itemViewHolder.itemView.setEnabled(enabled);
            if (itemViewHolder.itemView.isEnabled()) {
                itemViewHolder.itemView.setAlpha(1f);
            } else {
                itemViewHolder.itemView.setAlpha(0.6f);
            }
        }

        /**
         * Sends SINGLE_BUY_CLICK only for the single-buy and download-mp3 ids. It is called only
         * when a listener exists.
         */
        private void reportSingleBuyClick(MenuItem item) {
            int itemId = item.getItemId();
            if(R.id.pop_rightmenu_single_buy == itemId || R.id.pop_rightmenu_download_mp3 == itemId) {
                StatisticsReporter.sendEvent(EasyTraceKeys.SINGLE_BUY_CLICK);
            }
        }

        /**
         * A null menu counts as empty, so the list can be attached before setMenu is called.
         */
        @Override
        public int getItemCount() {
            return menu == null ? 0 : menu.size();
        }

        /**
         * Returns null for a null menu or an index outside 0 to size-1 instead of throwing.
         */
        public MenuItem getMenuItem(int position) {
            if (menu != null&&position>=0&& position<menu.size() ) {
                return menu.getItem(position);
            }
            return null;
        }

        /**
         * KGSystemUtil changes the menu in place. setMenu then re-checks the single-buy position
         * and refreshes the list. With no menu set, nothing happens.
         */
        public void addSingleBuyItem() {
            if (menu != null) {
                KGSystemUtil.noLogicAddSingleBuyMenuItem(menu);
                setMenu(menu);
            }
        }

        public void removeSingleBuyItem() {
            if (menu != null) {
                KGSystemUtil.removeSingleBuyMenuItem(menu);
                setMenu(menu);
            }
        }

        /**
         * Sets the Intent of each comment item to null, so its count is not shown until a new
         * Intent is attached. Then it refreshes every row.
         */
        public void setMenu(Menu menu) {
            this.menu = menu;
            // Runs before the null check, so KGSystemUtil receives the menu even when it is null.
            KGSystemUtil.checkSingleBuyMenuPosition(this.menu);
            if (this.menu != null) {
                for (int i = 0; i < this.menu.size(); i++) {
                    MenuItem item = this.menu.getItem(i);
                    if (item != null && item.getItemId() == R.id.pop_rightmenu_comment) {
                        if(item.getIntent()!=null){
                            item.setIntent(null);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Fading affects only bound rows. Neither setter refreshes the list, so the change shows
         * on the next bind.
         */
        private boolean fadeDisabled = false;
        /**
         * Item ids that keep full alpha while fading is on. Null means no row fades.
         */
        private List<Integer> enabledIds;

        public void setFadeDisabled(boolean fadeDisabled) {
            this.fadeDisabled = fadeDisabled;
        }

        public void setEnabledIds(List<Integer> enabledIds) {
            this.enabledIds = enabledIds;
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        /**
         * The width is the screen width minus 17, 18, 19 and 15 dp, which is 69 dp in total. For
         * example, a 1080 px screen at density 3 loses 207 px, leaving 873 px for the title before
         * it is cut with an ellipsis at the end.
         */
        private CharSequence ellipsizeTitle(CharSequence title,TextView view) {          //截断过长的标题
            float maxWidth=
                    DisplayUtil.getScreenWidth(KGCommonApplication.getContext())
                            - DisplayUtil.dpToPx(KGCommonApplication.getContext(), 17)
                            - DisplayUtil.dpToPx(KGCommonApplication.getContext(), 18)
                            - DisplayUtil.dpToPx(KGCommonApplication.getContext(), 19)
                            - DisplayUtil.dpToPx(KGCommonApplication.getContext(), 15) ;
            return TextUtils.ellipsize(title, view.getPaint(), maxWidth, TextUtils.TruncateAt.END);
        }

    }


    /**
     * A RecyclerView whose height is 47 dp per item, capped at maxHeight, so a long menu scrolls
     * instead of filling the screen.
     */
    public static class MaxHeightRecyclerView extends RecyclerView {
        /**
         * Computed as 64% of the screen height, minus 53 dp, plus one row's height. For a 1920 px
         * screen at density 3: (int)1228.8 = 1228, then 1228 − 159 + 141 = 1210 px.
         */
        private int maxHeight;//RecyclerView的最大高度
        /**
         * The height of one row in pixels, converted from 47 dp.
         */
        private int padding;

        public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            padding = DisplayUtils.dip2px(getContext(), 47f);
            maxHeight = (int) ((double) DisplayUtils.getScreenHeight(getContext()) * 0.64) - DisplayUtils.dip2px(getContext(), 53f) + padding;
        }

        public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            padding = DisplayUtils.dip2px(getContext(), 47f);
            maxHeight = (int) ((double) DisplayUtils.getScreenHeight(getContext()) * 0.64) - DisplayUtils.dip2px(getContext(), 53f) + padding;
        }

        /**
         * The height set by super is overridden afterwards. For example, 5 rows at 141 px give 705
         * px, while 10 rows give min(1410, 1210) = 1210 px. With no adapter or no items, super's
         * measurement is kept.
         */
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            super.onMeasure(widthSpec, heightSpec);
            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                // heightSpec holds a plain pixel height here, not a MeasureSpec, because it goes
                // straight to setMeasuredDimension.
                heightSpec = Math.min((padding * getAdapter().getItemCount()), maxHeight);
                setMeasuredDimension(getMeasuredWidth(), heightSpec);
            }
        }
    }
}
