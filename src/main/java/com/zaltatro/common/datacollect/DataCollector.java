package com.zaltatro.common.datacollect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.common.datacollect.vo.DataCollectEvent;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.net.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects what the user does on the screens: clicks, long clicks, list item clicks, touches,
 * switches, and the pages and dialogs shown. Each action becomes one record on the data collect
 * queue, which posts it to the statistics address. The screens call it under many names; the
 * collectors that the getters hand out are this one instance.
 */
public class DataCollector {
    /** Record type of user actions on the data collect queue. */
    public static final String TYPE_ACTION = "4";

    private static final DataCollector INSTANCE = new DataCollector();

    private volatile boolean enabled = true;

    public static DataCollector getInstance() {
        return INSTANCE;
    }

    public static DataCollector a() {
        return INSTANCE;
    }

    public static DataCollector get() {
        return INSTANCE;
    }

    public static DataCollector getClickCollector() {
        return INSTANCE;
    }

    public static DataCollector clickCollector() {
        return INSTANCE;
    }

    public static DataCollector clicks() {
        return INSTANCE;
    }

    public static DataCollector getClickTracker() {
        return INSTANCE;
    }

    public static DataCollector getClickLogger() {
        return INSTANCE;
    }

    public static DataCollector clickInstance() {
        return INSTANCE;
    }

    public static DataCollector getCheckCollector() {
        return INSTANCE;
    }

    public static DataCollector getCheckTracker() {
        return INSTANCE;
    }

    public static DataCollector getCheckedChangeCollector() {
        return INSTANCE;
    }

    public static DataCollector getCheckedCollector() {
        return INSTANCE;
    }

    public static DataCollector getCheckInstance() {
        return INSTANCE;
    }

    public static DataCollector getCheckLogger() {
        return INSTANCE;
    }

    public static DataCollector checkCollector() {
        return INSTANCE;
    }

    public static DataCollector checks() {
        return INSTANCE;
    }

    public static DataCollector getPageTracker() {
        return INSTANCE;
    }

    public static DataCollector getPageCollector() {
        return INSTANCE;
    }

    public static DataCollector pageInstance() {
        return INSTANCE;
    }

    public static DataCollector getEventTracker() {
        return INSTANCE;
    }

    public static DataCollector getEventCollector() {
        return INSTANCE;
    }

    public static DataCollector getExposureTracker() {
        return INSTANCE;
    }

    public static DataCollector getExposureCollector() {
        return INSTANCE;
    }

    public static DataCollector getExposeCollector() {
        return INSTANCE;
    }

    public static DataCollector getSearchTracker() {
        return INSTANCE;
    }

    public static DataCollector getSearchCollector() {
        return INSTANCE;
    }

    public static DataCollector getListTracker() {
        return INSTANCE;
    }

    public static DataCollector getViewCollector() {
        return INSTANCE;
    }

    public static DataCollector getViewBinder() {
        return INSTANCE;
    }

    public static DataCollector getViewTagger() {
        return INSTANCE;
    }

    public static DataCollector getForeInstance() {
        return INSTANCE;
    }

    public static DataCollector getSupportInstance() {
        return INSTANCE;
    }

    public static DataCollector getRecorder() {
        return INSTANCE;
    }

    public static DataCollector getStatistics() {
        return INSTANCE;
    }

    public static DataCollector getTracker() {
        return INSTANCE;
    }

    /** Starts the upload loop of the queue. */
    public static void init() {
        FlowZoneUtils.getInstance().init();
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void start() {
        init();
    }

    /** Sends what is queued now. */
    public void upload() {
        FlowZoneUtils.getInstance().upload();
    }

    public void flush() {
        upload();
    }

    // ---- the records

    /** Records a click on the view: its id name, class, text and the screen it is on. */
    public void trackClick(View v) {
        recordView("click", v, null);
    }

    public void trackLongClick(View v) {
        recordView("long_click", v, null);
    }

    /** Records a click on the item at position of a list. */
    public void trackItemClick(Object parent, View view, int position, long id) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("position", String.valueOf(position));
        extra.put("item_id", String.valueOf(id));
        if (parent instanceof View) {
            extra.put("list", idName((View) parent));
        }
        recordView("item_click", view, extra);
    }

    public void trackItemClick(View view, int position) {
        trackItemClick(null, view, position, -1);
    }

    /** Records the touch when the finger is lifted. */
    public void trackTouch(View v, MotionEvent event) {
        if (event == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("x", String.valueOf((int) event.getX()));
        extra.put("y", String.valueOf((int) event.getY()));
        recordView("touch", v, extra);
    }

    public void trackChecked(CompoundButton button, boolean checked) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("checked", String.valueOf(checked));
        recordView("check", button, extra);
    }

    public void trackRadioChecked(RadioGroup group, int checkedId) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("checked", entryName(group, checkedId));
        recordView("check", group, extra);
    }

    /** Records that the items with these ids were shown in the view. */
    public void trackExposure(View v, java.util.List<?> ids) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("ids", android.text.TextUtils.join(",", ids == null ? java.util.Collections.emptyList() : ids));
        recordView("expose", v, extra);
    }

    /** Records that the list showed its items from firstVisibleIndex to lastVisibleIndex, of totalItemCount. */
    public void trackExposure(View list, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("first", String.valueOf(firstVisibleIndex));
        extra.put("last", String.valueOf(lastVisibleIndex));
        extra.put("total", String.valueOf(totalItemCount));
        recordView("expose", list, extra);
    }

    public void logClick(View v) {
        trackClick(v);
    }

    public void logItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void logCheck(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    public void trackCheckedChanged(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    public void onCheckChange(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    public void bindExposeIds(View v, java.util.List<?> ids) {
        trackExposure(v, ids);
    }

    /** Records that the view shows the page of the user with this id. */
    public void bindUserId(View v, long userId) {
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("user_id", String.valueOf(userId));
        recordView("bind_user", v, extra);
    }

    private volatile boolean menuShowing;

    /** Whether a menu covers the page; clicks then belong to the menu. */
    public void setMenuShowing(boolean showing) {
        menuShowing = showing;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Records that a menu was opened over the page; later clicks belong to it. */
    public void trackMenuShown(Object menu) {
        setMenuShowing(true);
        recordObject("menu_show", menu);
    }

    /** Records that the fragment of the given class started. */
    public void trackFragmentStart(String fragmentClass) {
        recordName("page_start", fragmentClass);
    }

    public void trackFragmentResume(String fragmentClass) {
        recordName("page", fragmentClass);
    }

    private void recordName(String action, String page) {
        if (enabled && page != null) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("action", action);
            fields.put("page", page);
            send(null, fields);
        }
    }

    /** Records an account that was entered or made (its name), how (classify) and whether it succeeded. */
    public void collectAccount(String accountName, Object classify, boolean success) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "account");
        fields.put("account", accountName == null ? "" : accountName);
        fields.put("classify", String.valueOf(classify));
        fields.put("success", String.valueOf(success));
        if (enabled) {
            send(null, fields);
        }
    }

    /** Records a login of the user: how the account was entered and whether it was automatic. */
    public void report(int userId, Object classify, boolean auto) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "login");
        fields.put("userid", String.valueOf(userId));
        fields.put("classify", String.valueOf(classify));
        fields.put("auto", String.valueOf(auto));
        if (enabled) {
            send(null, fields);
        }
    }

    /** Data was added somewhere else: sends the queue now. */
    public void onDataAdded() {
        upload();
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        trackRadioChecked(group, checkedId);
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    /** Records that a page (activity, fragment, pager page) was shown. */
    public void trackPage(Object page) {
        recordObject("page", page);
    }

    /** Records a web page that finished loading: its address, how long it took, whether it failed. */
    public void trackWebPage(String url, long durationMillis, boolean failed) {
        if (!enabled || url == null) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "web_page");
        fields.put("url", url);
        fields.put("duration", String.valueOf(durationMillis));
        fields.put("failed", failed ? "1" : "0");
        send(null, fields);
    }

    /** Records a web page's call into the app by its action code. */
    public void trackJsCall(int actionCode) {
        if (!enabled) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "js_call");
        fields.put("code", String.valueOf(actionCode));
        send(null, fields);
    }

    public void trackDialogShow(Object dialog) {
        recordObject("dialog_show", dialog);
    }

    public void trackDismiss(Object dialog) {
        recordObject("dialog_dismiss", dialog);
    }

    /**
     * Records a view as a click, a music action as itself, a kind of event (an enum constant such
     * as DataEvent.EventType.AppStart) by its name, anything else as a page shown.
     */
    public void collect(Object o) {
        if (o instanceof DataCollectEvent) {
            if (enabled) {
                send(null, new LinkedHashMap<>(((DataCollectEvent) o).getFields()));
            }
        } else if (o instanceof Enum) {
            if (enabled) {
                Map<String, String> fields = new LinkedHashMap<>();
                fields.put("action", "event");
                fields.put("event", ((Enum<?>) o).name());
                send(null, fields);
            }
        } else if (o instanceof View) {
            trackClick((View) o);
        } else {
            trackPage(o);
        }
    }

    public void collect(View v) {
        trackClick(v);
    }

    public void addEntry(Object entry) {
        collect(entry);
    }

    public void collect(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    public void collect(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    // ---- the names the screens call them by

    public void collectClick(View v) {
        trackClick(v);
    }

    public void onViewClick(View v) {
        trackClick(v);
    }

    public void onClick(View v) {
        trackClick(v);
    }

    public void recordClick(View v) {
        trackClick(v);
    }

    public void reportClick(View v) {
        trackClick(v);
    }

    public void trackViewClick(View v) {
        trackClick(v);
    }

    public void onViewClicked(View v) {
        trackClick(v);
    }

    public void collectClickEvent(View v) {
        trackClick(v);
    }

    public void onClickEvent(View v) {
        trackClick(v);
    }

    public void onEvent(View v) {
        trackClick(v);
    }

    public void trace(View v) {
        trackClick(v);
    }

    public void report(View v) {
        trackClick(v);
    }

    public void collectView(View v) {
        trackClick(v);
    }

    public void a(View v) {
        trackClick(v);
    }

    public void a(Object o) {
        collect(o);
    }

    public void a(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void track(Object o) {
        collect(o);
    }

    public void track(View v) {
        trackClick(v);
    }

    public void trackView(Object o) {
        collect(o);
    }

    /** Records a search on a result page of the type, and whether its results came. */
    public void recordSearchType(SearchTypeEnum type, boolean success) {
        if (!enabled || type == null) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", "search");
        fields.put("search_type", type.name());
        fields.put("success", success ? "1" : "0");
        send(null, fields);
    }

    public void record(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void collect(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void setSearchType(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void collectSearchType(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void trackSearch(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void markSearch(SearchTypeEnum type, boolean success) {
        recordSearchType(type, success);
    }

    public void trackView(View v) {
        trackClick(v);
    }

    public void record(Object o) {
        collect(o);
    }

    public void postEvent(Object event) {
        collect(event);
    }

    public void record(View v) {
        trackClick(v);
    }

    public void record(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void trackLongClick(Object o) {
        if (o instanceof View) {
            trackLongClick((View) o);
        }
    }

    public void onLongClick(View v) {
        trackLongClick(v);
    }

    public void onViewLongClick(View v) {
        trackLongClick(v);
    }

    public void recordLongClick(View v) {
        trackLongClick(v);
    }

    public void onItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void onItemClick(View view, int position) {
        trackItemClick(view, position);
    }

    public void collectItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void recordItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void reportItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void trackRecyclerItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void onListItemClick(Object parent, View view, int position, long id) {
        trackItemClick(parent, view, position, id);
    }

    public void onTouch(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void collectTouch(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void onViewTouch(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void recordTouch(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void collectTouchEvent(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void onTouchEvent(View v, MotionEvent event) {
        trackTouch(v, event);
    }

    public void trackCheckedChange(CompoundButton button, boolean checked) {
        trackChecked(button, checked);
    }

    public void trackShow(Object page) {
        trackPage(page);
    }

    public void trackPageSelected(Object page) {
        trackPage(page);
    }

    public void trackPageSelect(Object page) {
        trackPage(page);
    }

    public void trackPageChange(Object page) {
        trackPage(page);
    }

    public void onPageSelected(Object page) {
        trackPage(page);
    }

    public void collectPage(Object page) {
        trackPage(page);
    }

    public void collectShow(Object page) {
        trackPage(page);
    }

    public void recordShow(Object page) {
        trackPage(page);
    }

    public void onShow(Object page) {
        trackPage(page);
    }

    public void trackObject(Object page) {
        collect(page);
    }

    public void trackEvent(Object page) {
        collect(page);
    }

    public void collectPageEvent(Object page) {
        trackPage(page);
    }

    public void onPageEvent(Object page) {
        trackPage(page);
    }

    public void onVisibilityChange(Object page) {
        trackPage(page);
    }

    public void trackResume(Object page) {
        trackPage(page);
    }

    public void trackFragment(Object page) {
        trackPage(page);
    }

    public void onActivityPause(Object page) {
        recordObject("page_pause", page);
    }

    public void recordSwipe(Object page) {
        recordObject("swipe", page);
    }

    public void collectSwipe(Object page) {
        recordSwipe(page);
    }

    public void trackDialog(Object dialog) {
        trackDialogShow(dialog);
    }

    public void onDialogShow(Object dialog) {
        trackDialogShow(dialog);
    }

    public void collectDialogShow(Object dialog) {
        trackDialogShow(dialog);
    }

    public void trackDialogDismiss(Object dialog) {
        trackDismiss(dialog);
    }

    public void onDialogDismiss(Object dialog) {
        trackDismiss(dialog);
    }

    public void recordDismiss(Object dialog) {
        trackDismiss(dialog);
    }

    /** Records that a listener or dialog started to be watched. */
    public void register(Object o) {
        recordObject("register", o);
    }

    public void registerDialog(Object dialog) {
        register(dialog);
    }

    public void trackListener(Object o) {
        register(o);
    }

    public void unregister(Object o) {
        recordObject("unregister", o);
    }

    public void unregisterDialog(Object dialog) {
        unregister(dialog);
    }

    // ---- building the records

    private void recordView(String action, View v, Map<String, String> extra) {
        if (!enabled || v == null) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", action);
        fields.put("view", idName(v));
        fields.put("class", v.getClass().getName());
        if (menuShowing) {
            fields.put("menu", "1");
        }
        if (v instanceof TextView && !(v instanceof EditText) && !v.onCheckIsTextEditor()
                && ((TextView) v).getText() != null) {
            fields.put("text", ((TextView) v).getText().toString());
        } else if (v.getContentDescription() != null) {
            fields.put("text", v.getContentDescription().toString());
        }
        Activity activity = activityOf(v.getContext());
        if (activity != null) {
            fields.put("page", activity.getClass().getName());
        }
        if (extra != null) {
            fields.putAll(extra);
        }
        send(v.getContext(), fields);
    }

    private void recordObject(String action, Object o) {
        if (!enabled || o == null) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("action", action);
        fields.put("page", o.getClass().getName());
        send(o instanceof Context ? (Context) o : null, fields);
    }

    private void send(Context context, Map<String, String> fields) {
        if (AppContext.getContext() == null && context != null) {
            AppContext.setContext(context);
        }
        fields.put("time", String.valueOf(System.currentTimeMillis()));
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        queue.addEvent(TYPE_ACTION, String.valueOf(DataConfig.appId), fields);
        queue.init();
    }

    private static String idName(View v) {
        return entryName(v, v.getId());
    }

    private static String entryName(View v, int id) {
        if (id == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException | NullPointerException e) {
            return String.valueOf(id);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
