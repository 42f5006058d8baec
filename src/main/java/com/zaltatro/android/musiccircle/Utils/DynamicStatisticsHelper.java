/*
 * Collects in-memory feed activity and batches statistics events for upload. Browse, expose and
 * play records are de-duplicated by entity key and kept in recency order, and the getters trim
 * them to a short window. Feed entries are tagged by whether their author is followed, and
 * feedback switches and per-day counts are aged out by time windows. Statistics events queue in
 * pendingStatistics, and a main-looper Handler drains them on a 3 second timer. The upload
 * callbacks and every branch of flushStatistics schedule the next timer, so polling continues for
 * as long as the Handler lives.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccircle.Utils.entity.ActionReplyInfo;
import com.zaltatro.android.musiccircle.Utils.entity.MediaRef;
import com.zaltatro.android.musiccircle.Utils.entity.RepeatedTimeSpan;
import com.zaltatro.android.musiccircle.Utils.entity.SegmentDraft;
import com.zaltatro.android.musiccircle.Utils.entity.SwitchItem;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpan;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpanBuilder;
import com.zaltatro.android.musiccircle.Utils.entity.TimeSpanRecord;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.common.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DynamicStatisticsHelper {
    /**
     * Each list is ordered oldest first because the record methods append to the end; the getters
     * rely on that order when they trim from the front.
     */
    List<TimeSpan> browseRecords = new ArrayList();
    List<TimeSpanRecord> exposeRecords = new ArrayList();
    List<RepeatedTimeSpan> playRecords = new ArrayList();
    List<TimeSpanBuilder> dynamicRecords = new ArrayList();
    List<SwitchItem> feedbackRecords = new ArrayList();
    List<SwitchItem> otherFeedbackRecords = new ArrayList();
    List<SegmentDraft> dailyCounts = new ArrayList();
    /**
     * Set by flushStatistics and cleared by the upload callbacks or the early-exit branches; while
     * it is true, message 0 only reschedules itself.
     */
    private boolean uploading = false;
    /**
     * Replaced by a new list on each flush, so events recorded during an upload go into the next
     * batch.
     */
    private ArrayList<ActionReplyInfo> pendingStatistics = new ArrayList<>();
    // message 0 uploads pending statistics (or retries later while an upload runs), message 1 clears the uploading flag
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Returning false does not change behaviour here because the Handler has no subclass
        // handleMessage to fall back to.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!DynamicStatisticsHelper.this.uploading) {
                        DynamicStatisticsHelper.this.flushStatistics();
                        break;
                    }
                    // Polls again after 3 seconds instead of starting a second upload over the one
                    // in flight.
                    DynamicStatisticsHelper.this.handler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case 1:
                    DynamicStatisticsHelper.this.uploading = false;
                    break;
            }
            return false;
        }
    });

    class UploadSuccessCallback implements Action1<okhttp3.ResponseBody> {
        UploadSuccessCallback() {
        }

        @Override
        public void call(okhttp3.ResponseBody o) {
            // Runs on the io scheduler that the request subscribes and observes on.
            onSuccess(o);
        }

        public void onSuccess(okhttp3.ResponseBody response) {
            DynamicStatisticsHelper.this.uploading = false;
            // Removing before sending keeps at most one pending message 0, so the next flush
            // starts 3 seconds after this response.
            DynamicStatisticsHelper.this.handler.removeMessages(0);
            DynamicStatisticsHelper.this.handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    class UploadErrorCallback implements Action1<Throwable> {
        UploadErrorCallback() {
        }

        @Override
        public void call(Throwable o) {
            onError(o);
        }

        public void onError(Throwable throwable) {
            // The error path reschedules the same way as success, so a failed batch is not retried
            // and new events are sent on the next tick.
            DebugLog.e(throwable);
            DynamicStatisticsHelper.this.uploading = false;
            DynamicStatisticsHelper.this.handler.removeMessages(0);
            DynamicStatisticsHelper.this.handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public DynamicStatisticsHelper() {
        // Starts the polling loop; without this first message no flush would happen until
        // recordStatisticsEvent schedules one.
        this.handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Null entities and entities with an empty uniqKey are ignored.
     */
    public void recordBrowse(DynamicEntity dynamicEntity) {
        if (dynamicEntity != null) {
            String from = dynamicEntity.uniqKey;
            long now = System.currentTimeMillis();
            TimeSpan record = null;
            if (!TextUtils.isEmpty(from)) {
                Iterator it = this.browseRecords.iterator();
                while (it.hasNext()) {
                    TimeSpan timeSpan = (TimeSpan) it.next();
                    if (timeSpan != null && TextUtils.equals(timeSpan.from, from)) {
                        record = timeSpan;
                        break;
                    }
                }
                // An earlier entry with the same key is removed and a fresh one appended, so each
                // key appears once and the list stays sorted by last browse time.
                if (record != null) {
                    this.browseRecords.remove(record);
                }
                record = new TimeSpan();
                record.from = from;
                record.time = now;
                this.browseRecords.add(record);
            }
        }
    }

    public Object getBrowseRecords() {
        if (this.browseRecords == null) {
            return null;
        }
        // Only the 8 most recent keys are kept, copied into a list of their own.
        if (this.browseRecords.size() > 8) {
            this.browseRecords = new ArrayList<>(this.browseRecords.subList(this.browseRecords.size() - 8, this.browseRecords.size()));
        }
        return this.browseRecords;
    }

    /**
     * Same move-to-end de-duplication as recordBrowse, using TimeSpanRecord entries.
     */
    public void recordExpose(DynamicEntity dynamicEntity) {
        if (dynamicEntity != null) {
            String from = dynamicEntity.uniqKey;
            long now = System.currentTimeMillis();
            TimeSpanRecord record = null;
            if (!TextUtils.isEmpty(from)) {
                Iterator it = this.exposeRecords.iterator();
                while (it.hasNext()) {
                    TimeSpanRecord timeSpanRecord = (TimeSpanRecord) it.next();
                    if (timeSpanRecord != null && TextUtils.equals(timeSpanRecord.from, from)) {
                        record = timeSpanRecord;
                        break;
                    }
                }
                if (record != null) {
                    this.exposeRecords.remove(record);
                }
                record = new TimeSpanRecord();
                record.from = from;
                record.time = now;
                this.exposeRecords.add(record);
            }
        }
    }

    public Object getExposeRecords() {
        if (this.exposeRecords == null) {
            return null;
        }
        // For example, with 11 entries subList(3, 11) keeps the last 8. The returned list is the
        // field itself, so later exposes also change what callers hold unless the field was just
        // replaced.
        if (this.exposeRecords.size() > 8) {
            this.exposeRecords = new ArrayList<>(this.exposeRecords.subList(this.exposeRecords.size() - 8, this.exposeRecords.size()));
        }
        return this.exposeRecords;
    }

    public void recordPlay(DynamicEntity dynamicEntity) {
        if (dynamicEntity != null) {
            // Recreated because a getter or caller may have left the field null.
            if (this.playRecords == null) {
                this.playRecords = new ArrayList();
            }
            String from = dynamicEntity.uniqKey;
            long now = System.currentTimeMillis();
            RepeatedTimeSpan record = null;
            if (!TextUtils.isEmpty(from)) {
                Iterator it = this.playRecords.iterator();
                while (it.hasNext()) {
                    RepeatedTimeSpan repeatedTimeSpan = (RepeatedTimeSpan) it.next();
                    if (repeatedTimeSpan != null && TextUtils.equals(repeatedTimeSpan.from, from)) {
                        record = repeatedTimeSpan;
                        break;
                    }
                }
                RepeatedTimeSpan repeatedTimeSpan2 = new RepeatedTimeSpan();
                if (record != null) {
                    this.playRecords.remove(record);
                    // The new entry adds the previous entry's count to its own starting count, so
                    // repeat plays of a key build up a total while the entry moves to the end.
                    repeatedTimeSpan2.count += record.count;
                }
                repeatedTimeSpan2.from = from;
                repeatedTimeSpan2.time = now;
                this.playRecords.add(repeatedTimeSpan2);
            }
        }
    }

    public Object getPlayRecords() {
        if (this.playRecords == null) {
            return null;
        }
        // Trimming drops the oldest keys together with their play counts.
        if (this.playRecords.size() > 8) {
            this.playRecords = new ArrayList<>(this.playRecords.subList(this.playRecords.size() - 8, this.playRecords.size()));
        }
        return this.playRecords;
    }

    /**
     * No de-duplication happens here; collectFollowedDynamics later collapses repeated keys.
     */
    public void addDynamics(ArrayList<DynamicEntity> data) {
        if (!CollectionUtils.isEmpty((Collection) data)) {
            if (this.dynamicRecords == null) {
                this.dynamicRecords = new ArrayList();
            }
            Iterator it = data.iterator();
            while (it.hasNext()) {
                DynamicEntity dynamicEntity = (DynamicEntity) it.next();
                // Each entity is stamped with the same clock read pattern, one call per item, and
                // its author is kept for the follow check.
                TimeSpanBuilder builder = new TimeSpanBuilder();
                builder.from = dynamicEntity.uniqKey;
                builder.time = System.currentTimeMillis();
                builder.name = dynamicEntity.author;
                this.dynamicRecords.add(builder);
            }
        }
    }

    /**
     * Returns null when the record list or the follow manager is missing, so callers must handle
     * null as well as an empty list.
     */
    public Object collectFollowedDynamics(CommentFollowManager commentFollowManager) {
        if (this.dynamicRecords == null) {
            return null;
        }
        if (commentFollowManager == null) {
            return null;
        }
        List<TimeSpanBuilder> newRecords = new ArrayList();
        List results = new ArrayList();
        // Caps the result at 15 distinct keys; i counts accepted entries only, so skipped
        // duplicates do not use up the cap.
        int PARTICIPATE_BROWSE_MAX = 15;
        Set<String> segments = new HashSet();
        int i = 0;
        // newest first, one entry per key
        for (int i2 = this.dynamicRecords.size() - 1; i2 >= 0; i2--) {
            TimeSpanBuilder build = this.dynamicRecords.get(i2);
            // An entry with an empty key, or a key already taken by a newer entry, is skipped and
            // also left out of the rebuilt list.
            if (!(TextUtils.isEmpty(build.from) || segments.contains(build.from))) {
                if (commentFollowManager.isFollowed(build.name)) {
                    // count becomes a 0 or 1 flag for whether the author is followed, evaluated on
                    // each call, so the flag can change between calls.
                    build.count = 1;
                } else {
                    build.count = 0;
                }
                // Inserting at the front while walking backwards rebuilds oldest-first order;
                // results, by contrast, are built newest first. For example, records A, B, A give
                // results [A, B] and a kept list [B, A].
                newRecords.add(0, build);
                results.add(build.toTimedSegment());
                segments.add(build.from);
                i++;
            }
            if (i >= PARTICIPATE_BROWSE_MAX) {
                break;
            }
        }
        // The kept list is in oldest-first order, the same as how addDynamics appends.
        this.dynamicRecords = newRecords;
        return results;
    }

    public void validateDynamics(ArrayList<DynamicEntity> data) {
        if (data != null && data.size() < 1) {
        }
    }

    /**
     * Returns an empty string for a null or empty list and otherwise a map with the total "n" and
     * the count of items whose enabled flag is true as "d_n".
     */
    public Object buildCountMap(List<SwitchItem> dt) {
        if (CollectionUtils.isEmpty((Collection) dt)) {
            return "";
        }
        int disableCount = 0;
        for (int i = 0; i < dt.size(); i++) {
            if (dt.get(i).enabled) {
                disableCount++;
            }
        }
        Map<String, Integer> countMap = new HashMap();
        // With three items where two have enabled set to true, the map is {n=3, d_n=2}.
        countMap.put("n", Integer.valueOf(dt.size()));
        countMap.put("d_n", Integer.valueOf(disableCount));
        return countMap;
    }

    public void recordFeedback(boolean disable) {
        if (this.feedbackRecords == null) {
            this.feedbackRecords = new ArrayList();
        }
        SwitchItem record = new SwitchItem();
        record.id = System.currentTimeMillis();
        // XOR with true negates the argument, so enabled stores the opposite of disable.
        record.enabled = disable ^ true;
        this.feedbackRecords.add(record);
    }

    /**
     * Walks from the newest record backwards and collects records until it reaches one older than
     * the window. The window is 10,080,000 ms, which is 2.8 hours.
     */
    public Object getFeedbackStats() {
        if (this.feedbackRecords == null) {
            return null;
        }
        int i = this.feedbackRecords.size();
        // only records newer than this time are counted; older ones are dropped
        long validTime = System.currentTimeMillis() - 10080000L;
        List<SwitchItem> dt = new ArrayList();
        while (true) {
            // i2 is the index being examined; the loop ends once i reaches 0, after index 0 has
            // been processed.
            int i2 = i - 1;
            if (i <= 0) {
                break;
            }
            SwitchItem record = this.feedbackRecords.get(i2);
            if (record.id < validTime) {
                // Drops every record before this one; the rest is copied into a list of its own.
                this.feedbackRecords = new ArrayList<>(this.feedbackRecords.subList(i2, this.feedbackRecords.size()));
                break;
            }
            dt.add(record);
            i = i2;
        }
        // The collected records are newest first, but buildCountMap only counts them, so their
        // order does not matter.
        return buildCountMap(dt);
    }

    /**
     * Same as recordFeedback, but kept in a separate list so the two statistics are counted apart.
     */
    public void recordOtherFeedback(boolean disable) {
        if (this.otherFeedbackRecords == null) {
            this.otherFeedbackRecords = new ArrayList();
        }
        SwitchItem record = new SwitchItem();
        record.id = System.currentTimeMillis();
        record.enabled = disable ^ true;
        this.otherFeedbackRecords.add(record);
    }

    /**
     * Same time-window walk and pruning as getFeedbackStats, applied to otherFeedbackRecords.
     */
    public Object getOtherFeedbackStats() {
        if (this.otherFeedbackRecords == null) {
            return null;
        }
        int i = this.otherFeedbackRecords.size();
        long validTime = System.currentTimeMillis() - 10080000L;
        List<SwitchItem> dt = new ArrayList();
        while (true) {
            int i2 = i - 1;
            if (i <= 0) {
                break;
            }
            SwitchItem record = this.otherFeedbackRecords.get(i2);
            if (record.id < validTime) {
                this.otherFeedbackRecords = new ArrayList<>(this.otherFeedbackRecords.subList(i2, this.otherFeedbackRecords.size()));
                break;
            }
            dt.add(record);
            i = i2;
        }
        return buildCountMap(dt);
    }

    public void recordDailyCount() {
        SegmentDraft segment = new SegmentDraft();
        segment.time = System.currentTimeMillis();
        segment.count = 1;
        // The label uses the device's default time zone, so entries group by the local calendar
        // day.
        segment.label = new SimpleDateFormat("yyyy-MM-dd").format(new Date(segment.time));
        if (DebugLog.isDebugEnabled) {
            DebugLog.d("log.test.date", "" + segment.label);
        }
        if (this.dailyCounts == null) {
            this.dailyCounts = new ArrayList();
        }
        boolean found = false;
        // Searches from the end because today's entry, if present, is normally the last one
        // appended.
        for (int i = this.dailyCounts.size() - 1; i >= 0; i--) {
            SegmentDraft dailySegment = this.dailyCounts.get(i);
            if (TextUtils.equals(dailySegment.label, segment.label)) {
                dailySegment.count++;
                // Moving time forward lets an entry that is still being counted stay inside the 12
                // hour window used by getDailyCounts.
                dailySegment.time = segment.time;
                found = true;
                break;
            }
        }
        if (!found) {
            this.dailyCounts.add(segment);
        }
    }

    /**
     * Collects entries updated in the last 43,200,000 ms (12 hours), newest first, as their
     * segment-info form.
     */
    public Object getDailyCounts() {
        if (this.dailyCounts == null) {
            return null;
        }
        int i = this.dailyCounts.size();
        long validTime = System.currentTimeMillis() - 43200000;
        List<SegmentDraft> dt = new ArrayList();
        List results = new ArrayList();
        while (true) {
            int i2 = i - 1;
            if (i <= 0) {
                break;
            }
            SegmentDraft dailySegment = this.dailyCounts.get(i2);
            if (dailySegment.time < validTime) {
                // Entries before the first stale one found are pruned from the stored list.
                this.dailyCounts = new ArrayList<>(this.dailyCounts.subList(i2, this.dailyCounts.size()));
                break;
            }
            dt.add(dailySegment);
            results.add(dailySegment.toSegmentInfo());
            i = i2;
        }
        // dt and results grow together, so dt.size() equals results.size(). With 18 results,
        // subList(3, 18) keeps the 15 oldest of them, because results are ordered newest first.
        if (results.size() > 15) {
            return results.subList(dt.size() - 15, results.size());
        }
        return results;
    }

    public Object getRecentFeeds() {
        // The recent-play playlist is looked up by its localized name, so the lookup depends on
        // that string resource.
        Playlist playlist = KGPlayListDao.getPlaylistByName(KGApplication.getContext().getString(R.string.playlist_recent_play), 2);
        if (playlist == null) {
            // A missing playlist gives an empty list, but a playlist with no songs gives an empty
            // string, so callers see two different empty shapes.
            return new ArrayList();
        }
        List<MediaRef> results = new ArrayList();
        List<CloudMusicItem> recents = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), "动态");
        if (recents == null || recents.size() <= 0) {
            return "";
        }
        // Only the first 20 songs in the order PlaylistSongDao returns are reported.
        if (recents.size() > 20) {
            recents = recents.subList(0, 20);
        }
        for (CloudMusicItem record : recents) {
            if (record != null) {
                MediaRef ref = new MediaRef();
                ref.hash = record.getHash();
                ref.mediaId = record.getMediaId();
                results.add(ref);
            }
        }
        return results;
    }

    public void recordStatisticsEvent(DynamicEntity dynamicEntity, StatisticsEvent event) {
        // Locks on the ActionReplyInfo class object, so all helper instances share one lock while
        // they append.
        synchronized (ActionReplyInfo.class) {
            if (event == null) {
                return;
            }
            ActionReplyInfo replyInfo = new ActionReplyInfo();
            StatisticsItem statisticsItem = event.getmItem();
            if (statisticsItem == null) {
                return;
            }
            // Prefixing with an empty string turns the value into text, and a null value becomes
            // the text "null".
            replyInfo.value = "" + statisticsItem.getValue();
            replyInfo.action = statisticsItem.getAction();
            replyInfo.result = statisticsItem.getResult();
            replyInfo.forward = event.getFo();
            replyInfo.extra1 = event.getSvar1();
            replyInfo.extra2 = event.getSvar2();
            replyInfo.extra3 = event.getSvar3();
            if (dynamicEntity != null) {
                // A missing likeInfo is reported as "0". likeNum and replyNum are set only when an
                // entity is given.
                replyInfo.likeNum = dynamicEntity.likeInfo == null ? "0" : "" + dynamicEntity.likeInfo.count;
                replyInfo.replyNum = "" + dynamicEntity.replyCount;
            }
            this.pendingStatistics.add(replyInfo);
            // Each new event pushes the flush back by 3 seconds, so a burst of events goes out as
            // one batch once the events stop arriving.
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public void flushStatistics() {
        // Set before the batch is detached so that a message 0 arriving meanwhile reschedules
        // rather than flushing again.
        this.uploading = true;
        // The pending list is swapped out before the login and empty checks, so every branch
        // starts the next batch with a fresh list.
        ArrayList<ActionReplyInfo> data = this.pendingStatistics;
        this.pendingStatistics = new ArrayList();
        // A user id of 0 takes the no-upload branch, which only restarts the 3 second timer.
        if (UserPrefs.getValidUserId() == 0) {
            this.uploading = false;
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 3000);
        } else if (CollectionUtils.isEmpty((Collection) data)) {
            this.uploading = false;
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            Map<String, Object> param = MusicZoneParams.createParams();
            param.put("kugouid", Long.valueOf(UserPrefs.getValidUserId()));
            param.put("token", UserPrefs.getLoginAccountName());
            Map<String, Object> body = new HashMap();
            body.put("bi", data);
            // Signing runs after the user id and token are added, so both are covered along with
            // the body.
            MusicZoneParams.signParams(param, body);
            // The callbacks clear uploading and restart the timer, so the next flush waits for
            // this request to finish.
            MusicZoneHttp.post(new String[]{"https://musichub.example/v4/recommend/update_feedscore"}, param, body, "DynamicStatisticsHelper").observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new UploadSuccessCallback(), new UploadErrorCallback());
        }
    }
}
