/*
 * Drives the virtual-surround screen: it keeps the scene map, the current and last scene, the
 * on/off switch, the surround level and the room size, and pushes every change to the view, the
 * EventBus, EqBroadcaster, the playback service and scene storage. start() must run first, because
 * it fills sceneMap, currentScene and lastScene, which every other method dereferences. A scene
 * whose data is not loaded is downloaded on the io scheduler, then loaded and applied on the main
 * thread. Sound edits change the current scene in place, send only the changed paths to the
 * playback service, and save the scene on a worker thread.
 */
package com.zaltatro.android.app.eq.fragment.virsurround;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqStateEvent;
import com.zaltatro.android.app.eq.SceneManager;
import com.zaltatro.android.app.eq.entity.SceneSoundEntry;
import com.zaltatro.android.app.eq.entity.SoundItem;
import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.android.app.eq.entity.VirSurSound;
import com.zaltatro.android.app.eq.event.EqChangedEvent;
import com.zaltatro.android.app.eq.protocol.SceneDataLoader;
import com.zaltatro.android.app.eq.protocol.SceneDataLoader.Response.SceneListResult;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VirSurroundPresenter implements VirSurroundContract.Presenter {
    /**
     * Guards the one-time setup in start(); later calls to start() only resync the switch and the
     * current scene.
     */
    private boolean initialized;

    private VirSurroundContract.View view;
    private DelegateFragment fragment;

    private boolean surroundEnabled;
    private int surroundLevel;
    /**
     * Keyed by scene id and filled in start() from the preinstalled ids; onSoundEvent may replace
     * an entry with a copy of an external scene.
     */
    private Map<String, SoundScene> sceneMap;
    /**
     * currentScene is the scene shown and applied; lastScene is only updated for category-0 scenes
     * (and in the start() repair), so preset 0 can return to it.
     */
    private SoundScene currentScene, lastScene;

    private int roomSize;
    /**
     * Values from the scene-list entry with code "A8"; if several such entries exist the last one
     * wins, and both stay 0 if none is found.
     */
    private long a8Value, a8Extra;

    public VirSurroundPresenter(VirSurroundContract.View view, DelegateFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public void start() {
        if (!initialized) {
            initialized = true;
            surroundEnabled = AudioEffectPreferences.getInstance().isVirSurroundEnabled();
            roomSize = EnvManager.getRoomSize();
            surroundLevel = AudioEffectPreferences.getInstance().getViperVirSurroundVolume();
            view.setSwitchState(surroundEnabled);

            // "custom" must be among these ids, because applyCustomScene, applySound and
            // onPresetChanged look it up by that literal.
            String[] preInstallIds = new String[]{"sea", "night_sky", "windrainv2", "custom"};
            sceneMap = SceneManager.getInstance().loadScenes(preInstallIds);
            String sceneId = SceneManager.getInstance().getCurrentSceneId();
            String lastSceneId = SceneManager.getInstance().getLastSceneId();

            // Stored ids pass through normalizeSceneId so an old "windrain" id still hits the
            // "windrainv2" key in the map.
            sceneId = normalizeSceneId(sceneId);
            lastSceneId = normalizeSceneId(lastSceneId);

            // Both lookups must hit a map key, since the next lines call methods on the results
            // without a null test.
            currentScene = sceneMap.get(sceneId);
            lastScene = sceneMap.get(lastSceneId);

            // A category-0 current scene is expected to equal lastScene; if not, the stored last
            // id is overwritten with the current one and the mismatch reported. Example: current
            // "sea", last "night_sky" gives last "sea".
            if (currentScene.getCategory() == 0 && !currentScene.getId().equals(lastScene.getId())) {
                // 异常情况
                SceneManager.getInstance().setLastSceneId(sceneId);
                lastScene = currentScene;
                ExceptionReporter.getInstance().report(11181157);
                if (DebugLog.isDebug) {
                    DebugLog.debug("lihua", "start: official curSceneId not equal lastSceneId");
                }
            }

            // true means the scene data is ready now; on false a download is already running and
            // its callback shows content or a failure itself.
            if (prepareCurrentScene()) {
                view.showContent();
                view.updateScene(surroundEnabled, currentScene);
                if (surroundEnabled) {
                    view.showEnabledState();
                }
            }

            // Fetches the scene list once on the io scheduler; bindUntilEvent(DESTROY) ends the
            // subscription when the fragment is destroyed, so the main-thread callback never
            // reaches a destroyed view.
            rx.Observable.create(new rx.Observable.OnSubscribe<SceneListResult>() {
                @Override
                public void call(rx.Subscriber<? super SceneListResult> subscriber) {
                    SceneListResult result = SceneDataLoader.load();
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<SceneListResult>() {
                @Override
                public void call(SceneListResult result) {
                    // A null result or null entries leaves the view and both A8 fields untouched.
                    if (result != null && result.entries != null) {
                        for (SceneSoundEntry entry : result.entries) {
                            if ("A8".equals(entry.code)) {
                                a8Value = entry.getPrimaryValue();
                                a8Extra = entry.getSecondaryValue();
                            }
                        }
                        view.setA8Value(a8Value);
                        view.setA8Extra(a8Extra);
                    }
                }
            });
        } else {
            // Repeat call: no preferences, scenes or A8 values are reloaded; the cached state is
            // shown again and only the current scene is re-prepared.
            view.setSwitchState(surroundEnabled);
            if (prepareCurrentScene()) {
                view.showContent();
                view.updateScene(surroundEnabled, currentScene);
            }
        }
    }

    /**
     * 某些特殊ID做一下正规化
     */
    private String normalizeSceneId(String sceneId) {
        // Only the exact id "windrain" is rewritten; null and every other id are returned
        // unchanged.
        if ("windrain".equals(sceneId)) {
            sceneId = "windrainv2";
        }
        return sceneId;
    }

    @Override
    public void refresh() {
        // The return value is not needed here: on false, the download callback in
        // prepareCurrentScene updates the view.
        prepareCurrentScene();
    }

    /**
     * Returns true only when the current scene loads synchronously and reports loaded; otherwise
     * it shows loading, starts a download and returns false, so callers show content only on true.
     */
    private boolean prepareCurrentScene() {
        if (SceneManager.getInstance().loadScene(currentScene) && currentScene.isLoaded()) {
            return true;
        }
        view.showLoading();
        // The scene id is taken now; the callback later loads whatever currentScene holds when the
        // download finishes.
        rx.Observable.just(currentScene.getId()).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, Boolean>() {
            @Override
            public Boolean call(String sceneId) {
                // With no network the download is not tried; false leads to showLoadFailed in the
                // callback.
                if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    return false;
                }
                return SoundScene.download(sceneId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean downloaded) {
                // A finished download still needs a successful loadScene; when surround is on, the
                // enabled state is broadcast again with type 4 after the scene loads.
                if (downloaded) {
                    if (!SceneManager.getInstance().loadScene(currentScene)) {
                        view.showLoadFailed();
                        return;
                    }
                    view.showContent();
                    view.updateScene(surroundEnabled, currentScene);
                    if (surroundEnabled) {
                        EqBroadcaster.broadcast(new EqStateEvent(surroundEnabled, 4, null));
                    }
                } else {
                    view.showLoadFailed();
                }
            }
        });
        // false here means the scene is not ready yet, not that it failed; the outcome arrives
        // through the callback above.
        return false;
    }

    /**
     * Used by selectScene for a category-0 scene that is not loaded yet. The scene's row shows
     * loading while the download runs; on success the scene becomes both current and last, and is
     * applied in full; on any failure a toast is shown and currentScene is unchanged.
     */
    private void downloadAndApplyScene(SoundScene scene) {
        String sceneId = scene.getId();
        view.setSceneLoading(scene.getId(), true);
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    return false;
                }
                return SoundScene.download(sceneId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean downloaded) {
                view.setSceneLoading(scene.getId(), false);
                if (downloaded) {
                    if (!SceneManager.getInstance().loadScene(scene)) {
                        ToastUtils.showErrorToast(fragment.getContext(), "下载异常，请重试！");
                        return;
                    }
                    currentScene = scene;
                    lastScene = currentScene;
                    view.updateScene(surroundEnabled, scene);

                    // start() reads these stored ids back, so preset 0 and the current scene
                    // survive a new presenter.
                    SceneManager.getInstance().setLastSceneId(currentScene.getId());
                    // 记录当前场景
                    SceneManager.getInstance().setCurrentSceneId(currentScene.getId());
                    EventBus.getDefault().post(new EqChangedEvent(4,
                            true, null, scene));

                    String[] pathsToAdd = scene.getSelectedSoundPaths();
                    String[] pathsToRemove = null;
                    // The first argument true with all selected paths applies the whole scene;
                    // pathsToRemove stays null because nothing is removed on a full apply.
                    PlaybackServiceUtil.setVirSurroundEffect(true, surroundLevel, roomSize,
                            pathsToAdd, scene.getEffectParams(), scene.getSoundParams(pathsToAdd), pathsToRemove);
                } else {
                    ToastUtils.showErrorToast(fragment.getContext(), "下载异常，请重试！");
                }
            }
        });
    }

    /**
     * Custom-scene counterpart of downloadAndApplyScene: no per-scene loading state is shown, and
     * lastScene is left alone, so preset 0 still returns to the previous category-0 scene.
     */
    private void applyCustomScene() {
        SoundScene customScene = sceneMap.get("custom");
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    return false;
                }
                return SoundScene.download("custom");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean downloaded) {
                if (downloaded) {
                    if (!SceneManager.getInstance().loadScene(customScene)) {
                        ToastUtils.showErrorToast(fragment.getContext(), "下载异常，请重试！");
                        return;
                    }
                    currentScene = customScene;
                    view.updateScene(surroundEnabled, customScene);
                    // 记录当前场景
                    SceneManager.getInstance().setCurrentSceneId(currentScene.getId());
                    EventBus.getDefault().post(new EqChangedEvent(4,
                            true, null, customScene));

                    String[] pathsToAdd = customScene.getSelectedSoundPaths();
                    String[] pathsToRemove = null;
                    PlaybackServiceUtil.setVirSurroundEffect(true, surroundLevel, roomSize,
                            pathsToAdd, customScene.getEffectParams(), customScene.getSoundParams(pathsToAdd), pathsToRemove);
                } else {
                    ToastUtils.showErrorToast(fragment.getContext(), "下载异常，请重试！");
                }
            }
        });
    }

    /**
     * An empty or unknown id gives false.
     */
    @Override
    public boolean isSceneEffectOn(String sceneId, int element) {
        if (TextUtils.isEmpty(sceneId)) {
            return false;
        }
        SoundScene scene = sceneMap.get(sceneId);
        return scene != null && scene.hasEffect(element);
    }

    /**
     * Unlike isSceneEffectOn, an empty id counts as supported (true); an unknown non-empty id
     * gives false.
     */
    @Override
    public boolean isSceneSupported(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return true;
        }
        SoundScene scene = sceneMap.get(sceneId);
        return scene != null && scene.isSupported();
    }

    @Override
    public SoundItem getSoundInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return currentScene.getSound(path);
    }

    @Override
    public void onSoundEvent(EqChangedEvent event) {
        // External events carry a scene in data. One equal to the current scene is ignored;
        // otherwise a copy becomes current and replaces the map entry, so a later selectScene by
        // that id finds the copy. surroundEnabled is not touched here.
        if (event.external) {
            if (event.type == 4) {
                SoundScene scene = (SoundScene) event.data;
                if (currentScene.equals(scene)) {
                    return;
                }
                currentScene = scene.copy();
                sceneMap.put(currentScene.getId(), currentScene);
                view.updateScene(surroundEnabled, currentScene);
            }
        } else {
            // Internal events: type 4 copies its enabled flag into the switch. Any other enabled
            // event, except type 1, turns surround off here. Example: type 0 enabled gives false;
            // type 1 or a disabled event changes nothing.
            if (event.type == 4) {
                surroundEnabled = event.enabled;
                view.updateScene(surroundEnabled, currentScene);
            } else if (event.type != 1 && event.enabled) {
                surroundEnabled = false;
                view.updateScene(surroundEnabled, currentScene);
            }
        }
    }

    @Override
    public void selectScene(String sceneId) {
        // Empty, unknown or already-current ids are ignored with no side effects.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }

        SoundScene scene = sceneMap.get(sceneId);

        if (scene == null) {
            return;
        }
        if (scene.equals(currentScene)) {
            return;
        }

        // An unloaded category-1 scene is handed to applyCustomScene and an unloaded category-0
        // scene to downloadAndApplyScene, each finishing asynchronously. Only category 0 also
        // records lastScene. For any other category currentScene is left as is while the steps
        // below still run.
        switch (scene.getCategory()) {
            case 1:
                // isLoaded() is tried first so an already loaded scene skips loadScene; otherwise
                // both loadScene and isLoaded() must be true.
                if (scene.isLoaded() || (SceneManager.getInstance().loadScene(scene) && scene.isLoaded())) {
                    currentScene = scene;
                } else {
                    applyCustomScene();
                    return;
                }
                break;
            case 0:
                if (scene.isLoaded() || (SceneManager.getInstance().loadScene(scene) && scene.isLoaded())) {
                    currentScene = scene;
                    lastScene = currentScene;
                    SceneManager.getInstance().setLastSceneId(currentScene.getId());
                } else {
                    downloadAndApplyScene(scene);
                    return;
                }
                break;
        }

        // Synchronous path: refresh the view, store the current id, notify listeners, then apply
        // the whole scene to playback.
        view.updateScene(surroundEnabled, scene);

        // 记录当前场景
        SceneManager.getInstance().setCurrentSceneId(currentScene.getId());
        EventBus.getDefault().post(new EqChangedEvent(4,
                true, null, scene));

        String[] pathsToAdd = scene.getSelectedSoundPaths();
        String[] pathsToRemove = null;
        // true with every selected path rebuilds the effect for the scene, whereas the sound edits
        // below pass false with single paths.
        PlaybackServiceUtil.setVirSurroundEffect(true, surroundLevel, roomSize, pathsToAdd, scene.getEffectParams(),
                scene.getSoundParams(pathsToAdd), pathsToRemove);
    }

    @Override
    public void setSurroundEnabled(boolean enabled) {
        // Returning early on an unchanged value avoids another broadcast and event for the same
        // state.
        if (surroundEnabled == enabled) {
            return;
        }
        surroundEnabled = enabled;
        // The new state is stored first, then sent both as an EqStateEvent broadcast and as an
        // EventBus event.
        AudioEffectPreferences.getInstance().setVirSurroundEnabled(enabled);
        // 广播变化
        EqBroadcaster.broadcast(new EqStateEvent(surroundEnabled, 4, null));
        // 通知变化
        EventBus.getDefault().post(new EqChangedEvent(
                4, surroundEnabled, null));
    }

    @Override
    public void onPresetChanged(int preset) {
        // Preset 1 reports the custom click and selects "custom"; preset 0 returns to lastScene;
        // any other value does nothing.
        switch (preset) {
            case 1:
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.VIR_SURROUND_CUSTOM_CLICK)
                        .setSvar1(SoundScene.getReportName("custom")));
                selectScene("custom");
                break;
            case 0:
                // If lastScene is already current, selectScene returns early and nothing is
                // re-applied.
                selectScene(lastScene.getId());
                break;
        }
    }

    @Override
    public boolean toggleSound(String path) {
        // Unknown paths give false and change nothing.
        SoundItem item = currentScene.getSound(path);
        if (item == null) {
            return false;
        }

        int selectedSize = currentScene.getSelectedCount();
        // Refused only when the item is selected and the count is one below the limit. Example:
        // limit 4, 3 selected, tapping a selected item shows the toast and returns false; with 2
        // selected it toggles.
        if (item.selected && selectedSize == currentScene.getSelectedLimit() - 1) {
            ToastUtils.showToast(fragment.getContext(), com.zaltatro.common.R.string.viper_virsurround_sound_limit);
            return false;
        }

        // After the flip, only this path is sent to the playback service (first argument false),
        // added or removed by its new state.
        item.selected = !item.selected;

        if (item.selected) {
            EventBus.getDefault().post(new EqChangedEvent(4,
                    true, null, currentScene));

            String[] pathsToAdd = new String[]{item.path};
            String[] pathsToRemove = null;
            // Effect and sound parameters go along only when adding; the removal branch passes
            // null for both.
            PlaybackServiceUtil.setVirSurroundEffect(false, surroundLevel, roomSize, pathsToAdd, currentScene.getEffectParams(),
                    currentScene.getSoundParams(pathsToAdd), pathsToRemove);

            // The scene is saved off the calling thread; the runnable saves whatever currentScene
            // holds when it runs.
            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    SceneManager.getInstance().saveScene(currentScene);
                }
            });
        } else {
            EventBus.getDefault().post(new EqChangedEvent(4,
                    true, null, currentScene));

            String[] pathsToAdd = null;
            String[] pathsToRemove = new String[]{item.path};
            PlaybackServiceUtil.setVirSurroundEffect(false, surroundLevel, roomSize, pathsToAdd, null, null,
                    pathsToRemove);

            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    SceneManager.getInstance().saveScene(currentScene);
                }
            });
        }
        return true;
    }

    /**
     * Same limit check as toggleSound, but the item is deleted from the scene rather than
     * deselected. The event posted uses type 0, unlike the type 4 used by the other sound edits,
     * and the view is updated here as well as by setSoundActive.
     */
    public boolean removeSound(String path) {
        SoundItem item = currentScene.getSound(path);
        if (item == null) {
            return false;
        }

        int selectedSize = currentScene.getSelectedCount();
        if (item.selected && selectedSize == currentScene.getSelectedLimit() - 1) {
            ToastUtils.showToast(fragment.getContext(), com.zaltatro.common.R.string.viper_virsurround_sound_limit);
            return false;
        }

        currentScene.removeSound(path);
        view.updateScene(surroundEnabled, currentScene);
        EventBus.getDefault().post(new EqChangedEvent(0,
                true, null, currentScene));

        String[] pathsToAdd = null;
        String[] pathsToRemove = new String[]{item.path};
        PlaybackServiceUtil.setVirSurroundEffect(false, surroundLevel, roomSize, pathsToAdd, null, null,
                pathsToRemove);

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SceneManager.getInstance().saveScene(currentScene);
            }
        });
        return true;
    }

    /**
     * Rewrites id, title and path of the existing item and stores it back under the old path; no
     * playback call is made, only an event and a save. Returns false for an unknown path.
     */
    public boolean updateSound(String path, VirSurSound newSound) {
        SoundItem item = currentScene.getSound(path);
        if (item == null) {
            return false;
        }
        item.soundId = newSound.getSoundId();
        item.title = newSound.getTitle();
        item.path = newSound.getVisPath();
        currentScene.replaceSound(path, item);
        // 通知变化
        EventBus.getDefault().post(new EqChangedEvent(4,
                true, null, currentScene));

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SceneManager.getInstance().saveScene(currentScene);
            }
        });
        return true;
    }

    @Override
    public int getSurroundLevel() {
        return surroundLevel;
    }

    @Override
    public void setRoomSize(int roomSize, boolean update) {
        this.roomSize = roomSize;
        if (update) {
            EnvManager.setRoomSize(this.roomSize);
        } else {
            PlaybackServiceUtil.setVirSurroundEffect(false, getSurroundLevel(), roomSize, null, null,
                    null, null);
        }
    }

    @Override
    public int getRoomSize() {
        return roomSize;
    }

    @Override
    public void setSurroundLevel(int level, boolean update) {
        // Same pattern as setRoomSize: update true stores the level in preferences, false only
        // sends it to the playback service.
        surroundLevel = level;
        if (update) {
            AudioEffectPreferences.getInstance().setViperVirSurroundVolume(surroundLevel);
        } else {
            PlaybackServiceUtil.setVirSurroundEffect(false, level, getRoomSize(), null, null, null, null);
        }
    }

    /**
     * Puts a sound into the custom scene, replacing the sound at path. When the current scene is
     * not custom, it first switches to the custom scene, loading it synchronously, and returns
     * silently if that scene is missing or will not load. prevSceneOffSound then becomes 1, which
     * later forces a full apply.
     */
    @Override
    public void applySound(VirSurSound sound, String path, boolean reportName) {
        SoundItem virItem = sound
                .toSoundItem();
        int prevSceneOffSound = 0;
        if (!"custom".equals(currentScene.getId())) {
            SoundScene scene = sceneMap.get("custom");
            if (scene == null) {
                return;
            }
            if (!scene.isLoaded() && (!SceneManager.getInstance().loadScene(scene) || !scene.isLoaded())) {
                return;
            }
            currentScene = scene;
            SceneManager.getInstance().setCurrentSceneId(currentScene.getId());
            prevSceneOffSound++;
        }
        // When path equals the new sound id there is no other slot to clear. Example: path "a",
        // sound id "a" gives listenerItem null.
        boolean isActiveListener = TextUtils.equals(path, virItem.soundId);
        SoundItem listenerItem = isActiveListener ? null : currentScene.getSound(path);
        SoundItem virItemInScene = currentScene.getSound(virItem.soundId);
        boolean isNewItemSelected = false;

        // A sound already in the scene but unselected is selected, and the old slot is cleared
        // unless reportName is true. A sound already selected leaves isNewItemSelected false. A
        // new sound clears the old slot and is added, and addSound decides isNewItemSelected.
        if (virItemInScene != null) {
            if (!virItemInScene.selected) {
                if (listenerItem != null && !reportName) {
                    listenerItem.selected = false;
                }
                virItemInScene.selected = true;
                isNewItemSelected = true;
            }
        } else {
            if (listenerItem != null) {
                listenerItem.selected = false;
            }
            isNewItemSelected = currentScene.addSound(path, virItem);
        }

        // No switch and nothing newly selected: only the old slot is deselected and removed from
        // playback. Example: the sound is already selected and path "b" is another item, so "b" is
        // removed.
        if (prevSceneOffSound == 0 && !isNewItemSelected) {
            if (listenerItem != null) {
                listenerItem.selected = false;
                view.updateScene(surroundEnabled, currentScene);
                // 通知变化
                EventBus.getDefault().post(new EqChangedEvent(4,
                        true, null, currentScene));
                String[] pathsToRemove = new String[]{listenerItem.path};
                PlaybackServiceUtil.setVirSurroundEffect(false, surroundLevel, roomSize, null, null, null,
                        pathsToRemove);

                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        SceneManager.getInstance().saveScene(currentScene);
                    }
                });
            }
        } else {
            view.updateScene(surroundEnabled, currentScene);
            // 通知变化
            EventBus.getDefault().post(new EqChangedEvent(4,
                    true, null, currentScene));

            // After a switch the whole custom scene is applied; otherwise only the new path is
            // added.
            if (prevSceneOffSound != 0) { // 切换到自定义场景
                String[] pathsToAdd = currentScene.getSelectedSoundPaths();
                String[] pathsToRemove = null;
                PlaybackServiceUtil.setVirSurroundEffect(true, surroundLevel, roomSize, pathsToAdd,
                        currentScene.getEffectParams(), currentScene.getSoundParams(pathsToAdd), pathsToRemove);
            } else {
                String[] pathsToAdd = new String[]{virItem.path};
                String[] pathsToRemove = null;
                // The old slot stays selected when reportName kept it, so in that case nothing is
                // removed.
                if (listenerItem != null && !listenerItem.selected) {
                    pathsToRemove = new String[]{listenerItem.path};
                }
                PlaybackServiceUtil.setVirSurroundEffect(false, surroundLevel, roomSize, pathsToAdd,
                        currentScene.getEffectParams(), currentScene.getSoundParams(pathsToAdd), pathsToRemove);
            }

            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    SceneManager.getInstance().saveScene(currentScene);
                }
            });
        }
    }

    @Override
    public void setSoundActive(VirSurSound item, boolean removeListener) {
        boolean changed;
        if (removeListener) {
            changed = removeSound(item.getSoundId());
        } else {
            changed = toggleSound(item.getSoundId());
        }
        if (changed) {
            view.updateScene(surroundEnabled, currentScene);
        }
    }

    @Override
    public void updateSoundInfo(String path, VirSurSound sound) {
        if (updateSound(path, sound)) {
            view.updateScene(surroundEnabled, currentScene);
        }
    }

    @Override
    public void reportSelectedSounds() {
        if (!surroundEnabled) {
            return;
        }
        Collection<SoundItem> sounds = currentScene.getSounds();
        if (sounds.isEmpty()) {
            return;
        }
        Iterator<SoundItem> iterator = sounds.iterator();
        StringBuilder sb = new StringBuilder();
        SoundItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (!item.selected) {
                continue;
            }
            String tag = "custom".equals(currentScene.getId()) ? ""
                    : "";
            // In the custom scene each title gets a source prefix: none for online sounds, "(录音)"
            // for recorded ones, "(本地)" for the rest.
            if ("custom".equals(currentScene.getId())) {
                if (VirSurSound.isOnlineSound(item.path)) {
                    tag = "";
                } else if (VirSurSound.isRecordSound(item.path)) {
                    tag = "(录音)";
                } else {
                    tag = "(本地)";
                }
            }
            sb.append(tag).append(item.title).append(", ");
        }
        String names = null;
        if (sb.length() != 0) {
            // Each title ends with ", ", so cutting at the last comma drops only the final
            // separator. Example: "A, B, " becomes "A, B".
            int index = sb.lastIndexOf(",");
            if (index != -1) {
                names = sb.substring(0, index);
            }
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.VIR_SURROUND_SOUNDS)
                .setSvar1(names).setSvar2(String.valueOf(surroundLevel))
                .setAbsSvar3(SoundScene.getReportName(currentScene.getId())));
    }
}
