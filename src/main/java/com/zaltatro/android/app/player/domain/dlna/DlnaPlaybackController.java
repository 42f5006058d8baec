package com.zaltatro.android.app.player.domain.dlna;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

/**
 * The player page's side of casting to a device (DLNA): it tells the user how a switch to a
 * device or back to the phone ended. The page attaches it when it is built, tells it when it comes
 * and goes, and detaches and destroys it with itself; results arrive from DlnaConnectManager.
 * Results are shown only while the page is in front, shown and allowed to play.
 */
public class DlnaPlaybackController {

    /** One target a song can play on. */
    public static class Device {
        private final String id;
        private final int nameRes;

        public Device(String id, int nameRes) {
            this.id = id;
            this.nameRes = nameRes;
        }

        public String getId() {
            return id;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    /** The phone itself: choosing it switches back to the local player. */
    public static final Device LOCAL_DEVICE = new Device("local", R.string.player_dlna_local_device);

    private DelegateFragment host;
    private FrameworkActivity activity;
    private boolean attached;
    private boolean resumed;
    private boolean visible = true;
    private boolean enabled = true;

    public DlnaPlaybackController(DelegateFragment host, FrameworkActivity activity) {
        this.host = host;
        this.activity = activity;
    }

    public void init() {
        attached = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** The player page is shown (true) or covered. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether the page may play now; while it may not, no result is shown. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void detach() {
        attached = false;
        resumed = false;
    }

    public void destroy() {
        host = null;
        activity = null;
    }

    private boolean canShow() {
        return attached && resumed && visible && enabled && activity != null && !activity.isFinishing()
                && host != null && host.isAdded();
    }

    /**
     * The switch to a device ended: switched tells whether playback moved there; dlnaFlag whether
     * the device was picked from the list found on the network (false: reached by its id).
     */
    public void onSwitchResult(boolean switched, boolean dlnaFlag) {
        if (!canShow()) {
            return;
        }
        ToastUtils.show(activity, activity.getString(switched ? R.string.player_dlna_switched
                : R.string.player_dlna_switch_failed));
    }

    /**
     * The list of targets to play on, for the player menu's casting entry. No devices are found on
     * the network in this build, so it holds the phone itself; choosing it plays on the phone.
     */
    public void showDeviceList() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Device[] devices = {LOCAL_DEVICE};
        CharSequence[] names = new CharSequence[devices.length];
        for (int i = 0; i < devices.length; i++) {
            names[i] = activity.getString(devices[i].getNameRes());
        }
        new android.app.AlertDialog.Builder(activity)
                .setItems(names, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (devices[which] == LOCAL_DEVICE) {
                            com.zaltatro.framework.service.util.PlaybackServiceUtil.switchToLocalPlayer();
                        }
                    }
                })
                .show();
    }

    /** The device could not be reached; playback stays on the phone. */
    public void onConnectFail() {
        if (!canShow()) {
            return;
        }
        ToastUtils.show(activity, activity.getString(R.string.player_dlna_connect_failed));
    }
}
