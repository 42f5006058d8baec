/*
 * Minimal MineTabBaseFragment showing a vertical list of 30 numbered text rows, with its
 * RecyclerView exposed as the scrollable view and a tab type of -1.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class TestMineTabBaseFragment extends MineTabBaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private TextAdapter adapter;
    private LinearLayoutManager layoutManager2;

    @Override
    protected int getTabType() {
        return -1;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is set up while the view is created, so getScrollableView returns null before
        // onCreateView.
        rootView = inflater.inflate(R.layout.aqb, container, false);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.c39);
        layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager2);
        adapter = new TextAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fixed-size adapter with a single view type; it holds no data, and each row shows its own
     * index.
     */
    private class TextAdapter extends RecyclerView.Adapter{


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a bare TextView created in code, with no inflated layout or layout
            // params.
            TextView textView = new TextView(getContext());
            TextViewHolder viewHolder = new TextViewHolder(textView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
            textViewHolder.bindPosition(position);
        }

        @Override
        public int getItemCount() {
            return 30;
        }

        private class TextViewHolder extends RecyclerView.ViewHolder{

            /**
             * Text size is set once when the holder is created, so recycled holders keep it and
             * binding only changes the text.
             */
            public TextViewHolder(View itemView) {
                super(itemView);
                ((TextView) itemView).setTextSize(20);
            }

            /**
             * Shows the row index as text, from 0 to 29.
             */
            public void bindPosition(int position){
                ((TextView)itemView).setText(position + "");
            }
        }

    }
}
