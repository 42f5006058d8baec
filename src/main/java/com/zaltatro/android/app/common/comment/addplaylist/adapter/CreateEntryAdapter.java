/*
 * Shows a single-view-type list of text labels, with each row's container tagged with its adapter
 * position. A click reads that position, fetches the label with getItem and hands it to the
 * CreateClickListener supplied at construction. Click collection runs first, and its failures are
 * ignored.
 */
package com.zaltatro.android.app.common.comment.addplaylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class CreateEntryAdapter extends AbstractKGRecyclerAdapter<CharSequence> {

    /**
     * May be null; dispatchClick then drops the click.
     */
    private CreateClickListener clickListener;
    private Context context;

    public CreateEntryAdapter(Context context, CreateClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    /**
     * The view type is ignored because every row uses the same layout.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater
                .from(context);
        return new TextViewHolder(inflater.inflate(R.layout.a1y,
                viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }


    private class TextViewHolder extends KGRecyclerView.ViewHolder {
        StateTextView titleView;
        LinearLayout container;

        public TextViewHolder(View view) {
            super(view);
            titleView = (StateTextView) view.findViewById(R.id.fwj);
            container = (LinearLayout) view.findViewById(R.id.ge7);
            container.setOnClickListener(itemClickListener);
        }

        @Override
        public void refresh(Object item, int position) {
            bindText((CharSequence) item, position);
        }

        /**
         * The position is stored rather than the text, so the click handler reads the label from
         * the adapter data at click time.
         */
        public void bindText(CharSequence text, int position) {
            super.refresh(text, position);
            container.setTag(position);
            titleView.setText(text);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void dispatchClick(View view) {
            // Only Integer tags are accepted; a view without the position tag set in bindText is
            // ignored.
            if (view != null && view.getTag() != null && view.getTag() instanceof Integer) {
                if (clickListener != null) {
                    clickListener.onItemClick(getItem((Integer) view.getTag()));
                }
            }
        }

        @Override
        public void onClick(View view) {
            // A failure in click collection is swallowed so the click still reaches dispatchClick.
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable ignore) {

            }
            dispatchClick(view);
        }
    };

    public interface CreateClickListener {
        void onItemClick(CharSequence item);
    }
}
