/*
 * Lets the user pick and buy chapters of one album, one page of up to 50 programs at a time. The
 * fragment reads the album, the current program and the ticket data from its arguments, and asks
 * the presenter for a page of pay info. The result comes back through the
 * ListPayContract.PayCallback methods, which filter the list, preselect the playing program and
 * fill the page grid. Item clicks, select-all and EventBus events all update one shared selection:
 * selectedList, totalPrice (in cents) and selectedCount. The buy button hands that selection to a
 * ticket dialog, and a switch with a confirmation dialog turns auto-pay on or off for the album.
 */
package com.zaltatro.android.audiobook;

import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.event.BoughtChaptersEvent;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketDialog;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookIsKubiAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectPayListChannelEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSetAutoPayEntity;
import com.zaltatro.framework.musicfees.task.ListPayContract;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FeeSourceHelper;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播音频-选集支付
 */
@FragmentId(id = 313227727)
public class AudioBookListPayActivity extends DelegateFragment implements ListPayContract.PayCallback {

    /**
     * Page size sent with every pay-info request; pageSize starts from it and is also used to work
     * out page numbers and the list offset.
     */
    private static final int PAGESIZE = 50;
    private RelativeLayout headerLayout;
    private KGGridListView gridListView;
    private SkinMainFramLyout slideContainer;
    private TextView priceText;
    private TextView countText;
    private KGSlideMenuSkinLayout slideMenu;
    private KGCommonButton buyButton;
    private LinearLayout panelToggleLayout;
    private LinearLayout selectAllLayout;
    private TextView selectionTitle;
    private ImageView infoIcon;
    private FrameLayout contentContainer;
    private FrameLayout autoPayLayout;
    private ProgramSelectSwitchIcon selectAllIcon;
    private TextView selectAllText;
    private ImageView autoPayHelpIcon;
    private KGLoadFailureCommonView1 loadFailureView;
    private KgListView programListView;
    private LoadInfo loadingHelper;
    private View emptyView;
    private AudioBookSelectAdapter listAdapter;
    private PayChannelAdapter channelAdapter;
    /**
     * Page number as reported by the server for the list now shown. The page grid uses it as an
     * index after subtracting one.
     */
    private int currentPage = 1;
    /**
     * Stays true until the page channels arrive in onPayChannelsLoaded. While true, a loaded page
     * asks for channels and may redirect once to initialPage.
     */
    private boolean firstPageLoad = true;

    private ListPayContract.Presenter payPresenter;
    private int totalPrice;
    private int selectedCount;
    /**
     * Selected programs. Every change to it also updates totalPrice and selectedCount, and
     * refreshSummary shows the new values.
     */
    private ArrayList<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> selectedList;
    /**
     * Page that holds the program given by currentNum. The first response redirects to it once,
     * then it is reset to 1.
     */
    private int initialPage=1 ;
    private String currentHash;
    /**
     * Count of items that are not shown ahead of the first listed item. It is computed once, while
     * it is still 0, and passed to the adapter as its page offset.
     */
    private int loadedOffset;
    private int pageSize = PAGESIZE;
    //开始拉取第一页
    private int startPage = 1;
    private int albumId;
    /**
     * False from the moment a page request starts until its list reaches the adapter. Select-all
     * does nothing while it is false.
     */
    private boolean dataLoaded;
    private int currentNum;
    /**
     * True only until the first pay-info response has been handled, so startPage is taken from
     * that first response alone.
     */
    private boolean isFirstLoad = true;
    private String detailJson;
    private String token;
    private String kubiBalance;
    /**
     * Local copy of the server's auto-pay state. It is changed only by onAutoPayStatusLoaded and
     * by a successful onAutoPaySetResult.
     */
    private boolean autoPayEnabled;
    private String fromSource;
    /**
     * Fee source read from the arguments. It becomes the kind of the KPI event.
     */
    private int sourceType = 0;

    /**
     * Parcelable ticket data taken from the arguments; both values are passed on unchanged to the
     * purchase dialog.
     */
    private MyListenBookTicketResponse myTicketInfo;
    private ListenBookCouponBatchResponse batchTicketInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in onActivityCreated, after this
        // method has returned.
        return inflater.inflate(R.layout.l, container, false);
    }

    private void initLoadingHelper()
    {
        // Creates a new loading reporter bound to the failure view. Each call to loadData,
        // including a retry, replaces the previous reporter.
        loadingHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title bar with the same settings that onActivityCreated applies again.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("选集购买");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("选集购买");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        // The order matters: initData reads views found by initViews and creates the adapters and
        // the presenter. The listeners and loadData rely on those adapters and that presenter.
        initViews();
        initData();
        bindListeners();
        loadData();
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the view exists.
        EventBus.getDefault().register(this);
        reportExposure();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_BOOK_LIST_PAY_SHOW));
    }

    private void initViews() {
        // Looks up every view used later; each field must be set before initData touches
        // slideMenu, headerLayout or the list views.
        programListView = (KgListView) findViewById(R.id.ekl);
        headerLayout = (RelativeLayout) findViewById(R.id.ek4);
        gridListView = (KGGridListView) findViewById(R.id.ekn);
        slideContainer = (SkinMainFramLyout) findViewById(R.id.ekm);
        priceText = (TextView) findViewById(R.id.ekh);
        countText = (TextView) findViewById(R.id.eki);
        slideMenu = (KGSlideMenuSkinLayout) findViewById(R.id.ek9);
        buyButton = (KGCommonButton) findViewById(R.id.ekj);
        emptyView = findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonView1) $(R.id.d5n);

        panelToggleLayout = (LinearLayout) findViewById(R.id.ekc);
        selectAllLayout = (LinearLayout) findViewById(R.id.ek_);
        selectAllIcon = (ProgramSelectSwitchIcon) findViewById(R.id.eka);
        selectAllText = (TextView) findViewById(R.id.ekb);
        selectionTitle = (TextView) findViewById(R.id.ekd);
        infoIcon = (ImageView) findViewById(R.id.eke);
        contentContainer = (FrameLayout) findViewById(R.id.ekk);
        autoPayLayout = (FrameLayout) findViewById(R.id.ek8);
        autoPayHelpIcon = (ImageView) findViewById(R.id.ek7);
    }

    private void initData() {
        // Without arguments, albumId stays 0, currentNum stays 0 and the strings stay null, so no
        // preselection and no page redirect take place.
        Bundle arguments = getArguments();
        if (arguments != null) {
            albumId = arguments.getInt("album_id", 0);
            kubiBalance = arguments.getString("kubibalance");
            currentHash=arguments.getString("currentHash");
            currentNum=arguments.getInt("currentNum",0);
            detailJson = arguments.getString("detailJson");
            fromSource = arguments.getString("fo");
            funnelHash=arguments.getString("funnelHash","");
            sourceType = FeeSourceHelper.getFeeOriginSource(arguments);

            myTicketInfo = arguments.getParcelable("listen_book_my_ticket_info");
            batchTicketInfo = arguments.getParcelable("listen_book_batch_ticket_info");

        }
        //根据当前播放的节目
        if (currentNum>0){
            // Rounds currentNum up to a page number: 120 with a page size of 50 gives 2 with
            // remainder 20, so page 3; 100 gives exactly page 2.
            int page = currentNum / pageSize;
            if (currentNum%pageSize!=0) page++;
            //设置初始加载page
            initialPage=page;
        }
        slideMenu.setSpecialPagePaletteEnable(true);
        GradientDrawable bgDrawable = new GradientDrawable();
        // The header background is the widget skin color at 4% alpha.
        bgDrawable.setColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f));
        headerLayout.setBackground(bgDrawable);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        ColorFilter filter = SkinManager2.getColorFilter(color);
        autoPayHelpIcon.setColorFilter(filter);
        autoPayHelpIcon.setPressed(true);
        listAdapter = new AudioBookSelectAdapter(getContext());
        programListView.setAdapter(listAdapter);
        // currentPage is still 1 here, so the channel adapter starts with index 0 selected.
        channelAdapter = new PayChannelAdapter(getContext(), currentPage - 1);
        gridListView.setGridAdapter(channelAdapter, "GRID");
        gridListView.setNumColumns(4);
        selectedList = new ArrayList<>();
        // Shows ￥0.0 and 0 until the user selects something.
        refreshSummary();
        refreshAutoPayView();
        // The presenter is created last, after every view and adapter the callbacks touch already
        // exists.
        payPresenter = new AudioBookPayPresenter(this);
    }
    protected KpiEvent kpiEntity;

    /**
     * Builds the KPI event lazily, once, with level 20005, the fee source as kind and the funnel
     * hash as value. Later calls return the same object.
     */
    protected KpiEvent getKpiEntity(){
        if (this.kpiEntity == null){
            kpiEntity = new KpiEvent();
            kpiEntity.setLevel(20005);
            kpiEntity.setKind(sourceType);
            kpiEntity.setValue(funnelHash);
        }
        return kpiEntity;
    }

    private void reportExposure(){
        KpiEvent event =getKpiEntity();
        // The exposure report marks the shared event as unsent. The buy click later reuses the
        // same object with that flag cleared.
        event.withUnsent(true);
        FunnelReporter.report(new FunnelParamsBuilder(event));
    }
    private void bindListeners() {
        /**
         * 列表选择
         */
        programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only selectable programs toggle. A check adds the program's price and one to the
            // count, and an uncheck subtracts them again, so the totals always follow the checked
            // rows.
            public void hookOnItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo audioBook = listAdapter.getAudioBook(position);
                if (listAdapter.isSelectable(audioBook)) {
                    if (listAdapter.isChecked(position)) {
                        listAdapter.setChecked(position, false);
                        selectedList.remove(audioBook);
                        totalPrice -= audioBook.getPrice();
                        selectedCount--;
                    } else {
                        listAdapter.setChecked(position, true);
                        selectedList.add(audioBook);
                        totalPrice += audioBook.getPrice();
                        selectedCount++;
                    }
                    refreshSummary();
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A failure in click tracking is swallowed, so the handler below still runs;
                    // the other click listeners follow the same pattern.
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                hookOnItemClick(parent, view, position, id);
            }
        });
        /**
         * 自动购买开关
         */
        autoPayLayout.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                showAutoPayDialog();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });
        /**
         * page list
         */
        panelToggleLayout.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                // Shows or hides the page grid panel; picking a page in the grid hides it again.
                if (slideContainer.getVisibility() == View.GONE) {
                    slideContainer.setVisibility(View.VISIBLE);
                } else {
                    slideContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });
        /**
         * 全选
         */
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                // Starts from an empty selection in both cases. Selecting fills it with every
                // selectable row of the loaded page, while deselecting leaves it empty and the
                // totals at zero.
                if (listAdapter != null && dataLoaded) {
                    selectedList.clear();
                    totalPrice = 0;
                    selectedCount = 0;
                    if (!allSelected) {
                        selectAllIcon.setSelected(true);
                        selectAllText.setText("取消全选");
                        // Covers only the rows held by the adapter, which is the single page now
                        // loaded.
                        for (int i = 0; i < listAdapter.getCount(); i++) {
                            AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo audioBook = listAdapter.getAudioBook(i);
                            if (listAdapter.isSelectable(audioBook)) {
                                selectedList.add(audioBook);
                                totalPrice += audioBook.getPrice();
                                selectedCount++;
                            }
                        }
                        allSelected = true;
                    } else {
                        allSelected = false;
                        selectAllIcon.setSelected(false);
                        selectAllText.setText("全选本页");
                    }
                    // The adapter check state is set to match allSelected after the selection
                    // lists are rebuilt.
                    listAdapter.selectAll(allSelected);
                    refreshSummary();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });

        gridListView.setOnGridItemClickListener(new KGGridListView.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(final int position) {
                // Grid positions are 0-based and pages are 1-based, so position 2 asks for page 3.
                int gridPage=position+1;

                // Pages before startPage are refused with a toast saying that free chapters are
                // hidden.
                if (gridPage<startPage){
                    ToastUtils.show(getContext(), "已为您隐藏免费章节");
                    return;
                }
                // Moving to another page clears the whole selection and the select-all state
                // before the new page is requested.
                totalPrice=0;
                selectedCount=0;
                selectedList.clear();
                allSelected = false;
                selectAllIcon.setSelected(false);
                selectAllText.setText("全选本页");
                listAdapter.selectAll(allSelected);
                refreshSummary();
                channelAdapter.setSelectedIndex(position);
                // The grid marks the new page and the title changes at once, before the response
                // arrives. currentPage is updated only when onPayInfoLoaded runs.
                loadPage(gridPage);
                showChannelTitle(channelAdapter.getItem(position));
                slideContainer.setVisibility(View.GONE);
            }
        });

        /**
         * 购买
         */
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                // Needs at least one selected program; otherwise a toast asks the user to pick
                // chapters first.
                if(CollectionUtils.isNotEmpty(selectedList)){
                        // A second tap while the dialog is showing does nothing, so two purchase
                        // dialogs cannot open.
                        if (purchaseDialog != null && purchaseDialog.isShowing()) {
                            return;
                        }
                        purchaseDialog = new ListenBookTicketDialog(getActivity());
                        purchaseDialog.setData(selectedList);//选中列表传入
                        // The total in cents of the selected programs is given as the maximum
                        // deduction.
                        purchaseDialog.setMaxDeduction(totalPrice);
                        purchaseDialog.setCouponResponse(batchTicketInfo); // 专辑批量券
                        purchaseDialog.setTicketResponse(myTicketInfo); // 我的听书券
                        purchaseDialog.setSourceTag(fromSource);
                        // The dialog gets a new event that copies only the kind and value of the
                        // shared KPI event.
                        purchaseDialog.setKpiEntity(new KpiEvent().setKind(getKpiEntity().getKind()).setValue(getKpiEntity().getValue()));
                        purchaseDialog.setPayController(ProgramPayParams.newInstance().fromJson(detailJson));
                        purchaseDialog.show();

                        //ivar1	主体	广播id
                        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_BOOK_LIST_PAY_BUY_CLICK)
                                .setIvar1(String.valueOf(albumId)));
                        // Reuses the shared KPI event, clears its unsent flag and sets index 30010
                        // before reporting the buy click.
                        FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30010)));
                }else{
                    ToastUtils.show(KGCommonApplication.getContext(),"请先选择购买章节");
                }
            }
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });
        /**
         * 帮助
         */
        autoPayHelpIcon.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                // Shows a fixed text about auto-pay with a single "got it" hint.
                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setTitle("自动扣费说明");
                dialog.setMessage(
                        "1、开通自动扣费后，收听本电台中未购买的节目，将从你的酷币余额中自动扣费购买该节目；\n" +
                                "2、请保证你的酷币余额充足，当余额不足将自动扣费失败，连续播放暂停；\n" +
                                "3、开通自动扣费后，可随时取消，取消后将不再从酷币余额中自动扣费。"
                );
                dialog.setNegativeHint("知道了");
                dialog.setButtonMode(0);
                dialog.show();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void hookOnClick(View v) {
                // A retry reloads currentPage and the auto-pay state, and builds a new loading
                // reporter first.
                loadData();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                hookOnClick(v);
            }
        });
    }

    /**
     * Holds the last purchase dialog so the buy button can tell whether it is still showing.
     */
    ListenBookTicketDialog purchaseDialog;

    /**
     * True while the current page is fully selected. A page switch from the grid resets it.
     */
    private boolean allSelected;
    /**
     * Defaults to an empty string and is replaced from the arguments in initData. It becomes the
     * KPI event value, so it must be set before getKpiEntity first runs.
     */
    private String funnelHash = "";


    /**
     * Closes the page if the user now holds a listen-book VIP after the state change.
     */
    public void onEventMainThread(VipStateChangedEvent event) {
        if (ListenBookVipUtils.isListenBookVip()) {
            finish();
        }
    }
    /**
     * Any refresh event for the audio book closes this page.
     */
    public void onEventMainThread(AudioBookRefreshEvent event) {
        finish();
    }

    /**
     * For each chapter reported as bought, marks it bought locally, drops it from the selection
     * and subtracts its price and one from the count. Then it unchecks bought rows and redraws the
     * list.
     */
    public void onEventMainThread(BoughtChaptersEvent event) {
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : event.getBoughtList()) {
            info.setLocalBuyed(true);
            selectedList.remove(info);
            totalPrice -= info.getPrice();
            selectedCount--;
        }
        listAdapter.unselectLocalBought();
        listAdapter.notifyDataSetChanged();
        refreshSummary();
    }
    private void loadData() {
        // Fetches the page list and the auto-pay status. Both answers arrive through the
        // callbacks.
        initLoadingHelper();
        loadPage(currentPage);
        refreshAutoPayStatus();
    }

    private void refreshSummary() {
        // totalPrice is in cents, so 1990 shows as ￥19.9 and 100 as ￥1.0.
        String priceStr = "￥" + (1.0f * totalPrice / 100);
        String countStr = String.valueOf(selectedCount);
        priceText.setText(priceStr);
        countText.setText(countStr);

    }

   private void refreshAutoPayView() {
        // Sets the switch from the local state and reapplies the skin, so the switch matches
        // autoPayEnabled after every status or set result.
        if (autoPayEnabled) {
            slideMenu.setChecked(true);
        } else {
            slideMenu.setChecked(false);
        }
        slideMenu.updateSkin();
    }

    private void showChannelTitle(AudioBookSelectPayListChannelEntity channelEntity) {
        // Wraps the channel's show text in the selection header, for example 选集（...）.
        String text = "选集（" + channelEntity.getShowText() + "）";
        selectionTitle.setText(text);
    }


    private void loadPage(int futurePage) {
        // Clears dataLoaded until the response arrives. Page 1 or lower is sent with the
        // first-page flag set to 1, and any other page with 0.
        dataLoaded = false;
        int isFirst = 0;
        if (futurePage <= 1) {
            isFirst = 1;
        }

        payPresenter.requestPayInfo(futurePage, albumId, pageSize, isFirst);
    }

    private void refreshAutoPayStatus() {

        // Java evaluates arguments from left to right, so buildRequestParams runs first and sets
        // token before token is read as an argument.
        payPresenter.requestAutoPayStatus(buildRequestParams(false), getContext(), token, albumId);
    }

    private void showAutoPayDialog() {
        // -1 asks to cancel auto-pay and 1 asks to turn it on. buildRequestParams(true) sends the
        // same value in the request.
        int status = autoPayEnabled ? -1 : 1;
        String title = autoPayEnabled ? "取消自动购买" : "确认开通自动购买";
        String message = status == 1 ? "您将为本电台开通自动购买功能。开通后，收听本电台中未购买的节目，且你的酷币余额足够的情况下，将自动为您扣费购买" : "您将取消本电台的自动购买功能。收听本电台未购买节目时，将不会自动扣费";
        // The confirming action sits on the positive button when turning auto-pay on and on the
        // negative button when cancelling. The other button only closes the dialog.
        String positiveHint = autoPayEnabled ? "我再想想" : "确认开通";
        String negativeHint = autoPayEnabled ? "确认取消" : "我再想想";
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveHint(positiveHint);
        dialog.setNegativeHint(negativeHint);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive button confirms only when auto-pay is off; in that case it sends a
                // request to turn it on.
                if (!autoPayEnabled) {
                    payPresenter.setAutoPay(status, buildRequestParams(true), getContext(), token, albumId);
                    //自动购买/订阅
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_BOOK_AUTO_PAY_CLICK)
                            .setIvar1(String.valueOf(albumId)).setSvar1("订阅"));
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick() {
                // The negative button confirms only when auto-pay is on; in that case it sends a
                // request to cancel it.
                if (autoPayEnabled) {
                    payPresenter.setAutoPay(status, buildRequestParams(true), getContext(), token, albumId);
                    //自动购买/订阅
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_BOOK_AUTO_PAY_CLICK)
                            .setIvar1(String.valueOf(albumId)).setSvar1("取消订阅"));
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });

        dialog.show();
    }

    /**
     * Builds the JSON body for the auto-pay requests. With flag set, it adds the requested status:
     * -1 when auto-pay is on, 1 when it is off.
     */
    public String buildRequestParams(boolean flag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));//酷狗用户id
            // Also updates the token field as a side effect, which the callers rely on.
            token = UserPrefs.getLoginAccountName();
            jsonObject.put("business", "voiceFm");//业务线
            jsonObject.put("target_id", albumId);//业务资源id
            jsonObject.put("token", token);//用户的token

            if (flag) {
                // Only the set request carries status; the status query is sent without it.
                jsonObject.put("status", autoPayEnabled ? -1 : 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public void onPayInfoLoaded(AudioBookSelectListPayInfoEntity entity) {
        // A null result, a status other than 1 or an empty list all end in the failure view.
        if (entity == null || entity.getStatus() != 1 || !CollectionUtils.isNotEmpty(entity.getData().getList())) {
            showEmptyState();
        }else{
            ArrayList<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> data = entity.getData().getList();
            ArrayList<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> filterData = new ArrayList<>();
            int targetPosition = -1;
            if (data != null) {
                for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo audioBookInfo : data) {
                    // Only entries with privilege info are kept. All later counts and positions
                    // refer to this filtered list.
                    if (audioBookInfo.getPrivilege_info() != null) {
                        filterData.add(audioBookInfo);
                        /**
                         * 播放列表需要高亮
                         */
                        if (!TextUtils.isEmpty(currentHash) && currentHash.equalsIgnoreCase(audioBookInfo.getHash())) {
                            //查找hash
                            if (listAdapter.isSelectable(audioBookInfo)) {
                                // Stores the position as 1-based, right after the add, so 0 can
                                // never mean a match; setSelection later subtracts one. If several
                                // entries match, the last one wins.
                                targetPosition = filterData.size();
                                selectedList.add(audioBookInfo);
                                totalPrice += audioBookInfo.getPrice();
                                selectedCount++;
                                refreshSummary();
                            }
                        }
                    }
                }
            }
            // The first response fixes startPage to the page the server actually returned, which
            // may differ from the page asked for.
            if (isFirstLoad){
                startPage=entity.getData().getPage();
                if (DebugLog.enabled) DebugLog.debug("AudioBookListPay", "isFirstLoadData: startPage " + startPage);
            }

            // Redirects once from the first response to the page holding currentNum, as long as
            // the server returned another page. Resetting initialPage to 1 stops any further
            // redirect.
            if ((initialPage > 1 && initialPage != entity.getData().getPage() && firstPageLoad)) {
                isFirstLoad=false;
                if (filterData.size() <= 0) {
                    startPage=entity.getData().getPage() + 1;
                }
                if (DebugLog.enabled) DebugLog.debug("AudioBookListPay", "mChoicedPage: startPage " + startPage);

                loadPage(initialPage);
                // No list is shown for the response that triggers the redirect; the list from
                // initialPage arrives in the next callback.
                initialPage = 1;
            } else {
                isFirstLoad=false;
                int total = entity.getData().getTotal();
                // Takes the page number from the server, not from the request, so the grid index
                // follows what was really returned.
                currentPage = entity.getData().getPage();
                // A page with nothing left after filtering is skipped, and its successor becomes
                // both the current page and the start page. Skipped pages can chain through
                // several requests.
                if (filterData.size() <= 0) {
                    currentPage = entity.getData().getPage() + 1;
                    startPage=currentPage;
                    if (DebugLog.enabled) DebugLog.debug("AudioBookListPay", "data.size()<=0: startPage " + startPage);
                    loadPage(currentPage);
                    return;
                }

                // Example: total 30 and 28 kept gives 2. With a larger total, startPage 2 and 45
                // kept gives (2-1)*50 + (50-45) = 55.
                if (loadedOffset==0 ){
                    if (total<pageSize){
                        loadedOffset=total -filterData.size();
                    }else{
                        int i1 = (startPage - 1) * pageSize;
                        int it=pageSize-filterData.size();
                        loadedOffset=i1+it;
                    }
                }
                showContent();
                // The adapter receives the hash, the start page and the offset before setData, so
                // it has them when the rows are bound.
                listAdapter.setHashFilter(currentHash);
                listAdapter.setCurrentPage(startPage);
                listAdapter.setPageOffset(loadedOffset);
                listAdapter.setData(filterData, entity.getData().getPage());
                dataLoaded = true;
                // Scrolls to the preselected program when one was found, otherwise to the top.
                if (targetPosition > 0) {
                    programListView.setSelection(targetPosition - 1);
                }else{
                    programListView.setSelection(0);
                }
                // The page channels are requested only until the first set arrives. After that the
                // existing grid just moves its selected index and the title.
                if (firstPageLoad){
                    payPresenter.requestPayChannels(entity.getData());
                }else{
                    // currentPage - 1 turns the 1-based page into the grid position, for example
                    // page 3 into index 2.
                    channelAdapter.setStartFeePage(startPage);
                    channelAdapter.setSelectedIndex(currentPage - 1);
                    showChannelTitle(channelAdapter.getItem(currentPage - 1));
                }
            }

        }
    }

    @Override
    public void onPayInfoFailed() {
        // Any failed pay-info request shows the failure view, whose click starts a retry.
        showEmptyState();
    }

    @Override
    public void onAutoPayStatusLoaded(AudioBookIsKubiAutoPayEntity entity) {
        if (entity != null) {
            // Any positive data value means auto-pay is on. A null entity keeps the previous state
            // but still refreshes the switch.
            autoPayEnabled = entity.getData() > 0;
        }
        refreshAutoPayView();
    }

    @Override
    public void onAutoPaySetResult(AudioBookSetAutoPayEntity entity) {
        if (entity != null && entity.getStatus() == 1) {
            // The state flips only when the set request reports status 1; otherwise the switch is
            // simply redrawn with its old value.
            autoPayEnabled = !autoPayEnabled;
        }
        refreshAutoPayView();
    }

    @Override
    public void onPayChannelsLoaded(List<AudioBookSelectPayListChannelEntity> channelEntities) {
        // From now on onPayInfoLoaded updates the grid directly and no longer asks for channels.
        firstPageLoad=false;
        channelAdapter.setStartFeePage(startPage);
        channelAdapter.setSelectedIndex(currentPage - 1);
        channelAdapter.setData(channelEntities);
        // The list is indexed with currentPage - 1, so it must contain an entry for the current
        // page.
        showChannelTitle(channelEntities.get(currentPage - 1));
    }

    @Override
    public void onNetworkError() {
        ToastUtils.show(getContext(), "网络错误，请稍后重试");
    }

    @Override
    public void showLoading() {
        // Called by the presenter while a request is running; the list container is hidden until
        // showContent.
        LoadingViewHelper.showLoadingView(loadingHelper,loadFailureView);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    public void showEmptyState() {
        // Shows the failure view and hides both the empty view and the list container.
        LoadingViewHelper.showFailureView(loadingHelper,loadFailureView);
        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }
    public void showContent() {
        // Shows the list container, hides the empty view and then stops the loading reporter.
        LoadingViewHelper.showLoadingView(loadingHelper,loadFailureView);
        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadingHelper);
    }


    @Override
    public void onDestroyView() {
        // Releases the presenter and cancels the reporter before the view goes away, then stops
        // the event subscription.
        if (payPresenter != null) {
            payPresenter.release();
        }
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean isAIRadioType() {
        // Fixed answers for the host: the page counts as an AI radio type and shows neither mini
        // bar nor playing bar.
        return true;
    }

    @Override
    public boolean hasAIMiniBar() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
