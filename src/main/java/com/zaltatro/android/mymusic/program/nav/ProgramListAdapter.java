/*
 * Binds LocalProgram items to KGRecyclerView rows showing a checkbox, a cover, a title, a rank and
 * a tag mark. The data list and the selection come from BaseProgramAdapter (mDatas,
 * getSelectedItems). The checkbox is set only when a row binds, so callers must notify the adapter
 * after they change the selection. removePrograms changes only the data list, and clearing the
 * selection is left to the caller.
 */
package com.zaltatro.android.mymusic.program.nav;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 编辑模式下的电台列表 KGRecyclerView adapter
 */
public class ProgramListAdapter extends BaseProgramAdapter<LocalProgram> {

    private DelegateFragment fragment;
    private LayoutInflater inflater;

    public ProgramListAdapter(DelegateFragment fragment) {
        super();
        this.fragment = fragment;
        // The inflater is taken once from the fragment here and reused for every row.
        inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public long getItemId(int position) {
        // The program id is used when the position is inside the data. Otherwise the position
        // itself is returned, so position 5 on a 3-item list yields 5.
        if (mDatas != null && position >= 0 && position < mDatas.size()) {
            return mDatas.get(position).getProgramId();
        }
        return position;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params from XML, which is why
        // ProgramViewHolder sets them again.
        View view = inflater.inflate(R.layout.ah8, null);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // A null holder is skipped silently.
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    public class ProgramViewHolder extends KGRecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView rank;
        View container;
        CheckBox checkBox;
        BookTagMixLayout tagLayout;

        @Override
        public void refresh(Object o, int position) {
            bind((LocalProgram) o, position);
        }

        public ProgramViewHolder(View itemView) {
            super(itemView);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and wraps
            // its height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            cover = (ImageView) itemView.findViewById(R.id.cv_);
            title = (TextView) itemView.findViewById(R.id.cv3);
            rank = (TextView) itemView.findViewById(R.id.cv9);
            container = itemView.findViewById(R.id.b8m);
            checkBox = (CheckBox) itemView.findViewById(R.id.qa);
            tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
        }

        public void bind(LocalProgram item, int position) {
            // Checked state comes from the shared selection list through equals, so a recycled
            // holder always shows the selection of its current item.
            if (getSelectedItems().contains(item)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            title.setText(item.getName());
            // The rank value is put into a format string taken from resources.
            rank.setText(String.format(fragment.getString(com.zaltatro.common.R.string.kg_singer_program_rank_format), item.getRank()));
            // The "{size}" placeholder is replaced with "150", so ".../{size}/a.jpg" becomes
            // ".../150/a.jpg". A null or empty URL becomes an empty string.
            String img = !TextUtils.isEmpty(item.getImgUrl()) ? item.getImgUrl().replace("{size}", "150") : "";
            com.bumptech.glide.Glide.with(fragment.getActivity()).load(img)
                    .placeholder(R.drawable.f0_).error(R.drawable.f08).crossFade().into(cover);
            AudiobookViewUtils.setBookTagMark(item.getSpecial_tag(), tagLayout);
        }
    }

    public void removePrograms(List<LocalProgram> programList) {
        // removeAll matches through equals. A null or empty list does nothing. No notification is
        // sent here, so the caller must call notifyDataSetChanged.
        if(CollectionUtils.isNotEmpty(programList)) {
            getDatas().removeAll(programList);
        }
     }
}
