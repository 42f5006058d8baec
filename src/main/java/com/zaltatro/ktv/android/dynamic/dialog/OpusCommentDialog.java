package com.zaltatro.ktv.android.dynamic.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.dto.sing.opus.CommentData;
import com.zaltatro.dto.sing.opus.SGetOpusCommentList;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.GetOpusCommentListProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a feed opus in a dialog: how many there are, the first page of them (who wrote
 * what), and a button that hands on to the send listener to write one.
 */
public class OpusCommentDialog extends Dialog {

    /** Hears the user asking to write a comment. */
    public interface SendListener {
        void onSend();
    }

    private static final int PAGE_SIZE = 20;

    private final KtvBaseFragment fragment;
    private final long opusId;
    private final ArrayAdapter<String> adapter;
    private SendListener sendListener;

    public OpusCommentDialog(KtvBaseFragment fragment, long opusId, int commentNum) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.opusId = opusId;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText("评论 " + commentNum);
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button send = new Button(getContext());
        send.setText("写评论");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sendListener != null) {
                    sendListener.onSend();
                }
            }
        });
        root.addView(send);
        setContentView(root);
    }

    public void setSendListener(SendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void show() {
        super.show();
        new GetOpusCommentListProtocol(getContext()).loadOpusComments(opusId, PAGE_SIZE, 0, 0, 0, 0,
                new GetOpusCommentListProtocol.OpusCommentListCallback() {
                    @Override
                    public void onSuccess(SGetOpusCommentList result) {
                        if (!fragment.isAlive() || result == null || result.getCommentList() == null) {
                            return;
                        }
                        List<String> rows = new ArrayList<>();
                        for (CommentData comment : result.getCommentList()) {
                            if (comment != null) {
                                rows.add(comment.getPlayerNick() + "：" + comment.getContent());
                            }
                        }
                        adapter.clear();
                        adapter.addAll(rows);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                    }
                });
    }
}
