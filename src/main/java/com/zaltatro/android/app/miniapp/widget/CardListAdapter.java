/*
 * Shows a list of CardItem entries in a KGRecyclerView, with every row inflated from the same
 * layout and filled by a CardViewHolder. onBoundViewHolder passes the item at the position to the
 * holder's refresh. refresh casts it back to CardItem and calls bind, which loads the item's
 * drawable resource into the image view with Glide and sets the name text.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

/**
 * 卡片列表
 */
public class CardListAdapter extends AbstractKGRecyclerAdapter<CardListAdapter.CardItem> {

    private Context context;
    private LayoutInflater inflater;

    public CardListAdapter(Context context, ArrayList<CardItem> data) {
        super(data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's own layout_ attributes are not resolved
        // against the RecyclerView. Each new holder gets the adapter's context for Glide.
        View view = inflater.inflate(R.layout.bws, null);
        return new CardViewHolder(view, context);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // A null holder is skipped, not refreshed.
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }


    private static class CardViewHolder extends KGRecyclerView.ViewHolder {

        ImageView icon;
        TextView nameText;
        private Context context;

        public CardViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            icon = (ImageView) view.findViewById(R.id.krj);
            nameText = (TextView) view.findViewById(R.id.krk);
        }


        public void bind(CardItem item, int position) {
            // The superclass refresh runs first with the same item and position, then the image
            // and name are filled in.
            super.refresh(item, position);
            // imageRes is boxed to Integer so Glide loads it as a resource id.
            Glide.with(context).load(Integer.valueOf(item.imageRes)).into(icon);
            nameText.setText(item.name);
        }


        @Override
        public void refresh(Object item, int position) {
            CardItem cardItem = (CardItem) item;
            bind(cardItem, position);
        }
    }


    public static class CardItem {

        /**
         * imageRes must be a drawable resource id, because bind passes it to Glide.
         */
        public int imageRes;
        public String name;
        public int sortOrder;

        public CardItem(int imageRes, String name, int sortOrder) {
            this.imageRes = imageRes;
            this.name = name;
            this.sortOrder = sortOrder;
        }
    }
}
