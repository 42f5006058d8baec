/*
 * Shows a dialog that offers to resume an unpaid order, in one of two layouts chosen by the
 * constructor flag. Normal mode has an icon, a highlighted tip and a description; VIP mode has a
 * title, a struck-through price, an optional tag and a banner loaded over the network. One click
 * listener sends the icon and confirm button to the OnConfirmListener, then dismisses and reports
 * a KPI event; the close views only dismiss. show opens the window, reports an exposure event and
 * registers with DataCollector. dismiss unregisters, closes the window and recycles the background
 * bitmap. Callers bind the text and the listener, then trigger showing through setProgress.
 */
package com.zaltatro.android.useraccount.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.drawable.RecycleBitmapDrawable;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 封装了挽回流失订单点击逻辑
 */
public class OrderDialog extends BaseFeeDialog {

    protected OrderStorage.OrderInfo orderInfo;
    private Button confirmButton;//确认开通
    private TextView titleView, priceView, tagView, tipView, descView;
    private ImageView bannerView;

    /**
     * Fixed at construction; it decides which view set setupViews looks up, so the text views of
     * the other mode stay null.
     */
    private boolean vipMode;

    public OrderDialog(Context context, OrderStorage.OrderInfo orderInfo, boolean isVipMode) {
        super(context, R.style.ew);
        setCanceledOnTouchOutside(true);

        this.orderInfo = orderInfo;
        this.vipMode = isVipMode;
        setupViews();
    }

    public boolean isVipMode() {
        return vipMode;
    }

    /**
     * 方括号中的文字高亮显示，方括号本身去掉
     */
    private SpannableString buildHighlightText(String text) {
        SpannableString result;
        try {
            // Example: "ab[cd]e" gives start 2 and end 4 (the last "]" is at 5, minus one for the
            // removed "["); after stripping, "abcde" gets the span 2..4, which colours "cd".
            int hightLigthStart = text.indexOf("[");
            int hightLigthEnd = text.lastIndexOf("]") - 1;
            text = text.replace("[", "");
            text = text.replace("]", "");
            // With no brackets, or with "[]", the stripped text comes back with no span; if the
            // indices run past the stripped text, as with "[a]b[c]", setSpan throws and the catch
            // returns it plain.
            if (hightLigthStart < 0 || hightLigthEnd < 0 || hightLigthEnd <= hightLigthStart) {
                result = new SpannableString(text);
            } else {
                result = new SpannableString(text);
                result.setSpan(new ForegroundColorSpan(0xFFC69133), hightLigthStart, hightLigthEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            result = new SpannableString(text);
        }

        return result;
    }

    public void bindTip(String tip) {
        // tipView and descView are only looked up in normal mode, so VIP dialogs skip this.
        if (vipMode) {
            return;
        }

        // The text must split into exactly two parts; split drops trailing empty parts, so "tip#"
        // yields one part and is ignored.
        String[] vipConfig = tip.split("#");
        if (vipConfig.length != 2) {
            return ;
        }

        tipView.setText(buildHighlightText(vipConfig[0]));
        descView.setText(vipConfig[1]);
    }

    public void bindVipInfo(String[] vipConfig) {
        //vipConfig 长度为4
        //标题
        //价格
        //标签
        //确认开通文案
        if (vipConfig == null || vipConfig.length != 4) {
            return;
        }
        // The title, price and tag views exist only in VIP mode.
        if (!vipMode) {
            return;
        }
        titleView.setText(vipConfig[0]);
        priceView.setText("￥" + vipConfig[1]);
        priceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //标签
        if (!TextUtils.isEmpty(vipConfig[2])) {
            PlayerUtils.showViews(new View[]{tagView});
            tagView.setText(vipConfig[2]);
        } else {
            PlayerUtils.hideViews(new View[]{tagView});
        }

        // An empty button text keeps the label the layout already has.
        if (!TextUtils.isEmpty(vipConfig[3])) {
            confirmButton.setText(vipConfig[3]);
        }

    }

    /**
     * 普通混排UI版本
     */
    private void initNormalViews() {
        ImageView ivIcon = (ImageView) findViewById(R.id.bep);
        tipView = (TextView) findViewById(com.zaltatro.common.R.id.kg_music_dialog_tip);
        descView = (TextView) findViewById(R.id.jt4);
        ivIcon.setOnClickListener(clickListener);
        ivIcon.setImageResource(getIconResId());
    }

    /**
     * 纯banner版本
     */
    private void initVipViews() {
        titleView = (TextView) findViewById(R.id.jt_);
        priceView = (TextView) findViewById(R.id.jta);
        tagView = (TextView) findViewById(R.id.jt9);

        bannerView = (ImageView) findViewById(R.id.jtc);

    }

    public void loadBanner(RequestListener<String, Bitmap> listener) {
        // Glide loads the fixed image as a bitmap into bannerView, which exists only in VIP mode;
        // the listener hears both success and failure.
        com.bumptech.glide.Glide.with(getContext()).load("http://img.example/commendpic/20200917/20200917212609706671.png")
                .asBitmap()
                .listener(listener)
                .into(bannerView);
    }

    /**
     * The progress of what the dialog waits for before it shows, in percent: past 100 (the
     * banner loaded or failed) the dialog shows.
     */
    public void setProgress(float progress) {
        if (progress > 100 && !isShowing()) {
            show();
        }
    }

    public void setBannerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a failed banner takes no space.
        bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupViews() {
        if (vipMode) {
            initVipViews();
        } else {
            initNormalViews();
        }

        View container = findViewById(R.id.ber);
        View ivClose = findViewById(R.id.beq);

        confirmButton = (Button) findViewById(R.id.bex);
        confirmButton.setOnClickListener(clickListener);

        ivClose.setOnClickListener(clickListener);

        View closeTv = findViewById(R.id.bet);

        closeTv.setOnClickListener(clickListener);

        container.setOnClickListener(clickListener);

        Bitmap bmp = null;
        try {
            // The resource bitmap is copied so that recycling backgroundDrawable later leaves the
            // resource's own bitmap untouched; the copy is made in VIP mode too, but only normal
            // mode uses it.
            BitmapDrawable tempDrawable = (BitmapDrawable) getContext().getResources().getDrawable(
                    R.drawable.skin_main_bg);
            if (tempDrawable != null && tempDrawable.getBitmap() != null && !tempDrawable.getBitmap().isRecycled()) {
                bmp = tempDrawable.getBitmap().copy(tempDrawable.getBitmap().getConfig(), false);
            }
            if (!vipMode) {
                backgroundDrawable = new RecycleBitmapDrawable(bmp);
                container.setBackgroundDrawable(backgroundDrawable);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Field initializers run after the super constructor returns and before setupViews, so this
     * listener already exists when setupViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            try {
                // Caught as Throwable so that a failure in collection never stops the click from
                // being handled.
                DataCollector.getInstance().collectClick(paramView);

            } catch (Throwable e) {
            }
            handleClick(paramView);
        }

        public void handleClick(View paramView) {
            // The container also uses this listener but matches no case, so its clicks are only
            // collected.
            switch (paramView.getId()) {
                case R.id.bep:
                case R.id.bex:
                    // 走流程
                    onConfirmClicked();
                    break;
                case R.id.beq:
                    // 关闭
                    dismiss();
                    break;
                case R.id.bet:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected boolean adjustSize(int widthDp, int heightDp) {
        return super.adjustSize(widthDp, heightDp);
    }

    protected RecycleBitmapDrawable backgroundDrawable = null;

    protected RecycleBitmapDrawable recycleDrawable = null;

    public void showDialog() {
        super.show();
        reportStatistics(-1);
    }

    // code 为 -1 时上报展示，否则记录 code 后上报
    private void reportStatistics(int code) {
        // -1 marks the shared event as an unsent exposure; any other code clears that flag and
        // stores the code as the index, such as 4005 for a confirm click.
        if (code == -1) {
            getStatEntry().setUnsent(true);
        } else {
            getStatEntry().setUnsent(false);
            getStatEntry().setIndex(code);
        }

        KpiEntityTask task = new KpiEntityTask(getStatEntry());
        KpiReporter.reportEvent(task);
    }

    private KpiEvent statEntry;

    /**
     * Created once per dialog and reused, so every report mutates the same event object.
     */
    private KpiEvent getStatEntry() {
        if (null == statEntry) {
            statEntry = new KpiEvent();
            statEntry.setLevel(3033);
            statEntry.setKind(2052);
        }
        return statEntry;
    }

    public void releaseDrawables() {
        // The window is closed before the bitmaps are recycled, so nothing on screen still draws
        // them.
        super.dismiss();
        if (null != recycleDrawable) {
            recycleDrawable.recycle();
        }

        if (null != backgroundDrawable) {
            backgroundDrawable.recycle();
        }
    }

    public interface OnConfirmListener {
        void onConfirm(OrderStorage.OrderInfo orderInfo);
    }

    private OnConfirmListener listener;

    private void onConfirmClicked() {
        // The listener receives the order before dismiss runs, and the confirm report is sent
        // after the dialog is dismissed.
        if (null != listener) {
            listener.onConfirm(orderInfo);
        }
        dismiss();
        reportStatistics(4005);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private int getIconResId() {
        return R.drawable.cfm;
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().unregisterDialog(this);
        } catch (Throwable e) {
        }
        // Besides closing the window, this recycles the background bitmap, so a dismissed instance
        // holds a recycled background.
        releaseDrawables();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bjp;
    }

    @Override
    public void show() {
        // showDialog opens the window and reports the exposure before the dialog registers with
        // DataCollector.
        showDialog();
        try {
            DataCollector.getInstance().registerDialog(this);
        } catch (Throwable e) {
        }
    }
}
