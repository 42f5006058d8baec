/*
 * Shows a popup that promotes a VIP upgrade or purchase for a feature the user can't use yet. The
 * constructor sizes the window, inflates the layout and calls initViews, which picks the tier with
 * resolveVipType and sets the tip and button text for it. Callers may then restyle it with
 * showKzoneGuide or showCommentGuide and attach a KpiEvent before showing it. A button click
 * checks the network, dismisses, reports the event and opens either the annual VIP page or the
 * purchase flow, depending on the tier chosen at construction.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.useraccount.vippage.VipPageConfig;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 年费豪华vip弹出框
 */
public class AnnualVipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Optional event that is reported when the open button is clicked; its kind becomes the
     * source_id of the page URL and the purchase kind, and its remark is passed to the purchase
     * flow.
     */
    private KpiEvent statsEntity;

    public void setStatsEntity(KpiEvent statsEntity) {
        this.statsEntity = statsEntity;
    }

    private TextView tipsTextView;
    private TextView vipTipTextView;
    private TextView openVipButton;
    private View         likeTextView;
    private View         replyTextView;
    private View         closeView;

    /**
     * Starts at 3 but is always overwritten in initViews, so resolveVipType decides the text and
     * the click action.
     */
    private int dialogType = 3;//2 - 升级年费豪华VIP 3 - 开通豪华VIP 4 - 升级豪华VIP
    /**
     * Only changes the tip text when the tier is 2.
     */
    private boolean limitReached = false;

    private ImageView vipImageBg;
    private View vipBgView;

    public AnnualVipDialog(Context context) {
        this(context, false);
    }

    /**
     * Window attributes are set before setContentView, and initViews must run after it because it
     * looks up views in the inflated layout.
     */
    public AnnualVipDialog(Context context, boolean limitReached) {
        super(context, R.style.PopDialogTheme);
        this.limitReached = limitReached;
        adjustWindowLayout();
        setContentView(R.layout.kg_open_annual_vip_dialog);
        setCanceledOnTouchOutside(false);

        initViews();

    }

    private void initViews(){

        // 提示文本
        tipsTextView = (TextView) findViewById(R.id.kg_dialog_tips);
        vipTipTextView = (TextView) findViewById(R.id.kg_dialog_vip_txt_tip);
        openVipButton = (TextView) findViewById(R.id.kg_dialog_open_annual_vip);

        // Tier 1 matches none of the branches below, so the layout's own text stays and a click
        // only dismisses and reports.
        dialogType = resolveVipType();
        if(dialogType == 2){
            if(limitReached){
                tipsTextView.setText("今日发布权限已用完，升级年费豪华VIP每日可发3首");
            }else {
                tipsTextView.setText("升级年费豪华VIP即享该特权");
            }
            openVipButton.setText("立即升级");
        }else if(dialogType == 3){
            tipsTextView.setText("开通豪华VIP即享该特权");
            openVipButton.setText("立即开通");
        }else if(dialogType == 4){
            tipsTextView.setText("升级豪华VIP即享该特权");
            openVipButton.setText("立即升级");
        }


        vipBgView = findViewById(R.id.kg_dialog_vip_bg);
        replyTextView = findViewById(R.id.kg_dialog_reply_txt);
        likeTextView = findViewById(R.id.kg_dialog_like_txt);
        closeView = findViewById(R.id.kg_dialog_close);
        vipImageBg = (ImageView) findViewById(R.id.kg_dialog_vip_img_bg);

        // Solid rounded badges of 60x21dp and 55x21dp with a 6dp corner radius, built in code
        // rather than taken from the layout.
        GradientDrawable replayBg = DrawableUtils.createDrawable(GradientDrawable.RECTANGLE, DisplayUtils.dipToPx(60.0F), DisplayUtils.dipToPx(21.0F), 0xFF01C45F, 0, 0);
        replayBg.setCornerRadius(DisplayUtils.dipToPx(6.0F));
        replyTextView.setBackgroundDrawable(replayBg);

        GradientDrawable likeBg = DrawableUtils.createDrawable(GradientDrawable.RECTANGLE, DisplayUtils.dipToPx(55.0F), DisplayUtils.dipToPx(21.0F), 0xFFFF94BB, 0, 0);
        likeBg.setCornerRadius(DisplayUtils.dipToPx(6.0F));
        likeTextView.setBackgroundDrawable(likeBg);

        closeView.setOnClickListener(this);
        openVipButton.setOnClickListener(this);

    }

    /**
     * Must be called after construction because it restyles views found in initViews; it swaps in
     * the pink K-song-zone artwork and hides the like and reply badges.
     */
    public void showKzoneGuide() {

        float radius = DisplayUtil.dp2px(KGCommonApplication.getContext(), 6.0F);
        // In GradientDrawable's corner-radii order, the first four values are the top-left and
        // top-right corners, so only the top edge is rounded.
        float[] radiusArray = new float[]{radius,radius,radius,radius,0,0,0,0};
        int []colors = {Color.parseColor("#f75077"), Color.parseColor("#ff7a93")};
        GradientDrawable drawable = DisplayUtil.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors, radiusArray);
        vipBgView.setBackgroundDrawable(drawable);

        vipImageBg.setImageResource(R.drawable.ktv_dialog_guide_kzone);
        vipTipTextView.setText("发布K歌作品到K歌动态区");

        likeTextView.setVisibility(View.INVISIBLE);
        replyTextView.setVisibility(View.INVISIBLE);

        int[] colorarry = new int[]{Color.parseColor("#f75077"), Color.parseColor("#ff7a93")};
        Drawable btnBg = DisplayUtil.createRoundDrawable(colorarry,
                DisplayUtil.dp2px(KGCommonApplication.getContext(), 15.0F));
        openVipButton.setBackgroundDrawable(btnBg);
    }

    /**
     * Same restyling as showKzoneGuide, but with the blue gradient and the comment-section
     * artwork.
     */
    public void showCommentGuide() {

        float radius = DisplayUtil.dp2px(KGCommonApplication.getContext(), 6.0F);
        float[] radiusArray = new float[]{radius,radius,radius,radius,0,0,0,0};
        int []colors = {Color.parseColor("#2faffa"), Color.parseColor("#41cefc")};
        GradientDrawable drawable = DisplayUtil.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors, radiusArray);
        vipBgView.setBackgroundDrawable(drawable);

        vipImageBg.setImageResource(R.drawable.ktv_dialog_guide_comment);
        vipTipTextView.setText("发布K歌作品到原唱评论区");

        likeTextView.setVisibility(View.INVISIBLE);
        replyTextView.setVisibility(View.INVISIBLE);

        int[] colorarry = new int[]{Color.parseColor("#2faffa"), Color.parseColor("#41cefc")};
        Drawable btnBg = DisplayUtil.createRoundDrawable(colorarry,
                DisplayUtil.dp2px(KGCommonApplication.getContext(), 15.0F));
        openVipButton.setBackgroundDrawable(btnBg);
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and is as
     * tall as its content; nothing is changed if there is no window yet.
     */
    protected void adjustWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = -1;
            lp.height = -2;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns 1 to 4 from stored prefs. For example, a VIP string "6" with flag two set gives 1. A
     * VIP string "6" without both a pack type in 1..4 and flag one gives 2. A non-"6" string with
     * pack type 0 gives 3. Every other combination, such as "6" with pack 2 and flag one set,
     * gives 4. An unparsable string counts as 0.
     */
    public static int resolveVipType() {
        String vipStrForTypeStr = PreferenceManager2.getInstance().getVipTypeString();
        int vipStrForType = StringUtils.parseInt(vipStrForTypeStr, 0);
        int musicPackType = UserPrefs.getMusicVipType();
        boolean isVipAvailab = (musicPackType > 0 && musicPackType < 5);
        boolean isVip = vipStrForType == 6;
        boolean supportCloudMusic2 = UserPrefs.isFlagTwoSet();
        boolean availableForThtzero = UserPrefs.isFlagOneSet();
        if(isVip){
            if(supportCloudMusic2){
                return 1;
            }
            if(!(isVipAvailab && availableForThtzero)){
                return 2;
            }
        }else if(!isVipAvailab){
            return 3;
        }
        return 4;
    }

    public void handleClick(View view) {
        int viewId = view.getId();
        // Both checks return before dismiss, so the dialog stays open when the device is offline.
        if (R.id.kg_dialog_open_annual_vip == viewId) {
            if (!DisplayUtils.isNetworkAvailable(view.getContext())) {
                ToastUtils.show(view.getContext(), R.string.no_network);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTips(view.getContext());
                return;
            }

            dismiss();

            if (statsEntity != null) {
                KpiReporter.report(new KpiEntityTask(statsEntity));
            }

            // Tier 2 goes to the annual VIP web page, tiers 3 and 4 go to the purchase flow, and
            // tier 1 opens nothing.
            if(dialogType == 2){
                MusicFeeDispatcher.openVipPage(view.getContext(), buildVipUrl(), "");
            }else if(dialogType == 3 || dialogType == 4){
                // Without a stats event, kind falls back to 0 and remark to an empty string.
                MusicFeeDispatcher.openVipPurchase(view.getContext(), "",
                        statsEntity != null ? statsEntity.getKind() : 0,
                        "",
                        null, "",
                        statsEntity != null ? statsEntity.getRemark() : "");
            }

        } else if (R.id.kg_dialog_close == viewId) {
            dismiss();
        }
    }

    /**
     * Falls back to a built-in page when the configured URL is empty. It then adds source_id with
     * "?" or "&" depending on whether a query already exists: a kind of 7 on a URL with no "?"
     * yields "...?source_id=7", and on "...?a=1" yields "...?a=1&source_id=7".
     */
    public String buildVipUrl() {
        String vipUrl = VipPageConfig.annualVipUrl;
        if(TextUtils.isEmpty(vipUrl)){
            vipUrl = "http://m.music.example/vip/v2/y_svip.html";
        }

        if (statsEntity != null) {
            if (-1 == vipUrl.indexOf("?")) {
                vipUrl += "?source_id=" + statsEntity.getKind();
            } else {
                vipUrl += "&source_id=" + statsEntity.getKind();
            }
        }
        return vipUrl;
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed so they can never block handleClick.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }
}
