/*
 * Shows a full-width drop-down panel for picking a location filter: a nearby option, the located
 * city, a grid of hot cities, and a province list whose selection fills a city list, spread over
 * the two children of a ViewSwitcher. Hot cities and provinces are fetched on every show, and each
 * is throttled to one request per five minutes after a non-empty result. Province JSON is parsed
 * on a background executor and posted back to the main looper. Every pick goes through
 * applySelection, which reconciles the highlight across all controls, records the choice in
 * TabStyleHelper, reports it to OnCitySelectListener and dismisses the popup.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.classify.adapter.CityAdapter;
import com.zaltatro.android.app.fanxing.classify.adapter.ProvinceAdapter;
import com.zaltatro.android.app.fanxing.classify.convert.TabStyleHelper;
import com.zaltatro.android.app.fanxing.classify.entity.ChainNode;
import com.zaltatro.android.app.fanxing.classify.entity.City;
import com.zaltatro.android.app.fanxing.classify.entity.Province;
import com.zaltatro.android.app.fanxing.classify.request.ConfigUrlRequest;
import com.zaltatro.android.app.fanxing.entity.HotCityEntity;
import com.zaltatro.android.app.fanxing.api.HotCityLoader;
import com.zaltatro.android.app.fanxing.widget.KanRoundedSkinMainFrameLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.FxLocation;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.ExposureTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SkinAware so skin changes can reach updateSkin; the popup also calls updateSkin
 * itself after showing, after rebuilding hot cities, and when either page-leaving animation ends.
 */
public class CityPickerPopup extends PopupWindow implements SkinAware {

    /**
     * Error code handed to the failure tracker whenever no provinces can be shown.
     */
    private static int loadFailCode = -1;
    private List<HotCityEntity> hotCities;
    /**
     * Holds only the visible hot-city labels, in the same order as hotCities, so index i in one
     * list refers to index i in the other; invisible placeholder labels are never added.
     */
    private List<View> hotCityViews;
    /**
     * Null until the first non-empty parse and then replaced as a whole on each successful load;
     * both adapters' positions index into it.
     */
    private List<Province> provinces;
    private Context context;
    private ViewSwitcher viewSwitcher;
    private TextView titleView;
    private TextView nearbyButton;
    private TextView locateButton;
    private FxLocation.LocationInfo location;
    private Button confirmButton;
    private Animation enterAnim;
    private Animation exitAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private RecyclerView cityRecycler;
    private RecyclerView provinceRecycler;
    private CityAdapter cityAdapter;
    private ProvinceAdapter provinceAdapter;
    private View cityContainer;

    private OnCitySelectListener listener;

    /**
     * The height is trimmed and the initial location is read only on the first showAsDropDown.
     */
    private boolean firstShow = true;
    /**
     * The busy flags stop overlapping requests, and the times are elapsedRealtime values of the
     * last non-empty result, used for the five-minute throttle.
     */
    private boolean loadingCities;
    private boolean loadingHotCities;
    private long lastCityLoadTime;
    private long lastHotCityLoadTime;

    /**
     * Compared by reference in showAsDropDown, so the current category is re-applied only when it
     * is a different object from the one last applied.
     */
    private ChainNode selectedEntry;
    /**
     * -1 means nothing is selected. The province and city indices hold the committed choice, which
     * can differ from the adapters' positions while the user browses provinces without picking a
     * city.
     */
    private int selectedHotCityIndex = -1;
    private int selectedCityIndex = -1;
    private int selectedProvinceIndex = -1;

    private boolean hideNearby;
    private View loadingView;
    private RelativeLayout rootLayout;
    private KanRoundedSkinMainFrameLayout contentFrame;
    private KGLoadFailureCommonView1 loadFailView;

    /**
     * Drives the failure view: onEnter on retry, onError when loading fails with nothing shown,
     * onLeave once provinces arrive.
     */
    private ExposureTracker loadStateHelper;
    private ExposureCallback loadFailViewState;

    public void setListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * All views and listeners are built right away; hideNearby hides the nearby button and removes
     * the locate button's left margin.
     */
    public CityPickerPopup(Activity context, boolean hideNearby) {
        super(context);
        this.context = context;
        this.hideNearby = hideNearby;
        initView(context);
    }

    private void initView(Activity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.uu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts at the full display height; showAsDropDown trims it on the first show so the
        // panel ends at the bottom of the screen.
        setHeight(context.getResources().getDisplayMetrics().heightPixels);
        // Half-transparent black fills the part of the window that the content does not cover;
        // focusable and outside-touchable let the popup close on outside taps.
        setBackgroundDrawable(new ColorDrawable(SkinColorUtils.getAlphaColor(Color.BLACK, 0.5f)));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        rootLayout = (RelativeLayout) contentView;
        enterAnim = AnimationUtils.loadAnimation(context, R.anim.c7);
        exitAnim = AnimationUtils.loadAnimation(context, R.anim.c8);
        slideInAnim = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.fx_slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.fx_slide_left_out);
        // Both animations that take a page out of view reapply the skin when they end, so views
        // that come back into view show current colours.
        slideOutAnim.setAnimationListener(new ShortVideoAnimatorHelper.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                updateSkin();
            }
        });
        exitAnim.setAnimationListener(new ShortVideoAnimatorHelper.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                updateSkin();
            }
        });
        viewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.g1f);
        // With this off, GONE children are left out of measurement, so the switcher sizes itself
        // to the page it displays.
        viewSwitcher.setMeasureAllChildren(false);
        titleView = (TextView) viewSwitcher.findViewById(R.id.g1l);
        // Tapping the title moves the switcher to its next child.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                showCityPage();
            }
        });
        View backButton = contentView.findViewById(R.id.g1u);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                dismiss();
            }
        });
        nearbyButton = (TextView) viewSwitcher.findViewById(R.id.g1i);
        nearbyButton.setVisibility(hideNearby ? View.GONE : View.VISIBLE);
        // Preselects nearby when the stored tab index is 0, the type that a nearby pick reports.
        if (TabStyleHelper.getCurrentTabIndex() == 0) {
            TabStyleHelper.setTabSelected(nearbyButton, true);
        }
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // A tap on an already selected button does nothing; otherwise it reports a node
                // labelled "-1", which syncProvinceSelection treats as clearing both lists.
                if (v.isSelected()) {
                    return;
                }
                TabStyleHelper.setViewSelected(v, true);
                ChainNode entry = new ChainNode("-1", "附近");
                notifySelection(0, entry);
            }
        });
        locateButton = (TextView) viewSwitcher.findViewById(R.id.g1j);
        if (hideNearby) {
            ViewGroup.LayoutParams layoutParams = locateButton.getLayoutParams();
            // The cast requires the locate button's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams newLp = (RelativeLayout.LayoutParams) layoutParams;
            newLp.leftMargin = 0;
            locateButton.setLayoutParams(newLp);
        }
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Without a location, the listener is asked to obtain one; it arrives through
                // setLocation, which only updates the text, so a second tap is needed to select
                // it.
                if (location == null) {
                    if (listener != null) {
                        listener.onRequestLocation();
                    }
                } else {
                    if (!locateButton.isSelected()) {
                        TabStyleHelper.setTabSelected(locateButton, true);
                        // Type 1 node: the city code and name, then the province name in a next
                        // node with an empty label, so syncProvinceSelection finds the province by
                        // name.
                        ChainNode entry = new ChainNode(location.cityCode, location.cityName);
                        entry.setNext(new ChainNode("", location.provinceName));
                        notifySelection(1, entry);
                    }
                }
            }
        });
        confirmButton = (Button) viewSwitcher.findViewById(R.id.g1q);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Returns to the first child and throws away any province that was only browsed.
                // Example: committed province 3 and city 2, user browsed province 7, then the
                // adapter goes back to 3, the city list refills with province 3's cities and city
                // 2 is highlighted. With a committed index of -1 the city list is left as it is.
                showProvincePage();
                if (provinceAdapter.getSelectedPosition() != selectedProvinceIndex) {
                    provinceAdapter.setSelectedPosition(selectedProvinceIndex);
                    provinceAdapter.notifyDataSetChanged();
                    int position = provinceAdapter.getSelectedPosition();
                    if (-1 != position) {
                        cityAdapter.setCities(provinces.get(position).getCityList(), position);
                        cityAdapter.setSelectedPosition(selectedCityIndex);
                    }
                }
            }
        });
        cityContainer = viewSwitcher.findViewById(R.id.g1r);
        provinceRecycler = (RecyclerView) viewSwitcher.findViewById(R.id.g1s);
        provinceRecycler.setLayoutManager(new LinearLayoutManager(context));
        provinceAdapter = new ProvinceAdapter(context);
        provinceRecycler.setAdapter(provinceAdapter);
        cityRecycler = (RecyclerView) viewSwitcher.findViewById(R.id.g1t);
        cityRecycler.setLayoutManager(new LinearLayoutManager(context));
        cityAdapter = new CityAdapter(context);
        cityRecycler.setAdapter(cityAdapter);
        // Fires while browsing and commits nothing: it refills the city list, and highlights the
        // committed city only when the browsed province is the committed one.
        provinceAdapter.setOnProvinceSelectedListener(new ProvinceAdapter.OnProvinceSelectedListener() {
            @Override
            public void onProvinceSelected(Province province, int position, boolean isSelected) {
                if (province == null || !isSelected) {
                    return;
                }
                ArrayList<City> cities = province.getCityList();
                cityAdapter.setCities(cities, provinceAdapter.getSelectedPosition());
                if (provinceAdapter.getSelectedPosition() == selectedProvinceIndex) {
                    cityAdapter.setSelectedPosition(selectedCityIndex);
                }
            }
        });
        cityAdapter.setCitySelectListener(new CityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(City city, int position, int provincePos, boolean sameClick) {
                // Any valid city tap returns to the first child, but a choice is committed only
                // when the adapter reports sameClick.
                if (city == null || provincePos == -1) {
                    return;
                }
                showProvincePage();
                if (!sameClick) {
                    return;
                }
                selectedProvinceIndex = provincePos;
                selectedCityIndex = position;
                Province province = provinces.get(selectedProvinceIndex);
                ChainNode entry;
                int type;
                // A gaodeCode of "0" marks the entry that parseProvinces inserts at index 0. It
                // commits the whole province as type 4 using its area id and name. Any other city
                // becomes type 3, with the province chained as its next node.
                if (city.gaodeCode.equals("0")) {
                    entry = new ChainNode(String.valueOf(province.getAreaId()), province.getAreaName());
                    type = 4;
                } else {
                    entry = new ChainNode(city.gaodeCode, city.cityName);
                    entry.setNext(new ChainNode(String.valueOf(province.getAreaId()), province.getAreaName()));
                    type = 3;
                }
                notifySelection(type, entry);
                // Runs after notifySelection has already dismissed the popup, so the province list
                // shows the committed province on the next show.
                if (provinceAdapter.getSelectedPosition() != provincePos) {
                    provinceAdapter.setSelectedPosition(provincePos);
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
        loadingView = viewSwitcher.findViewById(R.id.g1p);
        loadingView.setTag(805306114, 741528927);
        loadFailView = (KGLoadFailureCommonView1) viewSwitcher.findViewById(com.zaltatro.common.R.id.fx_load_fail_view);
        loadFailViewState = new ExposureCallback(loadFailView);
        loadStateHelper = new ExposureTracker(loadFailViewState);
        if (loadFailView != null) {
            // Retry shows the loading view and moves the tracker to its entered state. loadCities
            // still applies its own busy and throttle checks.
            loadFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    loadStateHelper.onEnter();
                    loadCities();
                }
            });
        }
        contentFrame = (KanRoundedSkinMainFrameLayout) contentView.findViewById(R.id.g1e);
        // Only the two bottom corners are rounded, each by 15dp.
        contentFrame.setCornerRadii(0, 0, DisplayUtils.dp2px(15.0f), DisplayUtils.dp2px(15.0f));
        contentFrame.setUseScreenLocation(true);
    }

    @Override
    public void updateSkin() {
        // Default and white skins get a fixed light background with the skin background turned
        // off; every other skin uses the skin background.
        if (contentFrame != null) {
            if (SkinUtils.isDefaultSkin() || SkinUtils.isWhiteSkin()) {
                contentFrame.disableSkinBackground();
                contentFrame.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                contentFrame.enableSkinBackground();
                contentFrame.refreshSkin();
            }
        }
        applyButtonSkin();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On the first show, the height becomes the space below the anchor. Example: display
        // height 2340, anchor top 200 in the window, anchor height 120, yoff 0, so the height is
        // 2340 - 200 - 120 - 0 = 2020.
        if (firstShow) {
            firstShow = false;
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            setHeight(getHeight() - loc[1] - anchor.getHeight() - yoff);
            // The location is read only with permission; otherwise the locate button keeps its
            // prompt text.
            if (LocationUtils.hasLocationPermission(context)) {
                location = LocationHelper.getLocation();
            }
            updateLocateText();
        }
        super.showAsDropDown(anchor, xoff, yoff);
        // Both loads run on every show and return early inside while busy or within five minutes
        // of the last good result.
        loadHotCities();
        loadCities();
        // Animations are cleared first so reopening jumps to the first child without a slide.
        viewSwitcher.setInAnimation(null);
        viewSwitcher.setOutAnimation(null);
        viewSwitcher.setDisplayedChild(0);
        // Mirrors a category chosen elsewhere; skipNotify is true, so only the highlights and
        // lists change, with no callback and no dismiss.
        ChainNode node = TabStyleHelper.getCurrentCategory();
        if (node != null && node != selectedEntry) {
            applySelection(TabStyleHelper.getCurrentTabIndex(), node, true);
        }
        // Posted so the skin is applied after the popup has been laid out.
        contentFrame.post(new Runnable() {
            @Override
            public void run() {
                updateSkin();
            }
        });
    }

    /**
     * Slides to the next child, then scrolls the city list to the adapter's selected city and the
     * province list to the committed province; an index of -1 skips the scroll.
     */
    private void showCityPage() {
        viewSwitcher.setInAnimation(enterAnim);
        viewSwitcher.setOutAnimation(slideOutAnim);
        viewSwitcher.showNext();
        if (null != cityAdapter) {
            int position = cityAdapter.getSelectedPosition();
            if (-1 != position) {
                cityRecycler.scrollToPosition(position);
            }
        }
        if (-1 != selectedProvinceIndex) {
            provinceRecycler.scrollToPosition(selectedProvinceIndex);
        }
    }

    /**
     * Goes back to the first child; exitAnim's end listener reapplies the skin.
     */
    private void showProvincePage() {
        viewSwitcher.setInAnimation(slideInAnim);
        viewSwitcher.setOutAnimation(exitAnim);
        viewSwitcher.showPrevious();
    }

    /**
     * A null location is ignored, so a known location is never cleared; only the button text and
     * highlight are updated, and no selection is reported.
     */
    public void setLocation(FxLocation.LocationInfo location) {
        if (location == null) {
            return;
        }
        this.location = location;
        updateLocateText();
    }

    /**
     * Night skin uses fixed grey text and stroke; other skins use the headline text colour and the
     * widget colour. The 1dp stroke is set only when the background is a GradientDrawable. The
     * title's right compound drawable (index 2 in left, top, right, bottom order) is then tinted
     * with the secondary text colour.
     */
    private void applyButtonSkin() {
        Drawable background;
        int widgetColor;
        if (confirmButton != null) {
            background = confirmButton.getBackground();
            int layoutSize = DisplayUtils.dip2px(KGApplication.getContext(), 1.0f);
            if (SkinUtils.isNightSkin()) {
                confirmButton.setTextColor(Color.parseColor("#a2a2a6"));
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setStroke(layoutSize, Color.parseColor("#66666A"));
                }
            } else {
                confirmButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                if (background instanceof GradientDrawable) {
                    widgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
                    ((GradientDrawable) background).setStroke(layoutSize, widgetColor);
                }
            }
        }
        Drawable[] drawArray;
        drawArray = titleView.getCompoundDrawables();
        if (drawArray[2] != null) {
            widgetColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            drawArray[2].setColorFilter(SkinManager2.getColorFilter(widgetColor));
        }
    }

    /**
     * Shows the located city's name and lights the button when its code equals the current
     * category id; without a location it shows the prompt text.
     */
    private void updateLocateText() {
        if (locateButton == null) {
            return;
        }
        if (location != null) {
            locateButton.setText(location.cityName);
            if (TextUtils.equals(location.cityCode, TabStyleHelper.getCurrentCategoryId())) {
                TabStyleHelper.setTabSelected(locateButton, true);
            }
        } else {
            locateButton.setText("点击定位");
        }
    }

    private void loadHotCities() {
        if (loadingHotCities) {
            return;
        }
        // Throttle: 5 * 60 * 1000 = 300000 ms since the last non-empty result.
        if ((SystemClock.elapsedRealtime() - lastHotCityLoadTime) < 5 * 60 * 1000) {
            return;
        }
        loadingHotCities = true;
        HotCityLoader.loadHotCities(new HotCityLoader.HotCityCallback() {
            @Override
            public void onHotCitiesLoaded(List<HotCityEntity> list) {
                // The busy flag is cleared on every result, but an empty or null list leaves the
                // timestamp alone, so the next show tries again.
                loadingHotCities = false;
                if (list == null || list.isEmpty()) {
                    return;
                }
                lastHotCityLoadTime = SystemClock.elapsedRealtime();
                hotCities = list;
                showHotCities();
            }
        });
    }

    private void loadCities() {
        if (loadingCities) {
            return;
        }
        // Same 300000 ms throttle as the hot cities, measured from the last non-empty parse.
        if ((SystemClock.elapsedRealtime() - lastCityLoadTime) < 5 * 60 * 1000) {
            return;
        }
        loadingCities = true;
        ConfigUrlRequest configUrlRequest = new ConfigUrlRequest(context);
        loadStateHelper.onActivityResume(741528927, false, null);
        configUrlRequest.requestConfig(new DataCallback(String.class) {
            @Override
            public void success(Object obj, long requestTimeMillis) {
                handleSuccess((String) obj, requestTimeMillis);
            }

            @Override
            public void fail(int requestId, String requestMsg, ErrorType errorType) {
                // The error view appears only if no provinces are shown yet; after an earlier
                // success a failed refresh keeps the old lists.
                loadingCities = false;
                if (provinces == null || provinces.isEmpty()) {
                    loadStateHelper.onError(loadFailCode, null);
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }

            public void handleSuccess(final String json, long requestTimeMillis) {
                // Parsing runs on the background executor, and the result is posted back to the
                // main looper, where the busy flag is cleared and the views are touched.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Province> results = parseProvinces(json);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingCities = false;
                                // Only a non-empty result restarts the throttle; an empty one
                                // reaches showProvinces, which shows the error state, and the next
                                // call retries.
                                if (!results.isEmpty()) {
                                    lastCityLoadTime = SystemClock.elapsedRealtime();
                                }
                                showProvinces(results);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns provinces ready for the adapters, each of which (with the exceptions below) has an
     * extra first city that stands for the whole province.
     */
    private List<Province> parseProvinces(String json) {
        List<Province> results = new ArrayList<>();
        try {
            List<Province> provinces = JsonUtils.getGson().fromJson(json,
                    new TypeToken<List<Province>>() {}.getType());
            for (Province province : provinces) {
                if (province == null) {
                    continue;
                }
                String provinceName = province.getAreaName();
                // Provinces whose names contain any of these six names skip the extra entry but
                // stay in the result with their city lists unchanged, as do provinces with a null
                // city list.
                if (provinceName.contains("北京") || provinceName.contains("天津") || provinceName.contains("上海") || provinceName.contains("重庆") || provinceName.contains("澳门") || provinceName.contains("香港")) {
                    continue;
                }
                List<City> cities = province.getCityList();
                if (cities == null) {
                    continue;
                }
                // The added entry uses code and gaodeCode "0", which the city click handler reads
                // as a whole-province pick. Real cities shift down by one: cities A and B become
                // the entry at index 0, then A at 1 and B at 2.
                City all = new City();
                all.cityCode = "0";
                all.cityName = "全部";
                all.gaodeCode = "0";
                all.areaId = String.valueOf(province.getAreaId());
                all.areaName = province.getAreaName();
                cities.add(0, all);
            }
            // Any exception before this line, such as bad JSON or a null name, leaves the list
            // empty, and showProvinces treats that as a failure.
            results.addAll(provinces);
        } catch (Exception e) {
        }
        return results;
    }

    private void showProvinces(List<Province> results) {
        // The loading view is hidden on both paths; an empty result only shows the error state and
        // keeps the current lists.
        loadingView.setVisibility(View.INVISIBLE);
        if (results == null || results.isEmpty()) {
            loadStateHelper.onError(loadFailCode, null);
            return;
        }
        loadStateHelper.onLeave();
        cityContainer.setVisibility(View.VISIBLE);
        provinces = results;
        provinceAdapter.setProvinces(provinces);
        // Once the lists are filled, the current category is mapped onto them so the committed
        // province and city are highlighted.
        ChainNode current = TabStyleHelper.getCurrentCategory();
        if (current != null) {
            syncProvinceSelection(current);
        }
    }

    /**
     * Rebuilds both hot-city rows from scratch each time hotCities changes, highlighting the city
     * whose code equals the current category's label.
     */
    private void showHotCities() {
        if (hotCities == null || hotCities.isEmpty()) {
            return;
        }
        hotCityViews = new ArrayList<>();
        final int hotCitySize = hotCities.size();
        final ChainNode current = TabStyleHelper.getCurrentCategory();
        LinearLayout layout0 = (LinearLayout) viewSwitcher.findViewById(R.id.g1m);
        LinearLayout layout1 = (LinearLayout) viewSwitcher.findViewById(R.id.g1n);
        if (layout0.getChildCount() != 0) {
            layout0.removeAllViews();
        }
        if (layout1.getChildCount() != 0) {
            layout1.removeAllViews();
        }
        // With fewer than four cities there is one row of up to three, with a 63dp right margin
        // after the first two only. Example: 3 cities put margins after index 0 and 1.
        if (hotCitySize < 4) {
            int layout0Size = 3;
            LinearLayout.LayoutParams layoutParams0 = null;
            for (int i = 0; i < hotCitySize; i++) {
                HotCityEntity entity = hotCities.get(i);
                layoutParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView child0 = createHotCityView(entity.cityName, i);
                if (current != null && current.getLabel().equals(entity.gaodeCode)) {
                    TabStyleHelper.setTabSelected(child0, true);
                }
                hotCityViews.add(child0);
                if (i < (layout0Size - 1)) {
                    layoutParams0.rightMargin = DisplayUtil.dip2px(context, 63.0f);
                }
                layout0.addView(child0, layoutParams0);
            }
            layout0.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
            return;
        }
        // With four or more, the first row holds exactly four labels, with three weight-1 spacers
        // between them to spread the labels evenly.
        int layout0Size = 4;
        LinearLayout.LayoutParams layoutParams0 = null;
        for (int i = 0; i < layout0Size; i++) {
            HotCityEntity entity = hotCities.get(i);
            layoutParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView child0 = createHotCityView(entity.cityName, i);
            if (current != null && current.getLabel().equals(entity.gaodeCode)) {
                TabStyleHelper.setTabSelected(child0, true);
            }
            hotCityViews.add(child0);
            layout0.addView(child0, layoutParams0);
            if (i < (layout0Size - 1)) {
                View view = new View(context);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1);
                viewParams.weight = 1.0f;
                layout0.addView(view, viewParams);
            }
        }
        layout0.setVisibility(View.VISIBLE);
        int layout1Size = 4;
        // Exactly four cities fill the first row, so the second row is hidden.
        if (hotCitySize <= layout0Size) {
            layout1.setVisibility(View.GONE);
            return;
        }
        // The second row always has four slots, indices 4 to 7, and cities past the eighth are not
        // shown. Example: 6 cities put real labels at 4 and 5 and placeholders at 6 and 7.
        int childSize = layout0Size + layout1Size;
        LinearLayout.LayoutParams child0Params = null;
        for (int i = layout0Size; i < childSize; i++) {
            HotCityEntity entity = null;
            if (i < hotCitySize) {
                entity = hotCities.get(i);
            }
            child0Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            String cityName = entity != null ? entity.cityName : null;
            if (cityName == null) {
                // placeholder text as long as the city above it; the view is hidden below
                HotCityEntity _entity = hotCities.get(i - layout0Size);
                StringBuilder builder = new StringBuilder();
                int nameLength = _entity.cityName.length();
                for (int j = 0; j < nameLength; j++) {
                    builder.append('市');
                }
                cityName = builder.toString();
            }
            TextView child = createHotCityView(cityName, i);
            if (current != null && (entity != null) && current.getLabel().equals(entity.gaodeCode)) {
                TabStyleHelper.setTabSelected(child, true);
            }
            // Placeholders are INVISIBLE rather than GONE so they still take up space and keep the
            // columns aligned; they stay out of hotCityViews.
            if (i >= hotCitySize) {
                child.setVisibility(View.INVISIBLE);
            } else {
                hotCityViews.add(child);
            }
            layout1.addView(child, child0Params);
            if (i < (childSize - 1)) {
                View view = new View(context);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1);
                viewParams.weight = 1.0f;
                layout1.addView(view, viewParams);
            }
        }
        layout1.setVisibility(View.VISIBLE);
        // Posted so the new labels get skin colours after layout.
        viewSwitcher.post(new Runnable() {
            @Override
            public void run() {
                updateSkin();
            }
        });
    }

    /**
     * The tag holds the index into hotCities. A tap on an already selected label does nothing;
     * otherwise the label is marked and the index is reported.
     */
    private TextView createHotCityView(String cityName, int index) {
        TextView cityLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.uh, null);
        cityLabel.setText(cityName);
        cityLabel.setTag(index);
        cityLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (v.isSelected()) {
                    return;
                }
                TabStyleHelper.setViewSelected(v, true);
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    onHotCitySelected(position);
                }
            }
        });
        return cityLabel;
    }

    private void onHotCitySelected(int index) {
        if (hotCities == null || hotCities.isEmpty()) {
            return;
        }
        // Rejects indices outside the current list, for example when hotCities has been replaced
        // since the label was built.
        if (index < 0 || index >= hotCities.size()) {
            return;
        }
        HotCityEntity entity = hotCities.get(index);
        selectedHotCityIndex = index;
        ChainNode entry = new ChainNode(entity.gaodeCode, entity.cityName);
        // The next node carries the area id with an empty name, so syncProvinceSelection matches
        // the province by id only, because an empty string contains no non-empty area name.
        entry.setNext(new ChainNode(String.valueOf(entity.areaId), ""));
        notifySelection(2, entry);
    }

    private void notifySelection(int type, ChainNode node) {
        applySelection(type, node, false);
    }

    /**
     * Types are 0 nearby, 1 located city, 2 hot city, 3 city from the list, and 4 whole province.
     * Each branch clears the controls that no longer apply and lights the ones that match the
     * node's label.
     */
    private void applySelection(int type, ChainNode node, boolean skipNotify) {
        if (node == null) {
            return;
        }
        selectedEntry = node;
        View view0;
        // Nearby clears the locate button and the remembered hot city, and the "-1" label clears
        // both lists.
        if (type == 0) {
            TabStyleHelper.setTabSelected(locateButton, false);
            if (-1 != selectedHotCityIndex && hotCityViews != null && selectedHotCityIndex < hotCityViews.size()) {
                view0 = hotCityViews.get(selectedHotCityIndex);
                if (view0.isSelected()) {
                    TabStyleHelper.setViewSelected(view0, false);
                }
            }
            syncProvinceSelection(node);
        } else if (type == 1) {
            // The located city lights the hot city whose code matches and clears the rest,
            // remembering the matching index.
            TabStyleHelper.setTabSelected(nearbyButton, false);
            if (hotCities != null && hotCityViews != null) {
                for (int i = 0; i < hotCityViews.size(); i++) {
                    HotCityEntity entity = hotCities.get(i);
                    View cityView = hotCityViews.get(i);
                    if (entity.gaodeCode.equals(node.getLabel())) {
                        if (!cityView.isSelected()) {
                            TabStyleHelper.setViewSelected(cityView, true);
                        }
                        selectedHotCityIndex = i;
                    } else if (cityView.isSelected()) {
                        TabStyleHelper.setViewSelected(cityView, false);
                    }
                }
            }
            syncProvinceSelection(node);
        } else if (type == 2 || type == 3) {
            // The locate button stays lit only when the node's code equals the located city's
            // code.
            if (nearbyButton.isSelected()) {
                TabStyleHelper.setTabSelected(nearbyButton, false);
            }
            if (location != null) {
                if (TextUtils.equals(node.getLabel(), location.cityCode)) {
                    if (!locateButton.isSelected()) {
                        TabStyleHelper.setTabSelected(locateButton, true);
                    }
                }
                if (!TextUtils.equals(node.getLabel(), location.cityCode)) {
                    if (locateButton.isSelected()) {
                        TabStyleHelper.setTabSelected(locateButton, false);
                    }
                }
            }
            if (hotCities != null && hotCityViews != null) {
                for (int i = 0; i < hotCityViews.size(); i++) {
                    HotCityEntity entity = hotCities.get(i);
                    View cityView = hotCityViews.get(i);
                    if (entity.gaodeCode.equals(node.getLabel())) {
                        if (!cityView.isSelected()) {
                            TabStyleHelper.setViewSelected(cityView, true);
                        }
                        selectedHotCityIndex = i;
                    } else if (cityView.isSelected()) {
                        TabStyleHelper.setViewSelected(cityView, false);
                    }
                }
            }
            // Only hot-city picks resync the lists; type 3 comes from the lists, which already
            // hold their positions.
            if (type == 2) {
                syncProvinceSelection(node);
            }
        } else if (type == 4) {
            // A whole-province pick clears nearby, locate and every hot city.
            if (nearbyButton.isSelected()) {
                TabStyleHelper.setTabSelected(nearbyButton, false);
            }
            if (locateButton.isSelected()) {
                TabStyleHelper.setTabSelected(locateButton, false);
            }
            if (hotCities != null && hotCityViews != null) {
                for (int i = 0; i < hotCityViews.size(); i++) {
                    View cityView = hotCityViews.get(i);
                    if (cityView.isSelected()) {
                        TabStyleHelper.setViewSelected(cityView, false);
                    }
                }
            }
        }
        // When mirroring state, it returns before anything is saved, reported or dismissed.
        if (skipNotify) {
            return;
        }
        // Saves the choice in TabStyleHelper, passes the node's value and label to the listener,
        // and closes the popup.
        TabStyleHelper.setCurrentTab(type, node);
        if (listener != null) {
            listener.onCitySelected(type, node.getValue(), node.getLabel());
        }
        dismiss();
    }

    private void syncProvinceSelection(ChainNode node) {
        // Does nothing before provinces have loaded, so showProvinces calls it again once they
        // arrive.
        if (provinces == null) {
            return;
        }
        if (node.getLabel().equals("-1")) {
            selectedCityIndex = -1;
            selectedProvinceIndex = -1;
            provinceAdapter.setSelectedPosition(selectedProvinceIndex);
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.setSelectedPosition(selectedCityIndex);
            cityAdapter.notifyDataSetChanged();
            return;
        }
        int provinceIndex = -1;
        int cityIndex = -1;
        // Takes the first province whose area id equals the next node's label, or whose name is
        // contained in or equal to the next node's value. It then finds the city whose gaodeCode
        // equals the node's label and stops. A node without a next node matches nothing.
        for (int i = 0, provinceSize = provinces.size(); i < provinceSize; i++) {
            Province province = provinces.get(i);
            ChainNode nextNode = node.getNext();
            if (nextNode != null) {
                if (TextUtils.equals(String.valueOf(province.getAreaId()), nextNode.getLabel())) {
                    provinceIndex = i;
                }
                if (nextNode.getValue().contains(province.getAreaName()) || province.getAreaName().equals(nextNode.getValue())) {
                    provinceIndex = i;
                }
                if (provinceIndex == -1) {
                    continue;
                }
                List<City> cities = province.getCityList();
                for (int j = 0, citySize0 = cities.size(); j < citySize0; j++) {
                    City city = cities.get(j);
                    if (city.gaodeCode.equals(node.getLabel())) {
                        cityIndex = j;
                        break;
                    }
                }
                break;
            }
        }
        // cityIndex stays -1 when no city code matches, as for a whole-province pick, so that
        // province is shown with no city highlighted.
        if (provinceIndex > -1) {
            provinceAdapter.setSelectedPosition(provinceIndex);
            provinceAdapter.notifyDataSetChanged();
            provinceRecycler.scrollToPosition(provinceIndex);
            selectedProvinceIndex = provinceIndex;
            cityAdapter.setCities(provinces.get(provinceIndex).getCityList(), provinceIndex);
            cityAdapter.setSelectedPosition(cityIndex);
            cityAdapter.notifyDataSetChanged();
            selectedCityIndex = cityIndex;
        }
    }

    /**
     * The page's location before a show. The location mode and gender filter are read from
     * TabStyleHelper, which the page copies them from.
     */
    public void setData(FxLocation.LocationInfo location, int locationMode, int sortType) {
        setLocation(location);
    }

    /**
     * Shows or hides the tracked failure view; it is a no-op before initView has built the
     * tracker.
     */
    public void setLoading(boolean loading) {
        if (loadStateHelper != null) {
            loadStateHelper.setVisible(loading);
        }
    }

    /**
     * onRequestLocation fires when locate is tapped with no location. onCitySelected gets the type
     * from applySelection, with the node's value as the name and its label as the code.
     */
    public interface OnCitySelectListener {
        void onRequestLocation();

        void onCitySelected(int type, String cityName, String gaodeCode);
    }
}
