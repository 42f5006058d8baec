/*
 * Adapts locally saved programs, wrapped as LocalProgramItem, into grid rows. Each item supplies
 * its own view type, only type 0 gets a holder, and header or footer positions span the full row.
 * Prepend and remove change the backing list directly through LocalProgramUtils.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

import java.util.List;

public class LocalProgramAdapter extends BaseBookAdapter<LocalProgramItem> {

    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;

    public LocalProgramAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        context = fragment.getContext();
        inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Any other type gets a null holder, and onBoundViewHolder then skips binding it.
        if (viewType == 0) {
            return new LocalProgramViewHolder(inflater.inflate(R.layout.b3u, null), fragment);
        }
        return null;
    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }

    @Override
    public int getItemType(int position) {
        // getItem returns null outside the data range, so header and footer positions fall back to
        // the base type.
        if (getItem(position) != null) {
            return getItem(position).getViewType();
        }
        return super.getItemType(position);
    }

    public int resolveSpanSize(int position, int numberMax) {
        // With numberMax 3, for example, a header or footer takes all three columns and each
        // program cell takes one.
        return isHeader(position) || isFooter(position) ? numberMax : 1;
    }

    public void prependPrograms(List<LocalProgram> data) {
        // New programs go in front of the existing ones.
        LocalProgramUtils.insertPrograms(getItems(), data);
    }

    public void removePrograms(List<LocalProgram> programList) {
        LocalProgramUtils.removePrograms(getItems(), programList);
    }
}
