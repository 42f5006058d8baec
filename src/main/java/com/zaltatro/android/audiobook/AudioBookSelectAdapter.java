/*
 * Backs the chapter-picking grid of a paid audiobook: one cell per chapter with its trimmed name,
 * its episode number and either a purchase status label or a check box. setData replaces the
 * chapters and resets a parallel list of selection flags, so calls that read or write flags by
 * position must come after it. Chapters counted as purchased (bought locally, or with privilege
 * status bits in mask 6) and chapters free for listen-book VIPs show a label instead of a check
 * box and are skipped by selectAll. A hash filter pre-checks the first matching chapter the first
 * time its cell is drawn.
 */
package com.zaltatro.android.audiobook;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书章节选择加载
 */
public class AudioBookSelectAdapter extends BaseAdapter {

    /**
     * Created on the first setData and reused after that; null before it, which getCount reports
     * as 0.
     */
    private List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> audioBooks;
    private Context context;

    /**
     * One flag per chapter by position, rebuilt all false by each setData; null before the first
     * setData.
     */
    private List<Boolean> selectedFlags;
    /**
     * Hash of a chapter to pre-select, matched case-insensitively in getView and cleared after its
     * first match.
     */
    private String hashFilter;

    /**
     * Page shown by this adapter, set by setData.
     */
    private int pageNo;
    /**
     * Added to the 1-based position when this adapter shows the current page.
     */
    private int pageOffset;
    private int currentPage;// 当前选择的集数的页码

    public AudioBookSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return audioBooks == null ? 0 : audioBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return getAudioBook(position);
    }

    public AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo getAudioBook(int position) {
        return audioBooks == null ? null : audioBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioBookSelectViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dj, null);
            holder = new AudioBookSelectViewHolder();
            holder.statusView = convertView.findViewById(R.id.f0p);
            holder.nameView = convertView.findViewById(R.id.f0o);
            holder.checkIcon = convertView.findViewById(R.id.eol);
            holder.indexView = convertView.findViewById(R.id.f0n);
            convertView.setTag(holder);
        } else {
            holder = (AudioBookSelectViewHolder) convertView.getTag();
        }

        AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo audioBookInfo = audioBooks.get(position);
        holder.nameView.setText(trimFileName(audioBookInfo.getFilename()));

        // 集数-名称序号
        int index = -1;
        // On the current page the number is position + 1 + pageOffset; other pages count 50
        // chapters per page. Example: pageNo 3, position 4 gives 50*2+4+1 = 105; on the current
        // page with pageOffset 120 the same cell shows 125.
        if (currentPage == pageNo) {
            index = position + 1 + pageOffset;
        } else {
            index = 50 * (pageNo - 1) + position + 1;
        }
        // Smaller text for longer numbers: 15sp up to 99, 13sp for 100 to 999, 10sp from 1000.
        if (index >= 1000) {
            holder.indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else if (index >= 100) {
            holder.indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            holder.indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        holder.indexView.setText(String.valueOf(index));

        if (isPurchased(audioBookInfo)) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("已购");
        } else if (isVipFree(audioBookInfo)) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("会员免费");
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
            // The filter is consumed on its first match, so later rebinds and other cells with the
            // same hash are not forced on; the flag stays set until changed.
            if (!TextUtils.isEmpty(hashFilter)) {
                if (hashFilter.equalsIgnoreCase(audioBookInfo.getHash())) {
                    hashFilter = "";
                    selectedFlags.set(position, true);
                }
            }
            if (selectedFlags.get(position)) {
                holder.checkIcon.setSelected(true);
            } else {
                holder.checkIcon.setSelected(false);
            }
        }

        return convertView;
    }

    /**
     * trim 歌名 歌手信息
     */
    public String trimFileName(String fileName) {
        // Drops the text up to the first " - ", or failing that the first "-", and trims the rest:
        // "Artist - Chapter 1" gives "Chapter 1". A dash at index 0, no dash, or an empty or null
        // name returns the input unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            int i = fileName.indexOf(" - ");
            int j = 3;
            if (i == -1) {
                i = fileName.indexOf("-");
                j = 1;
            }
            if (i > 0) {
                fileName = fileName.substring(i + j, fileName.length()).trim();
            }
        }
        return fileName;
    }

    class AudioBookSelectViewHolder {
        TextView nameView;
        TextView statusView;
        ProgramSelectSwitchIcon checkIcon;
        TextView indexView;
    }

    /**
     * Copies the given chapters into the adapter's own list and resets every selection, so earlier
     * ticks are lost; a null list throws from addAll.
     */
    public void setData(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> data, int pageIndex) {
        if (audioBooks == null) {
            audioBooks = new ArrayList<>();
        }
        audioBooks.clear();
        audioBooks.addAll(data);


        selectedFlags = new ArrayList<>();
        for (int i = 0; i < audioBooks.size(); ++i) {
            selectedFlags.add(false);
        }
        this.pageNo = pageIndex;
        notifyDataSetChanged();
    }

    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    /**
     * Does not check isSelectable; the caller decides whether the position may be ticked.
     */
    public void setChecked(int position, boolean isChecked) {
        selectedFlags.set(position, isChecked);
        notifyDataSetChanged();
    }

    /**
     * Ticking all skips purchased and VIP-free chapters, while clearing unticks every position;
     * does nothing before setData or when there are no chapters.
     */
    public void selectAll(boolean isChecked) {
        if (!CollectionUtils.isNotEmpty(selectedFlags)) {
            return;
        }
        if (isChecked) {
            for (int i = 0; i < selectedFlags.size(); ++i) {
                if (isSelectable(audioBooks.get(i))) {
                    selectedFlags.set(i, true);
                }
            }
        } else {
            for (int i = 0; i < selectedFlags.size(); ++i) {
                selectedFlags.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only chapters marked as locally bought and does not call notifyDataSetChanged, so
     * visible cells keep their old state until the next refresh.
     */
    public void unselectLocalBought() {
        for (int i = 0; i < getCount(); i++) {
            if (getAudioBook(i) != null && getAudioBook(i).isLocalBuyed()) {
                selectedFlags.set(i, false);
            }
        }
    }

    /**
     * 已购和VIP免费不能被选中
     *
     * @return 是否可以选中
     */
    public boolean isSelectable(AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo bookInfo) {
        return !isPurchased(bookInfo) && !isVipFree(bookInfo);
    }

    public boolean isPurchased(AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo bookInfo) {
        if (bookInfo.isLocalBuyed()) {
            return true;
        }
        // Any of the status bits in mask 6 counts as purchased; chapters not bought locally need a
        // non-null privilege info.
        return (bookInfo.getPrivilege_info().getStatus() & 6) > 0 ? true : false;
    }

    public boolean isVipFree(AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo bookInfo) {
        int failprocess = bookInfo.getFail_process();
        // Needs both the album flag in fail_process and the current user being a listen-book VIP,
        // so the result follows changes in VIP status.
        return MusicTypeFlags.hasAlbumFlag(failprocess) && ListenBookVipUtils.isListenBookVip();
    }

    public boolean isChecked(int position) {
        return selectedFlags.get(position);
    }

    public void setHashFilter(String hash) {
        this.hashFilter = hash;
    }

}
