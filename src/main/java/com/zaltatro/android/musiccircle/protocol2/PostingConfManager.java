/*
 * Keeps one process-wide copy of the posting configuration and loads it on request.
 * requestPostingConf fetches it on an IO thread, stores the reply on the main thread and posts a
 * PostingConfHolder on the default EventBus, so callers should wait for that event before reading
 * getPostingConf or getNoticeFuncList. The loading flag blocks a second fetch while one is in
 * flight, and both the success and error paths clear it.
 */
package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccircle.bean.DynamicExFuncable;
import com.zaltatro.android.musiccircle.bean.DynamicPostingConf;
import com.zaltatro.android.musiccircle.event.PostingConfHolder;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostingConfManager {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * instance.
     */
    private static volatile PostingConfManager instance;

    public static PostingConfManager getInstance() {
        if (instance == null) {
            synchronized (PostingConfManager.class) {
                if (instance == null) {
                    instance = new PostingConfManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until the first request completes; after a failure it holds an empty
     * DynamicPostingConf.
     */
    private DynamicPostingConf postingConf = null;
    private boolean loading = false;


    private PostingConfManager() {
    }


    public void requestPostingConf() {

        // A call made while a fetch is in flight returns at once and gets no separate event; the
        // event posted by the running fetch serves it instead.
        if (loading) {
            return;
        }
        loading = true;

        Map<String, Object> mapParams = MusicZoneParams.createParams();
        mapParams.put("kugouid", UserPrefs.getValidUserId());
        mapParams.put("clienttoken", UserPrefs.getLoginAccountName());

        MusicZoneParams.appendSign(mapParams, (Object) null);


        MusicZoneHttp.request(ConfigManager.getInstance().getValue(AppConstants.POSTING_CONF_URL),
                mapParams, getClass().getName(), DynamicPostingConf.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onPostingConfLoaded((DynamicPostingConf) o);
                    }

                    public void onPostingConfLoaded(DynamicPostingConf response) {
                        PostingConfManager.this.postingConf = response;

                        EventBus.getDefault().post(new PostingConfHolder(PostingConfManager.this.postingConf));

                        PostingConfManager.this.loading = false;
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onPostingConfError((Throwable) o);
                    }

                    public void onPostingConfError(Throwable throwable) {
                        DebugLog.e(throwable);
                        // A failure still stores an empty config and posts it, so subscribers
                        // receive one event per fetch and loading is reset.
                        PostingConfManager.this.postingConf = new DynamicPostingConf();
                        EventBus.getDefault().post(new PostingConfHolder(PostingConfManager.this.postingConf));
                        PostingConfManager.this.loading = false;
                    }
                });
    }


    public boolean isLoading() {
        return loading;
    }

    public DynamicPostingConf getPostingConf() {
        return postingConf;
    }


    /**
     * Returns null when nothing is loaded, when the config has no data, or when the notice list is
     * null or empty; otherwise it returns one converted item per notice, in order.
     */
    public ArrayList<DynamicExFuncable> getNoticeFuncList() {
        DynamicPostingConf conf = this.postingConf;
        if (conf == null) {
            return null;
        }

        DynamicPostingConf.Data data = conf.getData();
        if (data == null) {
            return null;
        }

        ArrayList<DynamicPostingConf.Notice> noticeList = data.getNotices();
        if (noticeList == null || noticeList.isEmpty()) {
            return null;
        }

        ArrayList<DynamicExFuncable> result = new ArrayList<>();
        for (DynamicPostingConf.Notice notice : noticeList) {
            result.add(notice.toInstance());
        }

        return result;
    }

}
