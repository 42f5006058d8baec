/*
 * Runs a keyword search for music circles and shows the results in a list, with loading, empty and
 * retry states. Submitting from the keyboard, tapping the search text or tapping retry all call
 * search(), which asks the repository for matches and routes the callback to showResults() or
 * showRetry(). The mode value chosen at creation decides what a row tap does: return the circle to
 * a post composer, or open the circle's detail page. Each row also carries a follow toggle, and
 * leaving a circle needs confirmation. List scrolls feed exposure statistics tagged with the
 * current keyword.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.musiccircle.CircleHolder;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.adapter2.ListDataAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.widget.DynamicCircleFollowView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

@FragmentId(id = 714128328)
public class SearchDynamicCircleFragment extends DelegateFragment {
    private ListView resultList;
    private SearchResultAdapter adapter;
    /**
     * Repository shared by searching and following; it is created with the fragment, so it exists
     * before any view is built.
     */
    private DynamicCircleRepository dataManager;
    private View loadingView;
    private View emptyView;
    private View retryView;
    private EditText searchEdit;
    private View clearButton;
    /**
     * Selects the row-tap behaviour and the statistics titles: 1 hands the circle back to a post
     * composer, while any other value opens circle details.
     */
    private int mode;
    /**
     * Exposure tracker for the result list; it is built in initViews() and reconfigured on every
     * scroll callback.
     */
    private CircleExposureHandler pageStatistics;

    public SearchDynamicCircleFragment() {
        resultList = null;
        adapter = null;
        dataManager = new DynamicCircleRepository();
        loadingView = null;
        emptyView = null;
        retryView = null;
        searchEdit = null;
        clearButton = null;
        // Default used when no arguments are supplied; onCreate() may replace it.
        mode = 2;
        pageStatistics = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without "mode" sets mode to 0
        // rather than keeping 2, and the row tap then opens circle details.
        if (getArguments() != null)
            mode = getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied by
        // this call.
        return inflater.inflate(R.layout.sr, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment callbacks call onViewCreated() before onActivityCreated(), so initViews() has
        // already wired every view when these run.
        initBaseViews();
        initDelegates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        resultList = (ListView) findViewById(R.id.fvo);
        adapter = new SearchResultAdapter();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the circle at the tapped position from the adapter, so the adapter must still
            // hold the items the list is displaying.
            public void openCircleAt(AdapterView<?> parent, View view, int position, long id) {
                if (mode == 1) {
                    // Picking a circle for a new post: hand it back and close
                    EventBus.getDefault().post(new CircleHolder(adapter.getItemAt(position).getCircle()));
                    // Finishing right after posting means a subscriber receives the chosen circle
                    // even though this screen is gone.
                    finish();
                    return;
                }
                // Without a network the tap is dropped silently; checkNetwork is relied on to give
                // any user feedback.
                if (!MusicStoreUtils.checkNetwork(view.getContext())) {
                    return;
                }
                MusicCircleUtils.openCircleDetail(adapter.getItemAt(position).getCircle(), null);
            }

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Tracking failures are swallowed so that analytics can never stop the tap from
                // being handled; the same wrapper appears on every click listener here.
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable t) {
                }
                openCircleAt(parent, view, position, id);
            }
        });
        loadingView = findViewById(R.id.c6p);
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        retryView = findViewById(R.id.d5t);
        // The listener set here is replaced with an equivalent one each time showRetry() runs.
        retryView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                search();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onRetryClick(v);
            }
        });
        searchEdit = (EditText) findViewById(com.zaltatro.common.R.id.search_edit);
        searchEdit.setHint("找找更多兴趣相投的圈子");
        clearButton = findViewById(com.zaltatro.common.R.id.search_text_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClearClick(View v) {
                searchEdit.setText("");
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onClearClick(v);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the IME search action, so the keyboard does not run
                    // its default handling as well.
                    return true;
                }
                return false;
            }
        });
        // Tapping the search text starts the same search as the keyboard action.
        findViewById(com.zaltatro.common.R.id.search_main_text).setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                search();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onRetryClick(v);
            }
        });
        // Applied once here because searchEdit was null during any earlier skin callback and
        // nothing was styled then.
        onSkinAllChanged();
        pageStatistics = new CircleExposureHandler(EasyTraceKeys.CIRCLE_SEARCH_RESULT_EXPOSURE);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The title and keyword are set again on every callback, so exposure records carry
                // whatever text is in the box at scroll time, even if it was edited after the
                // search.
                pageStatistics.setFromTitle(mode == 1 ? "动态发布-搜索结果" : "圈子广场-搜索结果").setSvar2Value(searchEdit.getText().toString()).onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItems, int totalItems) {
                pageStatistics.setFromTitle(mode == 1 ? "动态发布-搜索结果" : "圈子广场-搜索结果").setSvar2Value(searchEdit.getText().toString()).onScroll(view, firstVisibleItem, visibleItems, totalItems);
            }

        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The 300 ms delay gives the window time to settle before the keyboard is shown and the
        // box takes focus.
        new SafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
                searchEdit.requestFocus();
            }
        }, 300);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin callbacks can arrive before initViews() has assigned searchEdit; in that case
        // nothing is restyled.
        if (searchEdit != null) {
            // The search box in the layout must be a KGAutoCompleteTextView, or this cast throws.
            KGAutoCompleteTextView mEditText = (KGAutoCompleteTextView) searchEdit;
            // mutate() lets the colour filter below tint only this copy and not other users of the
            // same drawable resource.
            Drawable searchDrawable = getResources().getDrawable(R.drawable.crl).mutate();
            // setCompoundDrawables uses the drawable's existing bounds, so the 12 dp square must
            // be set first or the icon would not appear.
            searchDrawable.setBounds(0, 0, DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F));
            searchDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR)));
            mEditText.setCompoundDrawables(searchDrawable, null, null, null);
            mEditText.setCompoundDrawablePadding(DisplayUtils.dpToPx(10.0F));
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(DisplayUtils.dpToPx(15.0F));
            bgDrawable.setColor(MusicZoneUtils.getSearchBarColor());
            searchEdit.setBackground(bgDrawable);
            searchEdit.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            // An alpha of 127 out of 255 draws the hint at roughly half the strength of the typed
            // text.
            searchEdit.setHintTextColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR, 127));
            ((ImageView) findViewById(R.id.z3)).setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
    }

    /**
     * Each of the four show methods makes exactly one of the list, empty, retry and loading views
     * visible and hides the other three.
     */
    private void showList() {
        resultList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        TextView hintView = (TextView) emptyView.findViewById(R.id.lub);
        hintView.setText("未找到相关圈子");
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showRetry() {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Replaces the retry listener with one that starts a new search using the text currently
        // in the box.
        retryView.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                search();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onRetryClick(v);
            }
        });
    }

    /**
     * Offline or with an empty keyword it returns before touching any view, so whatever state was
     * showing stays on screen.
     */
    private void search() {
        if (!MusicStoreUtils.checkNetwork(getContext()))
            return;
        final String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword))
            return;
        showLoading();
        // With no arguments the activity id is 0 and the source is null; with arguments,
        // Bundle.getLong and getString fall back to 0 and null for missing keys, and the key
        // spelling must match whoever builds the arguments.
        dataManager.searchCircles(keyword, getArguments() == null ? 0 : getArguments().getLong("activity_id"), getArguments() == null ? null : getArguments().getString("soruce_to_search"), new DataCallback2<List<DynamicCircle>, Void>() {
            @Override
            public void onSuccess(List<DynamicCircle> circles) {
                showResults(circles);
            }

            @Override
            public void onError(Void e) {
                showRetry();
            }
        });
        // 搜索统计
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_SEARCH).setFt(mode != 1 ? "圈子广场-搜索" : "动态发布-搜索").setSvar2(keyword));
    }

    private void showResults(List<DynamicCircle> circles) {
        // A null list or an empty list both lead to the empty state; the adapter is not cleared in
        // that case, but the list is hidden.
        if (CollectionUtils.isEmpty(circles)) {
            showEmpty();
        } else {
            // Clearing before appending makes each search replace the earlier results instead of
            // adding to them.
            adapter.clear();
            adapter.appendItems(DynamicCircleItem.fromCircles(circles));
            adapter.notifyDataSetChanged();
            showList();
            // The keyboard is hidden 300 ms after results appear, which mirrors the delay used
            // when it is shown on resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtil.hideSoftInput(getContext(), searchEdit);
                }
            }, 300);
        }
    }

    public void onFollowClick(final DynamicCircleFollowView followView, final DynamicCircle circle) {
        // Leaving a circle asks for confirmation and changes nothing unless the positive button is
        // pressed; joining happens at once.
        if (circle.isFollowed()) {
            MessageDialog mDialog = new MessageDialog(getContext());
            mDialog.setTitleVisible(false);
            mDialog.setMessage("确认要离开圈子吗");
            mDialog.setPositiveHint("确定");
            mDialog.setNegativeHint("取消");
            mDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    toggleFollowState(followView, circle);
                    // Runs after the toggle, so the message reflects the new state: joined after
                    // following, left after leaving.
                    showFollowToast(circle);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            mDialog.show();
        } else {
            toggleFollowState(followView, circle);
            showFollowToast(circle);
        }
    }

    private void toggleFollowState(DynamicCircleFollowView followView, DynamicCircle circle) {
        // The local flag flips first, and its new value is what goes to the repository and the
        // button; the shown code never reverts it if the request fails.
        circle.setFollowed(!circle.isFollowed());
        dataManager.followCircle(circle, circle.isFollowed());
        followView.setFollowed(circle.isFollowed());
    }

    private void showFollowToast(DynamicCircle circle) {
        if (circle.isFollowed()) {
            ToastUtils.show(getContext(), "加入成功");
        } else {
            ToastUtils.show(getContext(), "已离开圈子");
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Holds one DynamicCircleItem per circle from the latest non-empty search and binds each item
     * to a reusable row view.
     */
    private class SearchResultAdapter extends ListDataAdapter<DynamicCircleItem> {
        @Override
        public int getItemViewType(int position) {
            // ListView requires each type to lie in the range 0 up to getViewTypeCount() minus 1,
            // so an item whose getPosition() is 3 or more would break recycling.
            return getItemAt(position).getPosition();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ItemViewHolder holder;
            // A new row is inflated only when no recycled view is supplied; recycled rows reuse
            // the holder kept in their tag.
            if (view == null) {
                holder = new ItemViewHolder();
                view = LayoutInflater.from(SearchDynamicCircleFragment.this.getContext()).inflate(R.layout.os, parent, false);
                holder.coverView = (ImageView) view.findViewById(R.id.ayf);
                holder.titleView = (TextView) view.findViewById(R.id.fjx);
                holder.subtitleView = (TextView) view.findViewById(R.id.fjy);
                holder.followView = (DynamicCircleFollowView) view.findViewById(R.id.fjz);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            final DynamicCircle circle = getItemAt(position).getCircle();
            // The placeholder is shown while the cover loads, and it also covers the previous
            // circle's image on a recycled row.
            com.bumptech.glide.Glide.with(SearchDynamicCircleFragment.this.getContext()).load(circle.getCover()).placeholder(R.drawable.dwp).into(holder.coverView);
            holder.titleView.setText(circle.getTitle());
            MusicCircleHelper.setOptionalText(circle.getSubTitle(), holder.subtitleView);
            if (circle.isFollowingShown()) {
                holder.followView.setVisibility(View.VISIBLE);
                holder.followView.setFollowed(circle.isFollowed());
                // The listener is set again on every bind so that it captures this row's circle
                // and not the one a recycled view last showed.
                holder.followView.setOnClickListener(new View.OnClickListener() {
                    public void onFollowButtonClick(View v) {
                        // Offline taps are ignored before any dialog or state change.
                        if (!MusicStoreUtils.checkNetwork(v.getContext()))
                            return;
                        onFollowClick((DynamicCircleFollowView) v, circle);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable t) {
                        }
                        onFollowButtonClick(v);
                    }
                });
            } else {
                // Hidden rows keep their old listener, but it cannot be tapped while the view is
                // gone.
                holder.followView.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay above the largest value getItemViewType() can return; for example, types
            // 0, 1 and 2 need a count of 3.
            return 3;
        }
    }

    /**
     * Caches one row's child views so that rebinding a recycled row does not need findViewById
     * again.
     */
    private class ItemViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView subtitleView;
        private DynamicCircleFollowView followView;
    }
}
