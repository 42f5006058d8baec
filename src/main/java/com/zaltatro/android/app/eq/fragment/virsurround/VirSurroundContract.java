package com.zaltatro.android.app.eq.fragment.virsurround;

import com.zaltatro.android.app.eq.entity.SoundItem;
import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.android.app.eq.entity.VirSurSound;
import com.zaltatro.android.app.eq.event.EqChangedEvent;

/** The virtual-surround page (View2) and its presenter (VirSurroundPresenter). */
public interface VirSurroundContract {

    /** What the presenter tells the page. */
    interface View {
        void setSwitchState(boolean checked);

        void showContent();

        void showLoading();

        void showLoadFailed();

        void updateScene(boolean enabled, SoundScene scene);

        void showEnabledState();

        /** The page's comment count (the "A8" entry's primary value). */
        void setA8Value(long value);

        /** The page's share count (the "A8" entry's secondary value). */
        void setA8Extra(long value);

        void setSceneLoading(String sceneId, boolean loading);
    }

    /** The page's own names for what the presenter tells it. */
    interface View2 extends View {
        void setPresenter(Presenter presenter);

        void hideLoading();

        void setSceneVisible(String sceneId, boolean visible);

        void showPendingVolumeDialog();

        void updateEffect(boolean isOpen, SoundScene scene);

        void setCommentCount(long count);

        void setShareCount(long count);

        @Override
        default void updateScene(boolean enabled, SoundScene scene) {
            updateEffect(enabled, scene);
        }

        @Override
        default void showEnabledState() {
            showPendingVolumeDialog();
        }

        @Override
        default void setA8Value(long value) {
            setCommentCount(value);
        }

        @Override
        default void setA8Extra(long value) {
            setShareCount(value);
        }

        @Override
        default void setSceneLoading(String sceneId, boolean loading) {
            setSceneVisible(sceneId, loading);
        }
    }

    interface Presenter {
        void start();

        void refresh();

        boolean isSceneEffectOn(String sceneId, int element);

        boolean isSceneSupported(String sceneId);

        SoundItem getSoundInfo(String path);

        void onSoundEvent(EqChangedEvent event);

        void selectScene(String sceneId);

        void setSurroundEnabled(boolean enabled);

        void onPresetChanged(int preset);

        boolean toggleSound(String path);

        int getSurroundLevel();

        void setSurroundLevel(int level, boolean update);

        int getRoomSize();

        void setRoomSize(int roomSize, boolean update);

        void applySound(VirSurSound sound, String path, boolean keepListener);

        void setSoundActive(VirSurSound item, boolean removeListener);

        void updateSoundInfo(String path, VirSurSound sound);

        void reportSelectedSounds();
    }
}
