package com.zaltatro.android.app.dialog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.useraccount.utils.ResultCallback;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own lead (segue) records in the segue dialog: each row shows the song and its
 * singer, and a tap hands the record to the callback.
 */
public class SegueRecordAdapter extends RecyclerView.Adapter<SegueRecordAdapter.RecordHolder> {

    private final Context context;
    private final List<SegueProtocol.SegueInfo> records = new ArrayList<>();
    private ResultCallback<SegueProtocol.SegueInfo> callback;

    public SegueRecordAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(ResultCallback<SegueProtocol.SegueInfo> callback) {
        this.callback = callback;
    }

    public void setData(List<SegueProtocol.SegueInfo> data) {
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        final SegueProtocol.SegueInfo info = records.get(position);
        holder.title.setText(info.song_name);
        holder.subtitle.setText(info.singer_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RecordHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            subtitle = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
