/*
 * List adapter for radio channels. setRadios replaces radioList, and refreshList rebuilds the
 * shown data: it merges radioList and extraList into the reused mergedList, sorts ChannelListItem
 * entries by descending sequence, cuts the result to 200 and adds it. Rows use view type 4 and are
 * bound by RadioViewHolder. It fills the cover, title, path and played percentage from the channel
 * header and, in edit mode, a checkbox that reflects the adapter's selection.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.nav.ProgramNavAdapter;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioListAdapter extends ProgramNavAdapter<RadioItem> {

    /**
     * radioList holds the channels from setRadios, and extraList is appended after them on every
     * refresh. The getters return these live lists, so outside changes show on the next
     * refreshList.
     */
    protected ArrayList<RadioItem> radioList = new ArrayList<>();
    protected ArrayList<RadioItem> extraList = new ArrayList<>();
    /**
     * A scratch list reused by mergeLists; refreshList replaces it with the limited copy when the
     * merge exceeds 200.
     */
    private ArrayList<RadioItem> mergedList = new ArrayList<>();

    protected DelegateFragment fragment;
    protected LayoutInflater layoutInflater;
    protected Context context;

    public RadioListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        context = this.fragment.getContext();
        layoutInflater = fragment.getLayoutInflater(null);
    }

    public ArrayList<RadioItem> getRadioList() {
        return radioList;
    }

    public List<RadioItem> getExtraList(){
        return extraList;
    }

    public void setRadios(List<ChannelListItem> radioList){
        this.radioList.clear();
        // Null or empty input leaves radioList empty, and the list is rebuilt either way.
        if(CollectionUtils.isNotEmpty(radioList)){
            this.radioList.addAll(radioList);
        }

        refreshList();
    }
    
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Only view type 4 gets a holder; other types return null, which onBoundViewHolder skips.
        if(viewType == 4){
            RadioViewHolder wrapViewHolder = new RadioViewHolder(layoutInflater.inflate(R.layout.ajy, null));
            return wrapViewHolder;
        }
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position),position);
        }
    }
    
    protected void refreshList() {
        clearData();

        // When all entries are ChannelListItem, sorting before limiting keeps the 200 highest
        // sequences: of 250 channels, the 50 lowest are dropped.
        mergeLists(radioList, extraList);
        sortIfNeeded(mergedList);

        mergedList = (ArrayList<RadioItem>)limitList(mergedList);

        addData(mergedList);
    }

    /**
     * Returns the same list when it has 200 entries or fewer, and a new list of the first 200
     * otherwise; null stays null.
     */
    private List<RadioItem> limitList(ArrayList<RadioItem> source){

        if(source == null){
            return null;
        }

        if(source.size() > 200){
            return new ArrayList<>(source.subList(0,200));
        }

        return source;
    }

    private void sortIfNeeded(List<RadioItem> channels) {
        //channels支持空
        if (channels != null && channels.size() > 0) {
            sortByLatest(channels);
        }

    }

    /**
     * 按sequence倒序排列
     */
    public static void sortByLatest(final List<RadioItem> channels) {
        if (!CollectionUtils.isNotEmpty(channels)) {
            return;
        }
        Collections.sort(channels, new Comparator<RadioItem>() {
            @Override
            public int compare(RadioItem sis1, RadioItem sis2) {

                if ((sis1 instanceof ChannelListItem) && (sis2 instanceof ChannelListItem)) {
                    // Long.signum maps the long difference to -1, 0 or 1 for the int result. With
                    // sequences 5 and 9, compare gives 1, so 9 sorts first. Pairs where either
                    // side is not a ChannelListItem compare as equal.
                    return Long.signum(((ChannelListItem)sis2).getSequence() - ((ChannelListItem) sis1).getSequence());
                }else{
                    return 0;
                }

            }
        });
    }

    private void mergeLists(ArrayList<RadioItem> list1, ArrayList<RadioItem> list2){
        // Cleared first so each refresh holds only the current two lists, not the previous merge
        // as well.
        mergedList.clear();
        if(list1 != null && list1.size() > 0){
            mergedList.addAll(list1);
        }

        if(list2 != null && list2.size() > 0){
            mergedList.addAll(list2);
        }
    }
    
    public class RadioViewHolder extends KGRecyclerView.ViewHolder {

        private SkinCustomCheckbox checkBox;
        public KGCornerImageView cover;
        public TextView titleView;
        public TextView pathView;
        public TextView progressView;
        public View dividerView;

        private BookTagMixLayout tagLayout;

        @Override
        public void refresh(Object data, int position) {
            bindItem((RadioItem)data,position);
        }

        public RadioViewHolder(View itemView){
            super(itemView);

            checkBox = (SkinCustomCheckbox)itemView.findViewById(R.id.he6);
            cover = (KGCornerImageView)itemView.findViewById(R.id.gpl);
            titleView = (TextView)itemView.findViewById(R.id.gpm);
            pathView = (TextView)itemView.findViewById(R.id.hl3);

            progressView = (TextView)itemView.findViewById(R.id.hl4);

            dividerView = itemView.findViewById(R.id.l_);

            tagLayout = (BookTagMixLayout)itemView.findViewById(R.id.gk6);
        }

        public void bindItem(RadioItem radioItem,int position){
            // The base refresh runs first. Only ChannelListItem entries with a non-null header
            // fill the views, so other entries keep what the recycled holder showed.
            super.refresh(radioItem,position);

            if(radioItem instanceof ChannelListItem){
                SongItem2 songItem = ((ChannelListItem) radioItem).getHeader();

                if(songItem != null) {
                    if(RadioListAdapter.this.isEditMode()){
                        checkBox.setVisibility(View.VISIBLE);

                        // Both checked states are set explicitly because holders are reused across
                        // rows.
                        if(RadioListAdapter.this.getSelectedItems().contains(radioItem)){
                            checkBox.setChecked(true);
                        }else{
                            checkBox.setChecked(false);
                        }

                    }else{
                        checkBox.setVisibility(View.GONE);
                    }

                    AudiobookViewUtils.setBookTagMark(songItem.getVersion(),tagLayout);
                    // The header's author value goes through resizeImageUrl and is loaded as the
                    // cover, with the placeholder shown meanwhile.
                    String thumb = DisplayUtils.resizeImageUrl(fragment.getContext(), songItem.getAuthor(), 2,false);
                    Glide.with(fragment)
                            .load(thumb).placeholder(R.drawable.f0_)
                            .into(cover);

                    titleView.setText(songItem.getTitle());
                    pathView.setText(songItem.getPath());

                    long delay = songItem.getDelay();

                    progressView.setVisibility(View.VISIBLE);
                    // The played share is delay times 100 divided by buffer size, truncated, so
                    // delay 30 with size 120 gives 25. A size of 0 or less keeps 0% and skips the
                    // division.
                    String ratio = "已播0%";

                    if(songItem.getBufferSize()>0) {
                        long ratioLong = delay * 100 / songItem.getBufferSize();
                        ratio = "已播" + ratioLong + "%";
                    }
                    progressView.setText(ratio);
                }


            }
        }

    }


}
