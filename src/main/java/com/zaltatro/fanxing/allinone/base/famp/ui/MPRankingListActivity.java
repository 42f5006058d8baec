/*
 * Shows a bottom-anchored dialog listing ranking entries parsed from a JSON intent extra. onCreate
 * parses and filters the list first and finishes at once when nothing valid remains; otherwise it
 * registers with the container's IPC listeners, builds a dialog backed by a RecyclerView and shows
 * it. Any dismissal, whether by outside touch, back or IPC messages 1, 8 or 30, schedules finish
 * 300 ms later, and onDestroy unregisters and dismisses a dialog that is still showing.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity.MPRankingListItem;
import com.zaltatro.fanxing.allinone.base.famp.ui.list.adapter.RankingListAdapter;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;
import com.zaltatro.fanxing.allinone.provider.component.FAActivityProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Mp排行榜弹窗
 *
 */
@FragmentId(id = 841679117)
public class MPRankingListActivity extends FAActivityProvider implements MessageListener {

    private Dialog dialog;
    private List<MPRankingListItem> rankingItems;
    private RankingListAdapter adapter;

    private RecyclerView recyclerView;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = parseRankingList();
        if (!success) {
            finish();
            return;
        }
        ContainerHolder.getContainer().getIpc().addListener(this);
        setContentView(AppResourceIds.LayoutIds.activityContainer);
        buildDialog();
        dialog.show();
    }

    /**
     * @return true: success, false: failed
     */
    private boolean parseRankingList() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String listStr = intent.getStringExtra("rankingList");
        // A missing or empty rankingList extra fails before Gson is reached.
        if (TextUtils.isEmpty(listStr)) {
            return false;
        }
        // Gson turns the JSON array into a list of MPRankingListItem through the TypeToken's
        // generic type.
        rankingItems = JsonUtils.getGson().fromJson(listStr, new TypeToken<List<MPRankingListItem>>() {
        }.getType());
        // Gson returns null for the literal JSON null, and an empty array gives an empty list;
        // both count as failure.
        if (rankingItems == null || rankingItems.isEmpty()) {
            return false;
        }
        // remove invalid items (userInfo should be non-null)
        Iterator<MPRankingListItem> iterator = rankingItems.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        while (iterator.hasNext()) {
            if (iterator.next().userInfo == null) {
                iterator.remove();
            }
        }
        // Example: three parsed items with one null userInfo leave two and return true; if all
        // three lack userInfo the list empties and false is returned.
        return !rankingItems.isEmpty();
    }

    /**
     * 创建弹窗
     */
    private void buildDialog() {
        dialog = new Dialog(this, AppResourceIds.ValueIds.bottomDialogTheme);
        // Unlike the confirm dialog, this one closes on an outside touch, which still reaches the
        // dismiss listener below.
        dialog.setCanceledOnTouchOutside(true);
        ViewGroup dialogContentView = (ViewGroup) View.inflate(this, AppResourceIds.LayoutIds.rankingListDialog, null);
        recyclerView = (RecyclerView) dialogContentView.findViewById(AppResourceIds.StringIds.rankingRecyclerView);
        adapter = new RankingListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Items reach the adapter before the dialog is shown, so the first layout already has
        // them.
        adapter.replaceItems(rankingItems);
        dialog.setContentView(dialogContentView);
        Window window = dialog.getWindow();
        // getWindow can return null, so the layout changes are applied only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // finish runs 300 ms after any dismissal instead of at once, so the
                        // activity outlives the dialog by that interval.
                        finish();
                    }
                }, 300L);
            }
        });
    }

    private void dismissDialog() {
        // The checks run when the posted task executes on the main thread, because the activity
        // may start finishing between the post and the run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null || isFinishing()) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener in onCreate so no messages arrive after destruction.
        ContainerHolder.getContainer().getIpc().removeListener(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
            case 8:
            case 30:
                // These messages dismiss the dialog instead of finishing directly, so the activity
                // ends through the delayed finish in the dismiss listener.
                dismissDialog();
                break;
        }
    }
}
