/*
 * Shows a classify tab page listing live rooms for one sub-category, with a row of label chips to
 * switch sub-category and, for sub-type 30 only, a list header showing the first user returned by
 * request 1006. FeatureLoadCallback asks RoomListLoader for pages, and room-list results reach
 * handleMessage as message 260, where results for a different sub-type are dropped before
 * onRoomListResult hands them to the base class. Each result, and each return of the list to idle,
 * re-arms two handler messages: 101, which asks the media module for streams of the visible rooms,
 * and 28, which reloads the list after reloadDelay. The sub-type fields, isRequesting, scrolling
 * and the inherited reloadDeferred and loadMorePending flags are shared across these paths. Call
 * order matters: onViewCreated creates the loader, onActivityCreated restores arguments, builds
 * the labels and sends the first request, and EventBus registration spans onCreateView to
 * onDestroyView.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.fanxing.bi.FollowEntranceHelper;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListLoader;
import com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList;
import com.zaltatro.android.app.fanxing.classify.request.ClassifyRequest;
import com.zaltatro.android.app.fanxing.widget.KanRoundView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FlowLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.category.entity.AbsHourRankListEntity;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.livehall.logic.PagingCallback;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.exposure.UmsExposureReporter;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.widget.FxSkinFeatureSubItemTextView;
import com.zaltatro.glide.CircleTransformation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Relies on state inherited from BaseClassifyFragment (adapter, rowAdapter, dataList,
 * pullListView, reloadDelay, reloadDeferred, loadMorePending, requestedStreamIds), which the base
 * class and this class both read and write, so changes to those fields must respect both sides.
 */
@FragmentId(id = 280679675)
public class FeatureFragment extends BaseClassifyFragment {

    /**
     * Reads the title early so getTitle works before onActivityCreated; when there are no
     * arguments it falls back to an empty string, and restoreArguments reads the same key again
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title  = (bundle == null) ? "" : bundle.getString("EXTRA_TITLE");
    }

    /**
     * Top-level category from the arguments or the saved state; typeId -1 means unset, and
     * getTypeId turns any non-positive id into an empty string.
     */
    private String typeKey = "";
    private String typeName = "";
    private int typeId = -1;
    private String title;

    /**
     * Currently selected sub-category, set by buildLabels, by a label click or from the saved
     * state; requests, exposure ids and selectLabel all read these.
     */
    private String subTypeKey = "";
    private String subTypeName = "";
    private int subTypeId = -1;

    private FlowLayout labelLayout;

    private RoomListLoader dataLoader;

    /**
     * Label entries, one chip each; restoreArguments replaces them with the argument list when
     * that list is non-empty and falls back to a single default entry when both are empty.
     */
    private ArrayList<ClassifyMore> subItems;

    private View headerView;
    /**
     * True while the list flings or is touch-scrolled; message 101 skips the stream request while
     * it is set.
     */
    private boolean scrolling = false;

    private KanRoundView roundView;

    /**
     * Keeps label clicks and page-state changes from sending a list exposure report before the
     * first one that onActivityCreated sends.
     */
    private boolean activityCreated = false;
    /**
     * Set when a page request starts and cleared on a result or a network failure; onUserVisible
     * does not start a refresh while it is true.
     */
    private boolean isRequesting = false;

    /**
     * Header and label backgrounds are plain colors fixed when set, so both must be rebuilt after
     * any skin change.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateHeaderBackground();
        updateLabelBackground();
    }

    @Override
    public void onSkinRefresh() {
        super.onSkinRefresh();
        updateHeaderBackground();
        updateLabelBackground();
    }

    /**
     * Returns early when the fragment is dead or detached, and requests data only while the
     * inherited currentPlayingSong flag is set.
     */
    @Override
    public void reloadIfVisible() {
        if (!isAlive() || isDetached()) {
            return;
        }
        if (currentPlayingSong) {
            requestData();
        }
    }

    private void updateLabelBackground() {
        // Returns early before onViewCreated has found the label layout.
        if (labelLayout == null || !isAlive()) {
            return;
        }
        // Light, non-dark skins use the skin's bold line color; night mode and dark skins use a
        // fixed white.
        if (!SkinUtils.isNightMode() && !SkinUtils.isDarkSkin()) {
            labelLayout.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        } else {
            labelLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Does nothing until loadHourRankHeader has inflated the header. Each call builds a new
     * drawable with 6 dp corners in the skin's secondary text color at alpha 10 of 255, about 4%
     * opacity.
     */
    private void updateHeaderBackground() {
        if (headerView != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setAlpha(10);
            gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            gradientDrawable.setCornerRadius(DisplayUtil.dipToPx(getContext(), 6.0F));
            headerView.findViewById(R.id.fwk).setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so onEventMainThread only receives
        // events while the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On show, logs the page event and marks the page visible for the current sub-type; on
        // hide, flushes the star-show exposure and cancels any pending message 10200 so no
        // exposure report runs for a hidden page.
        if (isVisibleToUser) {
            UmsAgent.onEventWithTwoParams(getActivity(), "fx3_class_page_feature", null, null, getUmsExtra());
            UmsExposureReporter.onPageVisible(getExposureEventId(),subTypeId);
        } else {
            UmsExposureReporter.onEventLiveStarShow(getExposureEventId());
            if (getUiHandler()!=null) getUiHandler().removeMessages(10200);
        }
    }

    /**
     * Sub-types 20 and 21 have their own exposure ids; any other id, including -1 before the
     * labels are built, uses the general one.
     */
    private String getExposureEventId() {
        String result;
        switch (subTypeId) {
            case 20:
                result = "fx_classification_goddess_user_exposure";
                break;
            case 21:
                result = "fx_classification_man_user_exposure";
                break;
            default:
                result = "fx_classify_tab_user_exposure_general";
                break;
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        labelLayout = (FlowLayout) view.findViewById(R.id.fx8);
        roundView =  (KanRoundView) view.findViewById(R.id.fx7);
        // dataLoader exists only from here on. The paging callback, createStreamProvider and
        // getPageSize all dereference it.
        dataLoader = new RoomListLoader(getActivity(), getUiHandler());
        // Colors the label bar before any chips exist, and refreshData starts the base class
        // refresh before onActivityCreated sends the request.
        updateLabelBackground();
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: restoreArguments fills subItems, buildLabels takes the first item as the
        // current sub-type, and requestData and reportListExpo read that sub-type id.
        restoreArguments(savedInstanceState);
        buildLabels();
        requestData();
        reportListExpo(1);
        // Set last, so the initial report with entrance type 1 above is the first list exposure
        // this fragment sends.
        activityCreated = true;
    }

    /**
     * State 98 is ignored, and nothing is cleared while a load is running; otherwise any rooms
     * still in the adapter are removed so they do not remain under the empty state.
     */
    @Override
    public void onEmptyState(int state) {
        super.onEmptyState(state);
        if (state == 98) {
            return;
        }
        if (isLoading()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (!adapter.isEmpty()) {
            adapter.clear();
            DebugLog.log("dev" + "refresh", "feature set empty");
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        super.onTabSelected(tabIndex);
    }

    @Override
    public void onFragmentVisible(boolean isVisible) {
        super.onFragmentVisible(isVisible);
        if (isVisible) {
            FollowEntranceHelper.setFollowEntranceForFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume asks again for streams of the rooms currently on screen.
        requestVisibleStreams();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

    }

    /**
     * restoreArguments reads these back only when the arguments carry no type name.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("EXTRA_TYPE_NAME", typeName);
            outState.putString("EXTRA_TYPE_KEY", typeKey);
            outState.putInt("EXTRA_TYPE_ID", typeId);

            outState.putString("EXTRA_SUB_TYPE_NAME", subTypeName);
            outState.putString("EXTRA_SUB_TYPE_KEY", subTypeKey);
            outState.putInt("EXTRA_SUB_TYPE_ID", subTypeId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

    }

    @Override
    protected void onPageStop() {
        super.onPageStop();
        // Leaving the page sends the show count for the sub-type that was on screen.
        reportAnchorShowCount(subTypeId);
    }

    /**
     * Skips when the list does not exist or cid is not positive, such as -1 before the labels are
     * built. Otherwise sends the number of stream ids requested since the last report, the cid and
     * the last visible position; for example 12 ids, cid 1010 and position 7 send "12", "1010" and
     * "7". The id collection is then cleared so the next report starts from zero.
     */
    private void reportAnchorShowCount(int cid) {
        if (pullListView == null || cid <= 0) {
            return;
        }
        String exposureNum =String.valueOf(requestedStreamIds.size());
        String value = String.valueOf(cid);
        String lastPosition = String.valueOf(pullListView.getRefreshableView().getLastVisiblePosition());
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx3_feature_anchor_show_count",
                "",exposureNum,value,lastPosition);
        requestedStreamIds.clear();
    }

    public void setSubItems(List<ClassifyMore> sublist) {
        // Copies the list into a new ArrayList, so later changes to the caller's list do not reach
        // this fragment; restoreArguments keeps it only when the arguments hold no non-empty list.
        subItems = new ArrayList<ClassifyMore>(sublist);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Drops the header so a new view hierarchy inflates a fresh one instead of reusing a
        // header attached to the old list.
        headerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPageLoaded(boolean morePage) {
        // With more pages the loading footer stays; on the last page the end footer is shown, only
        // pull-from-start is left so pulling up no longer loads, the footer image is hidden and
        // the text gets the skin's secondary color and the end-of-list wording.
        if (morePage) {
            showLoadingFooter();
        } else {
            showEndFooter();
            setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (footerView != null) {
                TextView textView = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.g2l);
                ImageView imageView = (ImageView) footerView.findViewById(com.zaltatro.android.remix.R.id.g2k);

                if (imageView != null) imageView.setVisibility(View.GONE);

                if (textView != null) textView.setTextColor(SkinManager2.getInstance().getColorValue(SkinColorType.SECONDARY_TEXT));
                if (textView != null) textView.setText("最后一页");
            }
        }
    }

    /**
     * Does nothing without a label layout or entries. The first entry always becomes the current
     * sub-type, replacing any sub-type restoreArguments took from the saved state. With one entry
     * the round view is hidden, no chips are built and selectLabel is not called, so the category
     * flag, reload interval and adapter category keep their earlier values.
     */
    private void buildLabels() {
        if (labelLayout == null || CollectionUtils.isEmpty(subItems)) return;
        ClassifyMore aboutLeaves = subItems.get(0);
        subTypeName = aboutLeaves.getcName();
        subTypeKey = aboutLeaves.getcKey();
        subTypeId = aboutLeaves.getcId();
        if (subItems.size() == 1) {
            roundView.setVisibility(View.GONE);
        } else {
            roundView.setVisibility(View.VISIBLE);
            // Clears old chips so rebuilding does not duplicate them; each chip's tag carries its
            // entry for the click handler and selectLabel.
            labelLayout.removeAllViews();
            for (ClassifyMore item : subItems) {
                FxSkinFeatureSubItemTextView textView = (FxSkinFeatureSubItemTextView)LayoutInflater.from(getContext())
                        .inflate(R.layout.v2, labelLayout, false);
                textView.setText(item.getcName());
                textView.setOnClickListener(labelClickListener);
                textView.setTag(item);
                labelLayout.addView(textView);
            }
            selectLabel(aboutLeaves);
        }
    }

    /**
     * Walks every chip and compares ids with the chosen entry: a match is selected and bold, every
     * other chip is cleared and normal. Chips whose tag is not a ClassifyMore are skipped. If two
     * chips shared an id, both would be selected and the list reset would run twice.
     */
    private void selectLabel(ClassifyMore entity) {
        if (labelLayout == null || entity == null) return;
        View child;
        ClassifyMore item;
        for (int i = 0; i < labelLayout.getChildCount(); i++) {
            child = labelLayout.getChildAt(i);
            Object oItem = child.getTag();
            if (oItem == null || !(oItem instanceof ClassifyMore)) {
                continue;
            }
            item = (ClassifyMore) oItem;
            if (item.getcId() == entity.getcId()) {
                child.setSelected(true);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(null, Typeface.BOLD);
                }
                // A matched id of 24 sets the special category, which switches reloadDelay to the
                // dance-tab interval; any other id uses the normal list interval.
                isSpecialCategory = entity.getcId() == 24;
                resetListState();
                reloadDelay = isSpecialCategory ? SystemConfig.getDanceTabListAutoRefreshInterval() : SystemConfig.getListAutoRefreshInterval();
                if (adapter != null) {
                    // Passes subTypeId rather than the entity's id; both callers set subTypeId
                    // from the same entity before calling, so the two agree.
                    adapter.setCategoryId(subTypeId);
                    adapter.setSpecialCategory(isSpecialCategory);
                }
            } else {
                child.setSelected(false);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Sub-type 30 also requests the header data; any other sub-type removes a header left from an
     * earlier visit to 30.
     */
    @Override
    protected void requestData() {
        super.requestData();
        if (subTypeId == 30) {
            loadHourRankHeader();
        } else {
            removeHourRankHeader();
        }
    }

    private void loadHourRankHeader() {
        ClassifyRequest request = new ClassifyRequest(getContext());
        // A failure is ignored, so an existing header stays as it was.
        request.request(1006, new DataCallback(AbsHourRankListEntity.class) {

            @Override
            public void success(Object result, long requestId) {
                showHourRank((AbsHourRankListEntity) result, requestId);
            }

            @Override
            public void fail(int errorCode, String msg, ErrorType errorType) {

            }

            void showHourRank(AbsHourRankListEntity result, long requestId) {
                // Checks again because the user may have switched labels, or the view may be gone,
                // while the request was running.
                if (subTypeId != 30 || !isAlive() || getView() == null || getContext() == null) {
                    return;
                }
                // Only the first user of the last-hour list is shown; a null or empty list leaves
                // the header unchanged.
                if (result != null && result.getLastHour() != null && result.getLastHour().size() > 0) {
                    AbsHourRankListEntity.UserEntity entity = result.getLastHour().get(0);
                    // The header is inflated once and reused; it is added only when it has no
                    // parent, so a repeat request does not add it twice.
                    if (headerView == null) {
                        headerView = LayoutInflater.from(getContext()).inflate(R.layout.t9, null, false);
                        updateHeaderBackground();
                    }
                    if (headerView.getParent() == null && pullListView != null && pullListView.getRefreshableView() != null) {
                        pullListView.getRefreshableView().addHeaderView(headerView);
                    }
                    bindHourRankUser(headerView, entity);
                }
            }
        });
    }

    /**
     * Removes the header only when it is attached, and keeps headerView for reuse if sub-type 30
     * is selected again.
     */
    private void removeHourRankHeader () {
        if (pullListView != null && pullListView.getRefreshableView() != null && headerView != null && headerView.getParent() != null) {
            pullListView.getRefreshableView().removeHeaderView(headerView);
        }
    }

    private void bindHourRankUser(View view, final AbsHourRankListEntity.UserEntity user) {
        if (user == null || view == null) return;
        ImageView iconView = (ImageView) view.findViewById(R.id.fwl);
        // The avatar URL is rewritten to the 85x85 size and shown with a circle crop, with the
        // default image while loading.
        String url = CloudImageHelper.replaceAvatarSize(user.getUserLogo(), "85x85");
        com.bumptech.glide.Glide.with(getContext()).load(url)
                .placeholder(com.zaltatro.common.R.drawable.fx_icon_user_image_default_blue)
                .transform(new BitmapTransformation[]{new CircleTransformation(getContext())})
                .into(iconView);

        TextView textView = (TextView) view.findViewById(R.id.fwm);
        View rankIcon = view.findViewById(R.id.fwp);
        // measure(0, 0) passes unspecified specs, so the rank icon reports its natural width even
        // before layout.
        rankIcon.measure(0, 0);
        int rankWidth = rankIcon.getMeasuredWidth();
        int screenWidth = DisplayUtils.getScreenWidth(textView.getContext());
        Context context = textView.getContext();
        // The nickname's max width is the screen width less 90 dp, 20 dp more when the live icon
        // shows, and less the rank icon width. Example: a 1080 px screen at density 3, a living
        // user and a 60 px rank icon give 1080 - 330 - 60 = 690 px.
        int reservedDp = user.isLiving() ? 20 : 0;
        reservedDp += 90;
        textView.setMaxWidth(screenWidth - DisplayUtils.dpToPx(context, (float) reservedDp) - rankWidth);
        textView.setText(user.getNickName());

        ImageView liveIconView = (ImageView) view.findViewById(R.id.fwn);
        Drawable liveDrawable = liveIconView.getDrawable();
        // The live animation runs only while the user is living and is stopped otherwise, so a
        // rebind for an offline user does not leave it running.
        if (user.isLiving()) {
            liveIconView.setVisibility(View.VISIBLE);
            if (liveDrawable != null && liveDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) liveDrawable).start();
            }
        } else {
            liveIconView.setVisibility(View.GONE);
            if (liveDrawable != null && liveDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) liveDrawable).stop();
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so the click still acts.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                if (user != null) {
                    // A living user opens the room with the hour-rank source; otherwise the user's
                    // profile opens.
                    if (user.isLiving()) {
                        LiveRoomEnterBuilder.obtain()
                                .setSource(Source.HOUR_RANK).setKugouId(user.kugouId).setRoomIdFromLong(user.getRoomId())
                                .setLiveRoomType(LiveRoomType.PC).enter(getActivity());
                    } else {
                        ShortVideoController.openProfile(getContext(), user.getKugouId(), user.nickName, user.userLogo);
                    }
                }
            }
        });
    }

    /**
     * Clears the old rooms and tells both adapters before refreshData, so the previous sub-type's
     * rooms do not show while the new request runs.
     */
    private void resetFeedList() {
        if (dataList != null) {
            dataList.clear();
        }
        if (adapter != null) {
            adapter.setRoomList(dataList);
        }
        notifyDataSetChanged(adapter);
        notifyDataSetChanged(rowAdapter);

        refreshData();
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        // Reloads only when the page becomes visible with an existing but empty adapter and no
        // request running, so repeated visibility changes do not stack requests.
        if (visible && !isRequesting && this.adapter != null && adapter.isEmpty()) {
            refreshData();
            requestData();
            DebugLog.log("dev" + "refresh", "feature refresh");
        }
    }

    public void handleClick(View v) {
        int id = v.getId();
        // Any other view goes to the base class handler; calling super.onClick instead of onClick
        // avoids tracking the click twice and looping back here.
        if (id != com.zaltatro.android.remix.R.id.fxb && id != com.zaltatro.android.remix.R.id.fxe
                && id != com.zaltatro.android.remix.R.id.g2j) {
            super.onClick(v);
        } else {
            // These three views retry loading: the base refresh state is reset and data is
            // requested again.
            refreshData();
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {}
        handleClick(v);
    }

    @Override
    protected void reloadData() {
        // Clears the deferral flag, asks for page 1 through requestFirstPageNoCid when the
        // callback is a FeatureLoadCallback, and hides the empty and error views.
        reloadDeferred = false;
        if (this.loadCallback instanceof FeatureLoadCallback) ((FeatureLoadCallback) this.loadCallback).requestFirstPageNoCid();
        showEmptyOrError(false,false, this);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected PagingCallback createLoadCallback() {
        return new FeatureLoadCallback();
    }

    /**
     * The first page goes to the voice loader when the sub-type key is "voiceLive", but loadPage
     * always uses the choice loader for later pages; label clicks keep loadMorePending false for
     * that key.
     */
    private class FeatureLoadCallback implements PagingCallback {
        @Override
        public void loadPage(int page) {
            // Each paging request sets isRequesting. It is cleared in onRoomListResult or on a
            // failure.
            isRequesting = true;
            dataLoader.loadChoicePage(page, subTypeId);
        }

        @Override
        public void loadFirstPage() {
            isRequesting = true;
            if (subTypeKey.equals("voiceLive")) {
                dataLoader.loadLiveVoicePage(1);
            } else {
                dataLoader.loadChoicePage(1, subTypeId);
            }
        }

        /**
         * Requests page 1 with -1 as the last argument, used by reloadData.
         */
        public void requestFirstPageNoCid() {
            isRequesting = true;
            if (subTypeKey.equals("voiceLive")) {
                dataLoader.loadLiveVoiceTypePage(1, -1);
            } else {
                dataLoader.loadChoiceTypePage(1, subTypeId, -1);
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Both network failures show the error view, end the pull-to-refresh and clear
            // isRequesting so a later visibility change can retry.
            case 261:
                showNetworkError(msg.what);
                onRefreshComplete();
                isRequesting = false;
                return true;
            case 260:
                // Results tagged with arg2 == -1 are left unhandled while reloadDeferred is set,
                // which happens during a touch scroll, so the list does not jump under the finger.
                if (msg.arg2 == -1 && reloadDeferred) return false;
                // A positive list cid that differs from the current sub-type marks a late result
                // for a label the user has left; it is logged and consumed. For example, after
                // switching from 1010 to 21, a result tagged 1010 is dropped. A cid of zero or
                // less is accepted.
                int typeId = msg.arg1;
                if (typeId > 0 && typeId != subTypeId) {
                    FxLog.warn("check_cid_at_" + FeatureFragment.class.getSimpleName(), "current cid [" + subTypeId + "], list cid [" + typeId + "]");
                    return true;
                }
                onRoomListResult(msg.what, msg.obj);
                return true;
            // Periodic reload, rearmed by each result and each return to idle.
            case 28:
                reloadDeferred = false;
                reloadData();
                return true;
            // Skipped while flinging or touch scrolling; the next idle state sends it again.
            case 101:
                if (!scrolling) requestVisibleStreams();
                return true;
            // Logs a room entry for the current sub-type and flushes the star-show exposure.
            case 10109:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx3_feature_user_enter_room", null, String.valueOf(subTypeId), null);
                UmsExposureReporter.onEventLiveStarShow(getExposureEventId());
                return true;

            // Reports exposure of the visible rows; when the arguments carry type id 3 the rows
            // are collected under their own event name.
            case 10200:
                if (adapter != null && pullListView != null) {
                    if (getArguments().getInt("EXTRA_TYPE_ID", -1) == 3) {
                        UmsExposureReporter.reportExposure(adapter.collectExposureWithEvent(pullListView.getRefreshableView(),
                                "fx_class_page_nova_recent_live_show"), getTitle());
                    } else {
                        UmsExposureReporter.reportExposure(adapter.collectExposure(pullListView.getRefreshableView()), getTitle());
                    }
                }
                return true;
            case 313:
                // msg.obj must be an Integer entrance type; anything else throws on the cast.
                int entranceType = (Integer) msg.obj;
                reportListExpo(entranceType);
                return true;
            case 1111016:
                showNetworkError(msg.what);
                onRefreshComplete();
                isRequesting = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Scroll state 2 is a fling and 0 is idle; any other state is a touch scroll, the only one
        // that sets reloadDeferred and cancels the pending reload message 28.
        if (2 == scrollState) {
            scrolling = true;
        } else if (scrollState == 0) {
            reloadDeferred = false;
            scrolling = false;
            // On idle, refresh the visible rooms at once and restart the periodic reload (message
            // 28) so it fires reloadDelay after the last scroll.
            Message msg = getUiHandler().obtainMessage();
            msg.what = 101;
            getUiHandler().sendMessageDelayed(msg, 0);
            getUiHandler().removeMessages(28);
            getUiHandler().sendEmptyMessageDelayed(28, reloadDelay);
        } else {
            scrolling = true;
            reloadDeferred = true;
            getUiHandler().removeMessages(28);
        }
        // On idle the visible rows are collected for exposure and message 10200 is sent at once to
        // report them.
        if (scrollState == 0 && adapter != null && pullListView != null) {
            if (getArguments().getInt("EXTRA_TYPE_ID", -1) == 3) {
                adapter.collectExposureWithEvent(pullListView.getRefreshableView(), "fx_class_page_nova_recent_live_show");
            } else {
                adapter.collectExposure(pullListView.getRefreshableView());
            }
            sendDelayedMessage(0);
            onScrollIdle();
        }
    }

    /**
     * Only message 260 carries data. Whatever the outcome, the refresh indicator is closed and
     * isRequesting is cleared.
     */
    private void onRoomListResult(int what, Object object) {
        if (what == 260) {
            SGroupRoomList roomlist = (SGroupRoomList) object;
            if (roomlist != null && roomlist.getRoomInfoList() != null
                    && !roomlist.getRoomInfoList().isEmpty()) {
                // The cache key joins the configured prefix with the top-level typeId, not the
                // sub-type id.
                String key = ConfigManager.getInstance().getString(FanxingKeys.ROOM_LIST_KEY_PREFIX) + typeId;
                onRoomListLoaded(key, roomlist);
            } else {
                // An empty result leaves only pull-from-start, so pulling up cannot ask for more
                // pages.
                setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // May start one extra page before the stream request and the reload timer are rearmed.
            requestIfNeeded();
            if (getUiHandler() != null) {
                Message msg = getUiHandler().obtainMessage();
                msg.what = 101;
                getUiHandler().sendMessageDelayed(msg, 0);
                getUiHandler().removeMessages(28);
                getUiHandler().sendEmptyMessageDelayed(28, reloadDelay);
            }
        }
        onRefreshComplete();
        isRequesting = false;
    }

    /**
     * Shows the custom empty view with the error drawable and a retry hint; the message code is
     * not used for the text.
     */
    private void showNetworkError(int what) {
        setCustomViewWithoutEvent(getResources().getDrawable(R.drawable.e6_),
                "无法连接网络，轻触屏幕重试", null, null,
                null, false, false);
    }

    private void requestIfNeeded() {
        if (dataList != null) {
            // The extra page is requested only once the list already has rooms and data is ready.
            // loadMorePending is cleared first so the result does not trigger another request.
            boolean canRequest = !dataList.isEmpty() && loadMoreEnabled;
            if (canRequest && this.loadMorePending) {
                loadMorePending = false;
                this.showLoadingFooter();
                this.loadNextPage();
            }
        }
    }

    @Override
    public void requestVisibleStreams() {
        if (pullListView != null && pullListView.getRefreshableView() != null && rowAdapter != null) {
            // Visible row positions are scaled by the column count to get item indexes; rows 2 to
            // 4 with 2 columns give the range 4 to 8.
            final List<Integer> roomIds = getRoomIdsInRange(pullListView.getRefreshableView().getFirstVisiblePosition() * rowAdapter.getColumnCount(),
                    pullListView.getRefreshableView().getLastVisiblePosition() * rowAdapter.getColumnCount());
            if (roomIds.size() == 0) {
                return;
            }
            // Requested ids are kept so reportAnchorShowCount can count them.
            requestedStreamIds.addAll(roomIds);
            if (PreloadManager.getInstance().getStreamRequester() != null) {
                // Preloaded layouts for these rooms are released before their streams are
                // requested again; errors from the media module go to SimpleErrorAction1.
                PreloadManager.getInstance().getStreamRequester().releaseLayouts(roomIds);
            }
            FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
                @Override
                public void call(IFanxingMediaModule iFanxingMediaModule) {
                    iFanxingMediaModule.getBatchStream(getActivity(), 0, roomIds);
                }
            }, new SimpleErrorAction1());
        }
    }

    /**
     * Expects the fragment to have arguments.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        typeName = bundle.getString("EXTRA_TYPE_NAME", "");
        typeKey = bundle.getString("EXTRA_TYPE_KEY", "");
        typeId = bundle.getInt("EXTRA_TYPE_ID");
        title  = bundle.getString("EXTRA_TITLE");
        ArrayList<ClassifyMore> list = (ArrayList<ClassifyMore>) bundle.getSerializable("EXTRA_SUB_ENTITY_LIST");
        if (!CollectionUtils.isEmpty(list)) {
            subItems = list;
        }

        // Without any entries, a single default entry with id 1010 and key "featureRecommend" is
        // used, so buildLabels always has a first item.
        if (CollectionUtils.isEmpty(subItems)) {
            ClassifyMore recommend = new ClassifyMore();
            recommend.setcId(1010);
            recommend.setcKey("featureRecommend");
            recommend.setcName("推荐");
            subItems = new ArrayList<ClassifyMore>();
            subItems.add(recommend);
        }

        // The saved state is used only when the arguments carry no type name; buildLabels, which
        // runs next, then sets the sub-type fields from the first entry.
        if (TextUtils.isEmpty(typeName) && savedInstanceState != null) {
            typeName = savedInstanceState.getString("EXTRA_TYPE_NAME");
            typeKey = savedInstanceState.getString("EXTRA_TYPE_KEY");
            typeId = savedInstanceState.getInt("EXTRA_TYPE_ID");

            subTypeName = savedInstanceState.getString("EXTRA_SUB_TYPE_NAME");
            subTypeKey = savedInstanceState.getString("EXTRA_SUB_TYPE_KEY");
            subTypeId = savedInstanceState.getInt("EXTRA_SUB_TYPE_ID");
        }

    }


    /**
     * Clicks on label chips built by buildLabels.
     */
    private View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            handleLabelClick(v);
        }

        void handleLabelClick(View view) {
            // Clicks less than 300 ms apart are ignored before anything is reported.
            if (!ClickThrottle.allowClickAfter300ms())
                return;

            // Reports the show count for the sub-type being left, before the fields change.
            reportAnchorShowCount(subTypeId);

            if (view.getTag() == null || !(view.getTag() instanceof ClassifyMore)) {
                return;
            }

            ClassifyMore entity = (ClassifyMore) view.getTag();
            subTypeName = entity.getcName();
            subTypeKey = entity.getcKey();
            subTypeId = entity.getcId();

            // Sub-types with key "voiceLive" or id 1012 do not request an extra page after their
            // first result; every other sub-type does.
            if (subTypeKey.equals("voiceLive")) {
                loadMorePending = false;
            } else if(subTypeId == 1012) {
                loadMorePending = false;
            } else {
                loadMorePending = true;
            }

            // Order matters: selectLabel and requestData read the sub-type fields set above, and
            // resetFeedList clears the old rooms before the new request.
            selectLabel(entity);
            resetFeedList();
            requestData();

            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_feature_lable_item_click", "", String.valueOf(subTypeId), "");
            // List expo for a label switch uses entrance type 2, sent only after the first report
            // from onActivityCreated.
            RoomBiReporter.releaseBiCache();
            if (activityCreated) reportListExpo(2);
            FollowEntranceHelper.setFollowEntranceForFragment(FeatureFragment.this);
        }
    };


    /**
     * Uses the greenrobot EventBus main-thread convention. Unlike requestVisibleStreams, the
     * event's ids are not added to requestedStreamIds, so they are not counted in the show count.
     */
    public void onEventMainThread(final com.zaltatro.fanxing.event.GetBatchStreamEvent event){
        if (event!=null && isAlive() && event.roomIds!=null && event.roomIds.size()!=0){
            if (PreloadManager.getInstance().getStreamRequester() != null) {
                PreloadManager.getInstance().getStreamRequester().releaseLayouts(event.roomIds);
            }
            FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
                @Override
                public void call(IFanxingMediaModule iFanxingMediaModule) {
                    iFanxingMediaModule.getBatchStream(getActivity(), 0, event.roomIds);
                }
            }, new SimpleErrorAction1());
        }
    }

    @Override
    protected MediaRequest createStreamProvider() {
        // Builds the stream request for the sub-type current at call time.
        return dataLoader.createChoiceRequest(subTypeId);
    }

    @Override
    protected int getPageSize() {
        return dataLoader.getPageSize();
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
        // Schedules the exposure report 300 ms after the base delayed load.
        sendDelayedMessage(300);
    }

    /**
     * Does nothing when the handler is gone.
     */
    private void sendDelayedMessage(long delay){
        if(getUiHandler()!=null){
            getUiHandler().sendEmptyMessageDelayed(10200, delay);
        }
    }

    @Override
    public int getSubTypeId() {
        return subTypeId;
    }

    @Override
    public String getTypeId() {
        // Non-positive ids, including the default -1, become an empty string.
        if (typeId > 0) {
            return String.valueOf(typeId);
        }else{
            return "";
        }
    }

    @Override
    public String getSubTypeIdString() {
        if (subTypeId > 0) {
            return String.valueOf(subTypeId);
        }else{
            return "";
        }
    }

    @Override
    public void onPageStateChanged(int state) {
        super.onPageStateChanged(state);
        // Page state 2 is reported as entrance type 1; other states are passed on as they are.
        if(activityCreated)
            reportListExpo(state == 2 ? 1 : state);
    }

    /**
     * Reports only for a positive sub-type and only while this fragment is on top of the stack,
     * then sends message 10200 at once so the exposure report follows.
     */
    private void reportListExpo(int entranceType) {
        if (subTypeId > 0) {
            if (isOnStackTop()) {
                String typeId = String.valueOf(getTypeId());
                String subTypeId =String.valueOf(getSubTypeIdString());
                ListExpoBiExtra extra = new ListExpoBiExtra();
                extra.setListPageEntryType(entranceType);
                extra.setListPageType(this.getSourceTag());
                RoomBiReporter.reportListExpoBySubCid(getActivity(),typeId,subTypeId,extra);
                sendDelayedMessage(0L);
            }

        }
    }

    @Override
    protected String getSourceTag() {
        // The inherited isSpecialSource flag picks one of the two source tags.
        return isSpecialSource ? "kgspld" : "kgkan";
    }

    public String getSubTypeName() {
        return subTypeName;
    }

}
