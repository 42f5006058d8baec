/*
 * Lists saved audio-identify recordings, plays one when tapped and offers menu actions to identify
 * it again or delete it. The presenter object created in onActivityCreated loads the records and
 * calls back showRecords, removeItem and clearRecords; deleteItem sends confirmed deletions back
 * to it. Playback uses a MusicHunterPlayer created on first use, and its start, error and
 * completion callbacks land here; the row highlight is reset through the handler. onDestroyView
 * releases the player and nulls it, so a later tap builds a new one.
 */
package com.zaltatro.android.audioidentify.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.adapter.RecordAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musichunter.fp2013.MusicHunterPlayer;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.QueryResponse;

import java.util.ArrayList;

@FragmentId(id = 161134484)
public class AudioIdentifyHistoryRecordFragment extends AudioIdentifyHistoryBaseFragment implements MvPageLoader, MusicHunterPlayer.PlayerListener {

    protected ListView listView;
    private View emptyView;
    private TextView emptyText;

    protected RecordAdapter adapter;
    private MusicHunterPlayer player;
    private PopupMenuFactory presenter;

    /**
     * Handler message codes: msgClear removes the playing highlight, and msgPlayRecord starts a
     * record queued by playRecord.
     */
    private final int msgClear = 1;
    private final int msgPlayRecord = 2;
    private boolean resultSent = false;
    /**
     * Both stay zero until initPlayer computes them as the AudioTrack minimum buffer for mono
     * 16-bit PCM; every play call happens after initPlayer has run.
     */
    int bufferSize8k;   // 录音音频按照 8KHz 采样率计算的缓存
    int bufferSize16k;  // 录音音频按照 16KHz 采样率计算的缓存

    /**
     * msgClear resets the highlighted row; msgPlayRecord plays the record at arg1 once the 200 ms
     * delay queued by playRecord has passed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case msgClear:
                    adapter.resetPlayingPosition();
                    adapter.notifyDataSetChanged();
                    break;

                case msgPlayRecord:
                    // obj carries the record's path, and a message without one is dropped; the
                    // record is looked up again by index when the message is delivered.
                    if (msg.obj != null) {
                        MusicWrapper record = adapter.getRecord(msg.arg1);
                        if(record == null) return;
                        // Sub types 0 and 2 play at 8000 Hz with the 8 kHz buffer and any other at
                        // 16000 Hz; e.g. subType 1 leads to play(path, bufferSize16k, 16000).
                        if(record.getSubType()==0 || record.getSubType() == 2)
                            player.play(record.getKeyword(), bufferSize8k, 8000);
                        else player.play(record.getKeyword(), bufferSize16k, 16000);
                        adapter.setPlayingPosition(msg.arg1);
                        adapter.notifyDataSetChanged();
                        // Counts a started playback; the direct branch in playRecord sends the
                        // same event, so each start is counted once.
                        StatisticsManager.onEvent(new QueryResponse(getApplicationContext(), 34));
                    }
                    break;

                default:
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.ds, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the menu listener now, but it is attached to the list only in
        // showRecords, once data has arrived.
        adapter = new RecordAdapter(this, new MenuItemClickListener());
        adapter.setMode(1);
        presenter = new PlayerStateCallback(this);
        // Starts loading; the results arrive through showRecords.
        this.presenter.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        this.listView = (ListView) getView().findViewById(com.zaltatro.android.remix.R.id.c9l);

        emptyView = getView().findViewById(com.zaltatro.common.R.id.common_empty);
        emptyText = (TextView) getView().findViewById(com.zaltatro.android.remix.R.id.dhz);
        emptyText.setTextColor(Color.parseColor("#777777"));
        emptyText.setText(getString(com.zaltatro.common.R.string.audio_identify_no_history));
    }

    /**
     * A position of -1 means every recording; any other position names that record by its result
     * chip. On confirm, a single record goes to the presenter with its record id, position and
     * wrapper. Delete-all first checks the adapter and shows a toast instead if it holds nothing.
     * E.g. position 3 with result type 2 asks about the success chip.
     */
    @Override
    public void deleteItem(final int position) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle("删除录音");
        if(position != -1)
            dialog.setMessage("你确定删除'" + getResultChip(adapter.getRecord(position).getResultType()) + "'?");
        else dialog.setMessage("你确定删除所有录音?");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (DebugLog.DEBUG) DebugLog.i("HistoryDebug", "position: " + position);
                if(position != -1) {
                    long rid = adapter.getRecord(position).getRecordId();
                    presenter.delete(rid, position, adapter.getRecord(position));
                } else {
                    if(adapter.getCount() == 0) {
                        showToast(com.zaltatro.common.R.string.audio_identify_no_records);
                    } else {
                        presenter.deleteAll();
                    }
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release, stop and destroy run in that order, then the reference is cleared so initPlayer
        // creates a new player and recomputes the buffer sizes.
        if(this.player != null) {
            player.release();
            player.stop();
            player.destroy();
            player = null;
        }
        // Lets the presenter drop its own resources when the view goes away.
        if (this.presenter != null) this.presenter.destroy();
    }

    /**
     * Result type 1 gives the unknown chip and 2 the success chip; any other value, such as 0,
     * gives the failure chip.
     */
    private String getResultChip(int result) {
        if (result == 1) {
            return getApplicationContext().getString(com.zaltatro.common.R.string.audio_identify_unknown_chip);
        } else if(result == 2) {
            return getApplicationContext().getString(com.zaltatro.common.R.string.audio_identify_success_chip);
        } else
            return getApplicationContext().getString(com.zaltatro.common.R.string.audio_identify_failure_chip);
    }

    /** 录音条目的菜单点击处理：识别或删除 */
    class MenuItemClickListener implements CommentListCallback {
        /**
         * The click is ignored when the record or its music is missing, for both identify and
         * delete.
         */
        @Override
        public void onMenuItemClick(MenuItem menuItem, int index, View anchor) {
            int viewId = menuItem.getItemId();
            if (adapter.getRecord(index) == null ||
                    adapter.getRecord(index).getMusic() == null) return;
            if (viewId == com.zaltatro.common.R.id.pop_rightmenu_history_identify) {
                QueryResponse response = new QueryResponse(getActivity(), 23);
                StatisticsManager.onEvent(response);

                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HISTORY_IDENTIFY));

                MusicWrapper record = adapter.getRecord(index);
                // The recording file must still exist on disk before it can be sent for
                // identification.
                if (record.getKeyword() == null || !new LocalFile(record.getKeyword()).exists()) {
                    showToast(getString(com.zaltatro.common.R.string.audio_identify_file_not_found));
                    return;
                }
                // When offline with storage ready, the network tip is shown and nothing is sent.
                if (NetworkUtils.isOffline(getContext()) &&
                        DisplayUtils.isStorageReady(getContext())) {
                    DisplayUtils.showNetworkTip(getActivity());
                    return;
                }
                // Without ready storage, a toast is shown instead. With ready storage, the
                // record's time, path, result type, record id and sub type are broadcast for
                // identification and the page finishes; a receiver must read these same extra
                // keys.
                if (DisplayUtils.isStorageReady(getContext())) {
                    if (NetworkUtils.isOffline(getContext())) {
                        DisplayUtils.showNetworkTip(getActivity());
                    } else {
                        Intent done = new Intent("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY");
                        done.putExtra("save_time", record.getTime());
                        done.putExtra("save_path", record.getKeyword());
                        done.putExtra("result_type", record.getResultType());
                        done.putExtra("rid", record.getRecordId());
                        done.putExtra("record_type", record.getSubType());
                        BroadcastHelper.send(done);
                        resultSent = true;
                        finish();
                    }
                } else {
                    showToast(R.string.c2a);
                }
            } else if (viewId == com.zaltatro.common.R.id.pop_rightmenu_history_delete) {
                QueryResponse response = new QueryResponse(getActivity(), 24);
                com.zaltatro.common.statistics.StatisticsManager.onEvent(response);
                deleteItem(index);
            }
        }
    }

    /** 点击了录音某条item后，进行音效播放 */
    class RecordItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            try {
                // Failures in data collection are swallowed so they never block playback.
                DataCollector.getInstance().onItemClick(adapterView, view, position, id);
            } catch (Throwable ignored) {
            }
            playRecord(adapterView, view, position, id);
        }

        /**
         * If the player is already playing this record's path, it stops and clears the highlight.
         * If it is playing another path, it stops and queues msgPlayRecord for the new record.
         * Otherwise the record plays at once at the rate picked from its sub type, and its row is
         * marked. In that case a null path shows a file-not-found toast instead.
         */
        public void playRecord(AdapterView<?> adapterView, View view, int position, long id) {
            MusicWrapper record = adapter.getRecord(position);
            if(record == null) return;
            adapter.updateItem(position, false, false);
            // Broadcasts that a record is about to play, before any player work.
            BroadcastHelper.send(new Intent("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD"));
            // Creates the player and the buffer sizes on first use.
            initPlayer();
            if(player.isPlaying() && player.getPlayingPath() != null) {
                if(player.isPlayingPath(record.getKeyword())) {
                    player.stop();
                    handler.obtainMessage(msgClear).sendToTarget();
                } else {
                    player.stop();
                    Message message = new Message();
                    message.what = msgPlayRecord;
                    message.obj = record.getKeyword();
                    message.arg1 = position;
                    // The record is played through the handler after 200 ms instead of at once,
                    // and the handler looks it up again by arg1.
                    handler.sendMessageDelayed(message, 200);
                }
            } else {
                if(record.getKeyword() == null) {
                    showToast(getString(com.zaltatro.common.R.string.audio_identify_file_not_found));
                    return;
                } else {
                    if(record.getSubType()==0 || record.getSubType() == 2)
                        player.play(record.getKeyword(), bufferSize8k, 8000);
                    else player.play(record.getKeyword(), bufferSize16k, 16000);
                    adapter.setPlayingPosition(position);
                }
                StatisticsManager.onEvent(new QueryResponse(getApplicationContext(), 34));
            }
        }
    }

    /**
     * Builds the player only once; the buffer sizes for 8000 and 16000 Hz are computed first, so
     * they are set before any play call.
     */
    private void initPlayer() {
        if(player == null) {
            bufferSize8k = AudioTrack.getMinBufferSize(8000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
            bufferSize16k = AudioTrack.getMinBufferSize(16000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
            player = new MusicHunterPlayer(this);
        }
    }

    /**
     * 显示历史记录
     */
    @Override
    public void showRecords(ArrayList<MusicWrapper> data) {
        // Each call replaces the adapter data, attaches the adapter and a new click listener
        // again, then shows the empty state if nothing was loaded.
        adapter.setData(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecordItemClickListener());
        showEmptyState(adapter.getCount() == 0);
    }

    @Override
    public void removeItem(int position) {
        // If the removed record is the one playing, playback stops first; its path is compared
        // with the player's current path. A null path or no player skips this step.
        MusicWrapper record = adapter.getRecord(position);
        if(record != null && record.getKeyword() != null && player != null &&
                record.getKeyword().equals(player.getPlayingPath())) {
            player.stop();
        }
        adapter.removeData(position);
        adapter.notifyDataSetChanged();
        showEmptyState(adapter.getCount() == 0);
    }

    /**
     * Empties the adapter, stops any playback and shows the empty state; an IllegalStateException
     * during these steps is logged, and the remaining steps are skipped.
     */
    @Override
    public void clearRecords() {
        try {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            if (this.player != null)
                this.player.stop();
            showEmptyState(true);
        } catch (IllegalStateException e) {
            DebugLog.e(e);
        }
    }

    /**
     * Only the empty container and its text are toggled; the list itself stays visible whether
     * empty or not.
     */
    protected void showEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayStart() {
        if(DebugLog.DEBUG)
            DebugLog.d("PcmDebug","PCMPlayer_start");
    }

    /**
     * The "LOCAL_FILE_NO_EXIST" message also shows a toast; every error then clears the highlight
     * through the handler.
     */
    @Override
    public void onPlayError(String msg) {
        if(DebugLog.DEBUG)
            DebugLog.d("PcmDebug",msg);
        if("LOCAL_FILE_NO_EXIST".equals(msg))
            showToast("本地文件不存在");
        handler.obtainMessage(msgClear).sendToTarget();
    }

    /**
     * Completion clears the highlight through the handler, the same as an error.
     */
    @Override
    public void onPlayComplete(String filePath) {
        if(DebugLog.DEBUG)
            DebugLog.d("PcmDebug","PCMPlayer_complete");
        handler.obtainMessage(msgClear).sendToTarget();
    }
}
