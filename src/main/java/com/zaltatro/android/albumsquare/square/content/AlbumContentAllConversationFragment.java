/*
 * Shows a list of conversations passed in through the bundle under a white title bar. When a
 * keyword is also given, it fetches further pages from AlbumContentApi.searchTopics, 20 topics per
 * page, each time the user scrolls down to the last item. A loading footer is shown during each
 * fetch. The paging state lives in pageNumber, hasMore and isLoading, and the adapter displays the
 * same conversations list that each successful fetch appends to. onViewCreated reads the arguments
 * before setting up the title bar and list, because both the title and the keyword-dependent
 * footer, scrolling and click behaviour depend on them.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.adapter.AlbumConversationAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@FragmentId(id = 269457836)
public class AlbumContentAllConversationFragment extends AlbumContentSptFragment{

    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AlbumConversationAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<AlbumNewConversation> conversations;
    private String title;
    private String keyword;
    /**
     * The bundle data counts as page 1; loadNextPage increments before fetching, so the first
     * request asks for page 2.
     */
    private int pageNumber = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is in flight so repeated bottom-reaches do not start overlapping
     * fetches.
     */
    private boolean isLoading = false;
    private View footerView;

    /**
     * Stores no keyword, so the opened page shows only the given list, with no footer, no paging
     * and the followed-topic statistics.
     */
    public static void startWithTitle(AbsFrameworkFragment fragment,String title,List<AlbumNewConversation> conversations){
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        // Copied into an ArrayList because putParcelableArrayList takes that type.
        bundle.putParcelableArrayList("data",new ArrayList<AlbumNewConversation>(conversations));
        fragment.startFragment(AlbumContentAllConversationFragment.class,bundle);
    }

    public static void startWithKeyword(AbsFrameworkFragment fragment,String title,String keyword,List<AlbumNewConversation> conversations){
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("keyword",keyword);
        bundle.putParcelableArrayList("data",new ArrayList<AlbumNewConversation>(conversations));
        fragment.startFragment(AlbumContentAllConversationFragment.class,bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initRecyclerView: the adapter needs conversations and the footer and
        // scroll logic test keyword.
        readArguments();
        enableTitleDelegate();
        initDelegates();
        setupTitleBar();
        initRecyclerView();
    }

    private void setupTitleBar(){
        getTitleDelegate().setTitle((CharSequence) title);
        getTitleDelegate().setTitleBarVisible(true);
        getTitleDelegate().setShowBackButton(false);
        getTitleDelegate().setShowDivider(false);
        getTitleDelegate().getBackButton().getDrawable().mutate().setColorFilter(SkinManager2.getSkinColor(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleColor(Color.BLACK);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setBackgroundColor(Color.WHITE);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
               finish();
            }
        });
    }

    private void readArguments() {
        if (null != getArguments()){
            conversations = getArguments().getParcelableArrayList("data");
            title = getArguments().getString("title");
            keyword = getArguments().getString("keyword");
            // The presence of a keyword picks which page-show statistic is reported; an empty
            // string counts as no keyword.
            if (!TextUtils.isEmpty(keyword)){
                StatisticsReporter.report(EasyTraceKeys.ALL_TOPIC_PAGE_SHOW);
            }else{
                StatisticsReporter.report(EasyTraceKeys.FOLLOWED_TOPIC_PAGE_SHOW);
            }
        }
    }

    /**
     * Inflated on first call and cached, so setFooterVisible can be called before or after the
     * footer is attached; skinning is disabled to keep the explicit colours.
     */
    protected View getFooterView() {
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.bt9, null);
            XCommonLoadingLayout layout = (XCommonLoadingLayout) footerView.findViewById(R.id.dcl);
            layout.setTextColor(getResources().getColor(R.color.skin_secondary_text));
            layout.setLoadingColors(getResources().getColor(R.color.a6w)
                    , getResources().getColor(R.color.a6w)
                    , getResources().getColor(R.color.a6v)
                    , getResources().getDrawable(R.drawable.lv));
            layout.setSkinEnable(false);
        }
        return footerView;
    }

    private void initRecyclerView() {
        recyclerView = (KGRecyclerView) findViewById(R.id.esa);
        // The footer is added only in keyword mode and stays hidden until a fetch starts.
        if (!TextUtils.isEmpty(keyword)){
            recyclerView.addFooterView(getFooterView());
            setFooterVisible(false);
        }
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All four must hold. For example, with 20 items, the scroll must come to rest
                // with position 19 fully visible, the last scroll delta must have been downward,
                // and a keyword must be set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && isScrollingDown
                        && !TextUtils.isEmpty(keyword)) {
                    //滚动到底部
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A zero delta counts as not scrolling down, so a scroll that ends without
                // downward movement does not trigger loading.
                if (dy > 0){
                    //向下滚动
                    isScrollingDown = true;
                }else{
                    //向上滚动
                    isScrollingDown = false;
                }
            }
        });
        adapter = new AlbumConversationAdapter(conversations, false);
        adapter.setOnItemClickListener(new ConversationClickListener<AlbumNewConversation>() {
            @Override
            public void onConversationClick(int pos,AlbumNewConversation data) {
                if (!TextUtils.isEmpty(keyword)){
                    StatisticsReporter.report(new StatisticsEvent(getActivity(),EasyTraceKeys.ALL_TOPIC_ITEM_CLICK)
                            .setSvar1(String.valueOf(data.getId())));
                    // Both branches open the same aggregated page; only the statistic key and the
                    // source label passed along differ by mode.
                    AlbumContentAggregatedBaseFragment.launchWithConversation(getCurrentFragment(),6,data,"全部话题页");
                }else{
                    StatisticsReporter.report(new StatisticsEvent(getActivity(),EasyTraceKeys.FOLLOWED_TOPIC_ITEM_CLICK)
                            .setSvar1(String.valueOf(data.getId())));
                    AlbumContentAggregatedBaseFragment.launchWithConversation(getCurrentFragment(),6,data,"关注话题页");
                }
            }
        });
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(0, 0,
                24, 0));
        recyclerView.setAdapter(adapter);
    }

    protected void setFooterVisible(boolean visible) {
        getFooterView().setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * 加载下一页话题
     */
    private void loadNextPage() {
        // pageNumber is advanced before the request, and the result and error handlers step it
        // back when the fetch fails, so a retry asks for the same page again.
        if (!hasMore || isLoading){ return; }
        isLoading = true;
        setFooterVisible(true);
        pageNumber++;
        fetchConversations(keyword,pageNumber);
    }

    private void fetchConversations(String keyword, int page){
        // The request runs on the io scheduler, and both callbacks run on the main thread, so they
        // can touch the adapter and footer directly.
        AlbumContentApi.searchTopics(keyword,page,20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((AlbumConversationListEntity) o);
                    }

                    public void handleResult(AlbumConversationListEntity result){
                        // Only status 1 adds topics; any other answer hides the footer and rolls
                        // the page back, as on error.
                        isLoading = false;
                        if (null != result && result.getStatus() == 1){
                            setFooterVisible(false);
                            if (null != result.getData() && result.getData().size() > 0){
                                AlbumContentAllConversationFragment.this.conversations.addAll(result.getData());
                                adapter.notifyDataSetChanged();
                            }else{
                                // Paging stops when an empty page arrives; the toast shows only
                                // when the list size equals the reported total.
                                if (conversations.size() == result.getTotal()){
                                    ToastUtils.show("已加载完全部");
                                    hasMore = false;
                                }
                                hasMore = false;
                            }
                        }else{
                            setFooterVisible(false);
                            // Example: a failed page 3 request sets pageNumber back to 2, so the
                            // next bottom-reach requests page 3 again; hasMore stays true.
                            pageNumber--;
                        }
                    }
                },
                new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Same rollback as a non-1 status, plus an error toast; hasMore is left
                    // unchanged so scrolling can retry.
                    public void handleError(Throwable err){
                        isLoading = false;
                        setFooterVisible(false);
                        pageNumber--;
                        ToastUtils.showError(getContext(),"加载失败");
                        if (DebugLog.isDebug()){
                            DebugLog.log("gaogq","call: "+err.toString());
                        }
                    }
        });
    }

    @Override
    String getPageName() {
        // The page name stays the same whether or not a keyword was given.
        return "全部话题页";
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Light status-bar mode is applied on both resume paths to match the white title bar,
        // whichever callback the framework delivers.
        StatusBarUtils.setStatusBarLightMode(getActivity(), true);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarLightMode(getActivity(), true);
    }
}
