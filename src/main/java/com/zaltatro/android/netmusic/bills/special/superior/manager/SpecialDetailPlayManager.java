/*
 * Decides when a playlist page should post a SpecialFilter label on EventBus, based on page
 * lifecycle, the song currently playing, and scroll position. Every instance registers in a static
 * map, and only the one marked active checks its songs. A song update is copied and checked 100 ms
 * later on an instruction thread. If a listed song is playing, a 15 s timer starts on the main
 * thread; when it fires, the label becomes labelTwo and checkScroll posts a copy of the filter
 * unless the page is scrolled. onStart and onResume must both have run before any check starts,
 * and onDestroy must be called to leave the static map.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances are never removed from the static map except by onDestroy.
 */
@SuppressWarnings("unchecked")
public class SpecialDetailPlayManager {

    //SpecialDetailPlayManager实例集合
    static private HashMap<SpecialDetailPlayManager, Boolean> instanceFlags = new HashMap();
    private SpecialDetailFragment fragment;
    /**
     * Its id and tag identify the page; its name is the pending label, and an empty name means
     * there is nothing to post. onDestroy sets it to null.
     */
    private SpecialFilter event;
    private DelayedMessageHandler messageHandler;
    private DelayedInstructionHandler instructionHandler;
    /**
     * True while the 15 s message is queued. It is read on the instruction thread and written
     * under this object's lock.
     */
    private volatile boolean delayPending;
    /**
     * started and resumed mirror onStart/onStop and onResume/onPause; checks run only while both
     * are true.
     */
    private boolean started;
    private boolean resumed;
    /**
     * Set by the first checkScroll that passes its guard and never cleared, so that check and the
     * song checks run at most once per instance.
     */
    private boolean checking;
    /**
     * Records that a labelTwo post was held back because the page was scrolled; resetScroll sends
     * it later.
     */
    private boolean scrolled;

    /**
     * Registers as inactive, so no song check runs until setActive(true) is called.
     */
    public SpecialDetailPlayManager(SpecialDetailFragment fragment){
        this.fragment = fragment;
        initEvent();
        //创建实例时加入集合
        instanceFlags.put(this, false);
    }

    /**
     * Processes instructions on its own named thread. It holds the manager weakly, so queued work
     * does not keep the manager alive, and it drops work once the fragment is no longer alive.
     */
    static class DelayedInstructionHandler extends InstructionHandler {

        private final WeakReference<SpecialDetailPlayManager> managerRef;

        public DelayedInstructionHandler(String threadName, SpecialDetailPlayManager manager) {
            super(threadName);
            this.managerRef = new WeakReference<SpecialDetailPlayManager>(manager);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            SpecialDetailPlayManager manager = this.managerRef.get();
            if (manager != null && manager.fragment != null && manager.fragment.isAlive()) {
                // Instruction 0 carries the copied song list. A playing song starts the 15 s timer
                // unless one is already pending; otherwise any pending timer is cancelled.
                if (instruction.what == 0 && instruction.data instanceof List) {
                    List<KGMusicForUI> kgMusics = (List<KGMusicForUI>) instruction.data;
                    if (manager.isAnySongPlaying(kgMusics)) {
                        if (!manager.delayPending) {
                            manager.scheduleCheck();
                        }
                    } else {
                        manager.cancelScheduled();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main looper and holds the manager weakly, with the same liveness check as the
     * instruction handler.
     */
    static class DelayedMessageHandler extends SafeHandler {

        private final WeakReference<SpecialDetailPlayManager> managerRef;

        public DelayedMessageHandler(SpecialDetailPlayManager manager, Looper looper) {
            super(looper);
            this.managerRef = new WeakReference<SpecialDetailPlayManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            SpecialDetailPlayManager manager = this.managerRef.get();
            if (manager != null && manager.fragment != null && manager.fragment.isAlive()) {
                switch (msg.what) {
                    // When the 15 s timer fires, the label is switched to labelTwo before
                    // checkScroll, so the event it posts carries labelTwo.
                    case 0:
                        if (manager.getEvent() != null)
                            manager.getEvent().setName(SpecialFilter.labelTwo);
                        manager.checkScroll();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public SpecialFilter getEvent() {
        return event;
    }

    /**
     * Activating one instance deactivates every other; deactivating touches only this one.
     * Example: with A active, B.setActive(true) leaves B true and A false.
     */
    public void setActive(boolean active){
        instanceFlags.put(this,active);
        for (HashMap.Entry<SpecialDetailPlayManager, Boolean> entry : instanceFlags.entrySet()) {
            if (entry.getKey() != this){
                if (active)
                    entry.setValue(false);
            }
        }
    }

    public void scheduleCheck() {
        scheduleCheckDelayed(15000L);
    }

    /**
     * The list is copied so that later changes by the caller do not reach the queued check. A null
     * or empty list is ignored here, so a running timer keeps going.
     */
    public void updateSongs(List<KGMusicForUI> songs) {
        if (CollectionUtils.isNotEmpty(songs)) {
            List<KGMusicForUI> kgSongs = new ArrayList();
            kgSongs.addAll(songs);
            scheduleSongCheck(kgSongs);
        }
    }

    /**
     * While a timer is pending this does nothing, so the first delay wins. The handler is created
     * lazily on the main looper.
     */
    public synchronized void scheduleCheckDelayed(long delayMillis) {
        if (!delayPending) {
            if (messageHandler == null)
                messageHandler = new DelayedMessageHandler(this, Looper.getMainLooper());
            // Removing before sending keeps at most one message 0 queued.
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, delayMillis);
            delayPending = true;
        }
    }

    public synchronized void cancelScheduled(){
        if (messageHandler != null)
            messageHandler.removeMessages(0);
        if (delayPending)
            delayPending = false;
    }

    public void cancelInstructions() {
        if (instructionHandler != null)
            instructionHandler.removeInstructions(0);
    }

    /**
     * Needs a non-empty label, started and resumed, and passes at most once. In labelTwo with the
     * scroll layout below its top, nothing is posted and scrolled is set; otherwise the event is
     * posted. In both cases timers and queued checks are cleared. Example: labelTwo with getCurY
     * 40 holds the post until resetScroll.
     */
    public void checkScroll(){
        if (!isEventEmpty() && resumed && started && !checking) {
            checking = true;
            scrolled = isStateTwo() && fragment.getScrollLayout() != null && fragment.getScrollLayout().getCurY() > 0;
            if (!scrolled){
                postEvent();
            }
            cancelScheduled();
            cancelInstructions();
        }
    }

    /**
     * The label is still set at this point, because checkScroll skipped postEvent; postEvent
     * clears it after sending.
     */
    public void resetScroll(){
        if (scrolled){
            scrolled = false;
            postEvent();
        }
    }

    /**
     * Posts a new SpecialFilter copied from the manager's event, then empties the name so
     * isEventEmpty turns true and nothing is posted twice.
     */
    private void postEvent(){
        EventBus
                .getDefault()
                .post(new SpecialFilter().setName(event.getName()).setTag(event.getTag())
                        .setId(event.getId()));
        setEventId("");
    }

    private void initEvent(){
        if (this.event == null){
            this.event = new SpecialFilter()
                    .setId(fragment.getCount2())
                    .setTag(fragment.getTitle());
        }
    }

    /**
     * Despite its name, this sets the event's name, i.e. the label, not its id. It has no effect
     * after onDestroy.
     */
    public void setEventId(String id) {
        if (this.event != null){
            this.event.setName(id);
        }
    }

    /** Drops the label filter that is set, so no SpecialFilter event is posted for it. */
    public void clearFilter() {
        setEventId("");
    }

    /**
     * The label is applied only when the update is for this page: a non-empty title equal to the
     * fragment title, or else a positive id equal to getCount2. Example: empty title, id 42 and
     * getCount2 42 sets the label.
     */
    public void onPlaylistUpdated(String name, int id, String title) {
        boolean matchedTitle = false;
        if (!TextUtils.isEmpty(title) && TextUtils.equals(title, fragment.getTitle())) {
            matchedTitle = true;
        }

        boolean matchedId = false;
        if (!matchedTitle && id > 0) {
            if (id == fragment.getCount2()) {
                matchedId = true;
            }
        }

        if (matchedTitle || matchedId) {
            setEventId(name);
        }
    }

    public boolean isStateOne(){
        return null != event && TextUtils.equals(event.getName(), SpecialFilter.labelOne);
    }

    public boolean isStateTwo(){
        return null != event && TextUtils.equals(event.getName(), SpecialFilter.labelTwo);
    }

    public boolean isEventEmpty(){
        return event == null || TextUtils.isEmpty(event.getName());
    }

    /**
     * True when some song is the one the playback service holds and playback is running; both
     * checks are made for each song.
     */
    private boolean isAnySongPlaying(final List<KGMusicForUI> kgMusics){
        if (CollectionUtils.isNotEmpty(kgMusics)) {
            for (int i = 0; i < kgMusics.size(); i++) {
                KGMusic kgMusic = kgMusics.get(i);
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgMusic) && PlaybackServiceUtil.isPlaying()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Queues a check 100 ms later on the instruction thread, replacing any queued one, so rapid
     * updates collapse into the last list. It is skipped when the labelTwo switch is off, this
     * instance is inactive, or checkScroll has already passed; an empty list cancels timers and
     * queued checks.
     */
    private void scheduleSongCheck(List<KGMusicForUI> songs) {
        //无效时,不检测播放音乐列表
        if (!SpecialCommentSwitchConfig.getInstance().isEnabled(SpecialFilter.labelTwo)) {
            return;
        }
        if (!instanceFlags.get(this)) {//检测更新后的点击播放列表
            return;
        }

        if (!CollectionUtils.isNotEmpty(songs)) {
            cancelScheduled();
            cancelInstructions();
            return;
        }

        if (!checking) {
            if (this.instructionHandler == null) {
                this.instructionHandler = new DelayedInstructionHandler(getClass().getName(), this);
            }
            instructionHandler.removeInstructions(0);
            Instruction instruction = Instruction.obtain();
            instruction.what = 0;
            instruction.data = songs;
            this.instructionHandler.sendInstructionDelayed(instruction, 100L);
        }
    }

    /**
     * Whichever of onStart and onResume arrives second starts the work. In state one the scroll
     * check runs at once; otherwise the current songs are checked.
     */
    public void onResume(){
        resumed = true;
        if (started) {
            if (isStateOne()) {
                checkScroll();
            } else {
                scheduleSongCheck(fragment.getCurrentSongs());
            }
        }
    }

    public void onStart(){
        started = true;
        if (resumed) {
            if (isStateOne()) {
                checkScroll();
            } else {
                scheduleSongCheck(fragment.getCurrentSongs());
            }
        }
    }

    /**
     * Stopping or pausing cancels the timer and queued checks; they are not rescheduled until both
     * flags are true again.
     */
    public void onStop(){
        started = false;
        cancelScheduled();
        cancelInstructions();
    }

    public void onPause(){
        resumed = false;
        cancelScheduled();
        cancelInstructions();
    }

    /**
     * Drops every queued message and instruction, resets the flags and leaves the static map. With
     * the event set to null, the state checks return false and checkScroll no longer passes.
     */
    public void onDestroy(){
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (instructionHandler != null) {
            instructionHandler.removeCallbacksAndInstructions(null);
        }

        delayPending = false;
        event = null;
        started = false;
        resumed = false;
        scrolled = false;
        instanceFlags.remove(this);
    }
}
