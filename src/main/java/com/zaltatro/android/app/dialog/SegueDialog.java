/*
 * Shows a user's Segue records in a dialog whose body holds a ViewFlipper that switches between an
 * empty-or-error view and a RecyclerView list. onCreate requests the records on the io scheduler
 * and applies the result on the main thread, ignoring it if the dialog is no longer showing.
 * Choosing a record in the adapter comes back through onResult, which forwards it to the caller's
 * callback and hides the dialog. The go button instead runs SegueJoinAction, which reads activity
 * and userId directly from this dialog.
 */
package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.app.dialog.adapter.SegueRecordAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.useraccount.utils.ResultCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 展示 Segue 记录的对话框
 */
public class SegueDialog extends BaseFragmentDialog implements ResultCallback<SegueProtocol.SegueInfo> {
    private RecyclerView recordRecycler;
    private SegueRecordAdapter adapter;
    private ResultCallback<SegueProtocol.SegueInfo> callback;
    private ViewFlipper flipper;
    private TextView segueButton;
    /**
     * Package-private so that SegueJoinAction can read activity and userId.
     */
    Activity activity;
    long userId;

    public SegueDialog(long userId, Activity activity, ResultCallback<SegueProtocol.SegueInfo> callback) {
        super(activity);
        this.userId = userId;
        setOwnerActivity(activity);
        this.activity = activity;
        setTitleDividerVisible(false);

        // recordRecycler is assigned in createBodyViews, so that method must have run by the time
        // the adapter is attached below.
        buildLayout();
        this.callback = callback;
        View view = findViewById(R.id.kg_dialog_bottom_divider_bold);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        adapter = new SegueRecordAdapter(this.activity);
        recordRecycler.setAdapter(adapter);

        adapter.setCallback(this);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate starts a new request, and the isShowing checks below drop any reply that
        // arrives after the dialog has closed.
        SegueProtocol.requestMySegue().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<SegueProtocol.MySegueResult>() {
            @Override
            public void call(SegueProtocol.MySegueResult SegueResult) {
                showResult(SegueResult);
            }

            public void showResult(SegueProtocol.MySegueResult SegueResult) {
                if (!isShowing()) {
                    return;
                }
                boolean isEmpty = false;
                // A null result, null data, or a null or empty list all count as empty. For
                // example, data with an empty list gives isEmpty true and child 1, while a list of
                // 3 gives child 2 and fills the adapter.
                if (SegueResult == null || SegueResult.data == null) {
                    isEmpty = true;
                } else {
                    isEmpty = SegueResult.data.self_song_lead_list == null || SegueResult.data.self_song_lead_list.isEmpty();
                }
                flipper.setDisplayedChild(isEmpty ? 1 : 2);

                if (!isEmpty) {
                    adapter.setData(SegueResult.data.self_song_lead_list);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showError(throwable);
            }

            public void showError(Throwable e) {
                if (!isShowing()) {
                    return;
                }
                // An error shows the same child as an empty result.
                flipper.setDisplayedChild(1);
            }
        });

    }


    @Override
    protected View createTitleView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_chat_mare_song_title, null, false);
    }

    @Override
    protected View[] createBodyViews() {
        final View[] views = new View[1];
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chat_mare_song, null, false);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        recordRecycler = (RecyclerView) view.findViewById(R.id.mare_song_record_rv);
        recordRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only the last spacing argument is nonzero: 10dp converted to pixels.
        recordRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, 0, DisplayUtils.dipToPx(10.0F)));

        segueButton = view.findViewById(R.id.go_segue);
        segueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The join action runs with null sources, which it never reads.
                new SegueJoinAction(SegueDialog.this).onAction(null);
            }
        });

        views[0] = view;
        return views;
    }

    /**
     * Uses hide rather than dismiss, so the dialog window is hidden but not dismissed.
     */
    @Override
    public void onResult(SegueProtocol.SegueInfo segueInfo) {
        if (callback != null) {
            callback.onResult(segueInfo);
        }
        hide();
    }
}
