/*
 * A themed dialog listing six fixed purchase notices in a vertical KGRecyclerView, with a confirm
 * button and a close area that both dismiss it. It must be built through the Context constructor.
 * That constructor applies the theme, runs dex-failure support before setting the content view,
 * and keeps the context as an AbsFrameworkActivity for the adapter built later in onCreate. While
 * attached to a window the dialog is registered on EventBus, so a NameHolder event, such as the
 * one NoticeViewHolder's service link posts, also dismisses it.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.audiobook.detail.widget.NameHolder;
import com.zaltatro.android.audiobook.detail.widget.TitleIndex;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PurchaseNoticeDialog extends BaseDialog implements View.OnClickListener {
    private KGCommonButton confirmButton;
    private RelativeLayout closeLayout;
    private ImageView closeImage;
    private LongAudioDetailAdapter adapter;
    private KGRecyclerView recyclerView;
     AbsFrameworkActivity activity;

    public PurchaseNoticeDialog(Context context) {
        this(context, R.style.ew);

        setupContent(context);
        // The context must be an AbsFrameworkActivity or this cast throws ClassCastException; the
        // field is read when onCreate builds the adapter.
        activity = (AbsFrameworkActivity) context;
    }

    /**
     * Called alone, this constructor sets neither the content view nor activity, and initViews
     * relies on both.
     */
    public PurchaseNoticeDialog(Context context, int theme) {
        super(context, theme);

    }

    private void setupContent(Context context) {
        initDexSupport(context);
        // 必须先initDexSupport之后调用
        setContentView(R.layout.a5c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        closeImage = (ImageView) findViewById(R.id.gnq);
        closeLayout = (RelativeLayout) findViewById(R.id.gnp);
        confirmButton = (KGCommonButton) findViewById(R.id.gnr);
        this.recyclerView = (KGRecyclerView) findViewById(R.id.fue);

        adapter = new LongAudioDetailAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.VERTICAL);

        // Data is set before the adapter is attached, so the list has all six rows from its first
        // layout.
        loadNotices();

        recyclerView.setAdapter(adapter);
        bindClickListeners();
    }

    private void loadNotices() {

        List<TitleIndex> dataMaps = new ArrayList<>();
        // The index values 1 and 6 are the ones NoticeViewHolder.bind styles specially; index 6
        // also carries the service link text.
        TitleIndex mRadioBean = new TitleIndex(1, "1. 听书电台音频属于数字化商品，不适用七天无理由退货，一经购买（含单集、选集或全集购买等）不支持退货退款，且在您支付时所使用的用户帐号中，不能在您绑定的其他帐号通用，亦不可转让、赠送，敬请谅解");
        dataMaps.add(mRadioBean);
        mRadioBean = new TitleIndex(2, "2. 因网络迟延等原因，购买后出现无法使用的情形，请静候3-5分钟后尝试重启客户端查看资源。");
        dataMaps.add(mRadioBean);
        mRadioBean = new TitleIndex(3, "3. 因版权协议原因，您所购买的听书电台音频仅支持悦听客户端收听，不支持其他播放器或设备。");
        dataMaps.add(mRadioBean);
        mRadioBean = new TitleIndex(4, "4. 如您在选集购买时选择“播放时自动购买”，则后续章节将在上一章节播放结束时自动扣费。您可以在选集购买页面随时取消“播放时自动购买”设置。");
        dataMaps.add(mRadioBean);
        mRadioBean = new TitleIndex(5, "5. 通过iOS端购买听书电台音频前请确认酷币余额：若酷币余额大于或等于购买听书电台音频所需酷币，点击购买听书电台音频时将直接扣除相应的酷币；若酷币余额小于购买听书电台音频所需酷币，请先进行酷币充值，再返回听书电台音频购买页面购买。因苹果公司支付金额限制，通过iOS端购买听书电台音频时需充值的酷币可能大于听书电台音频购买所需的酷币，剩余酷币可用于购买单曲、数字专辑、听书电台音频等。您可以通过我的->头像->帐号和隐私->我的酷币查看酷币余额，也可以在听书电台音频购买页面点击【立即购买】查看当前酷币余额，酷币余额不支持退费。");
        dataMaps.add(mRadioBean);
        mRadioBean = new TitleIndex(6, "6. 如有疑问，请联系在线客服。");
        dataMaps.add(mRadioBean);

        adapter.setData(dataMaps);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister on detach, so NameHolder events reach this dialog only while it
        // is attached to a window.
        EventBus.getDefault().register(this);

    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any NameHolder event dismisses the dialog; its contents are not checked.
     */
    public void onEventMainThread(NameHolder holder) {
        dismiss();
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    protected void initDexSupport(Context context) {
        DexFailHandler2.handle(this);
    }

    public void onViewClicked(View v) {
        int i = v.getId();
        // Only the close area and confirm button are wired to this listener, and both simply
        // dismiss.
        if (i == R.id.gnp || i == R.id.gnr) {
            dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onViewClicked(v);
    }
}
