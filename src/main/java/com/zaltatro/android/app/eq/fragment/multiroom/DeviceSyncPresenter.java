/*
 * Shows the devices in a multi-room sync group and lets the user change each one's effect mode.
 * start() posts instruction 1 to the instruction handler, which reads the sync device packet,
 * builds one item per id and passes the list to the UI handler as message 1. The UI handler stores
 * the list and its size on the presenter and pushes both to the view. onItemChanged and release()
 * read that stored list. Both handlers hold the presenter weakly and do nothing once it has been
 * collected.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.syncplayer.PacketCodec;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceSyncPresenter implements MultiRoomContract.ItemListener {
    private WeakUiHandler uiHandler;
    private WeakInstructionHandler instructionHandler;
    private MultiRoomContract.MultiRoomView view;
    private List<EffectHelper.EffectItem> devices;
    private int deviceCount;

    public DeviceSyncPresenter(MultiRoomContract.MultiRoomView view) {
        this.view = view;
        uiHandler = new WeakUiHandler(this);
        instructionHandler = new WeakInstructionHandler(this);
    }

    @Override
    public void onItemChanged(int position, int newMode) {
        // devices stays null until the UI handler has handled message 1, so a call before then
        // throws NullPointerException; position must also be inside the list.
        EffectHelper.EffectItem item = devices.get(position);
        item.setMode(newMode);
        // Sends the mode to the playback service twice: once normalized by
        // EffectHelper.normalizeIndex with a final argument of 0, then unchanged with 1.
        PlaybackServiceUtil.setSyncEffectMode(EffectHelper.normalizeIndex(item.getMode()), item.getFlags(), 0);
        PlaybackServiceUtil.setSyncEffectMode(item.getMode(), item.getFlags(), 1);
        // The equalizer is applied locally only when the changed item's flags equal the sync
        // client id of the current valid user.
        if (item.getFlags() == PlaybackServiceUtil.getSyncClientId(UserPrefs.getValidUserId())) {
            MultiRoomUtil.applyEqualizer(newMode);
        }
    }

    @Override
    public void start() {
        instructionHandler.sendEmptyInstruction(1);
    }

    @Override
    public void release() {
        reportDeviceStats();
    }

    /**
     * Counts modes 0 to 4 only, and any other mode is skipped; a null or empty list reports
     * nothing.
     */
    private void reportDeviceStats() {
        if (devices != null && !devices.isEmpty()) {
            int loudCount = 0;
            int heavyCount = 0;
            int voiceCount = 0;
            int rockCount = 0;
            int purityCount = 0;
            for (EffectHelper.EffectItem device : devices) {
                switch (device.getMode()) {
                    case 0:
                        heavyCount++;
                        break;
                    case 1:
                        loudCount++;
                        break;
                    case 2:
                        purityCount++;
                        break;
                    case 3:
                        rockCount++;
                        break;
                    case 4:
                        voiceCount++;
                        break;
                }
            }
            // The leading empty strings make + join the counts as text instead of adding them, in
            // the order voice, heavy, loud, purity, rock; for example voice 1, heavy 2, loud 0,
            // purity 0 and rock 1 give "12001".
            String svar2 = "" + voiceCount + "" + heavyCount + "" + loudCount + "" + purityCount + "" + rockCount;
            StatisticsReporter.trace(new EasyTraceTask(EqTraceEvents.EVENT_15905).setSvar2(svar2));
        }
    }

    private static class WeakUiHandler extends Handler {
        private final WeakReference<DeviceSyncPresenter> presenter;

        public WeakUiHandler(DeviceSyncPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the presenter has been garbage-collected, and the message is
            // then dropped.
            DeviceSyncPresenter presenter = this.presenter.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // obj is the list that the instruction handler built for message 1, so this
                    // cast matches what that handler sends.
                    presenter.devices = (List<EffectHelper.EffectItem>) msg.obj;
                    presenter.deviceCount = presenter.devices.size();
                    presenter.view.showItems(presenter.devices);
                    presenter.view.showPage(presenter.deviceCount);
                    break;
                default:
                    break;
            }
        }
    }

    private static class WeakInstructionHandler extends InstructionHandler {
        private final WeakReference<DeviceSyncPresenter> presenter;

        public WeakInstructionHandler(DeviceSyncPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            DeviceSyncPresenter presenter = this.presenter.get();
            if (presenter == null) {
                return;
            }
            switch (instruction.what) {
                case 1:
                    PacketCodec.IdListPacket packet = PlaybackServiceUtil.getSyncDeviceInfo(0, 0);
                    // If ids, sizes or flags is missing, or ids is empty, nothing is posted, so
                    // the view keeps its earlier items and devices may stay null.
                    if (packet == null || packet.ids == null || packet.sizes == null) {
                        return;
                    }
                    if (packet.ids.length == 0 || packet.flags == null) {
                        return;
                    }
                    List<EffectHelper.EffectItem> items = new ArrayList<>(packet.ids.length);
                    // the first id in the packet is this device
                    long firstId = packet.ids[0];
                    for (int i = 0; i < packet.ids.length; i++) {
                        long id = packet.ids[i];
                        // Any later id equal to the first id is also built as the local device.
                        boolean self = firstId == id;
                        EffectHelper.EffectItem info;
                        if (self) {
                            // The local item receives the id with its client-id flag stripped as
                            // well as the raw id, and its title comes from the user's nickname or,
                            // if that is empty, from the account name.
                            info = new MultiRoomSongInfo(PacketCodec.stripClientIdFlag(id), id, true);
                            String nickname = UserPrefs.getNickname();
                            if (TextUtils.isEmpty(nickname)) {
                                nickname = PreferenceManager2.getInstance().getAccountName();
                            }
                            info.setTitle(nickname);
                            info.setImageUrl(UserPrefs.getUserAvatarUrl());
                        } else {
                            info = MultiRoomUtil.buildSongInfo(id, false);
                        }
                        // sizes and flags are read with the same index as ids, so each must be at
                        // least as long as ids or this throws ArrayIndexOutOfBoundsException.
                        info.setMode(packet.sizes[i]);
                        info.setType(packet.flags[i]);
                        items.add(info);
                    }
                    // The what value 1 here matches the case that the UI handler handles.
                    Message.obtain(presenter.uiHandler, 1, items).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }
}
