/*
 * Adapts a list of recommended audiobook albums to RecyclerView cards. Items come from the
 * TypedListAdapter base through getItem and size, and onBindViewHolder hands each one to
 * AlbumViewHolder, which fills in the cover, title, tag marks, play count and episode count. Each
 * bound album is stored as the tag of the card's root view. A tap reads it back, opens that
 * album's detail page from the owning fragment using the fragment's source path, and reports a
 * click event.
 */
package com.zaltatro.android.audiobook.rec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.widget.AiSecondaryIconText;
import com.zaltatro.android.aiRead.widget.KGHeightWidthImageView;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.audiobook.widget.TypedListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AlbumRecAdapter  extends TypedListAdapter<AudioBookAlbumBean> {
    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the views of one album card. The click listener is set once in the constructor, while
     * the album it acts on changes with each rebind through the root view's tag.
     */
    public class AlbumViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener{
        private ViewGroup rootView;
        private KGHeightWidthImageView coverView;
        private BookTagMixLayout tagMixLayout;
        private TextView titleView;
        private AiSecondaryIconText playCountView;
        private AiSecondaryIconText totalCountView;
        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView=(ViewGroup)itemView.findViewById(R.id.h0h);
            coverView=(KGHeightWidthImageView)itemView.findViewById(R.id.ggy);
            tagMixLayout=(BookTagMixLayout)itemView.findViewById(R.id.gk6);
            titleView=(TextView)itemView.findViewById(R.id.axs);
            playCountView=(AiSecondaryIconText)itemView.findViewById(R.id.emv);
            playCountView.setPressAlpha(1);
            totalCountView=(AiSecondaryIconText)itemView.findViewById(R.id.emw);
            totalCountView.setPressAlpha(1);
            rootView.setOnClickListener(this);
        }
        /**
         * Entry point that onBindViewHolder reaches through the base holder type; the object must
         * be an AudioBookAlbumBean or the cast fails.
         */
        @Override
        public void bind(Object object,int position){
            bindAlbum((AudioBookAlbumBean)object,position);
        }
        public void bindAlbum(AudioBookAlbumBean albumBean,int position){
            super.bind(albumBean, position);
            String coverPath=albumBean.getSizable_cover();
            // A null cover path becomes an empty string and is not resized; any other path goes
            // through DisplayUtils.getSizedImageUrl before Glide loads it.
            coverPath=coverPath==null?"":
                    DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), coverPath, 2, false);
            Glide.with(KGCommonApplication.getContext())
                    .load(coverPath).into(coverView);
            titleView.setText(albumBean.getAlbum_name());
            AudiobookViewUtils.setCountTextFromString(albumBean.getPlay_times(),playCountView);
            AudiobookViewUtils.setBookTagMark(albumBean.getSpecial_tag(),tagMixLayout);
            // Play times arrive as a string; parseNumber is given 0 as its fallback, and the
            // number is then passed through formatCount.
            playCountView.setText(AudioBookFormatter.formatCount(StringUtils.parseNumber(albumBean.getPlay_times(),0)));
            // The episode total is formatted the same way and followed by the fixed unit text "集".
            String audio_total=AudioBookFormatter.formatCount(albumBean.getAudio_total())+"集";
            totalCountView.setText(audio_total);
            // onAlbumClick casts this bean back, so a recycled card always opens the album it
            // currently shows.
            rootView.setTag(albumBean);

        }
        @Override
        public void onClick(View v) {
            // Any Throwable from click collection is swallowed, so onAlbumClick still runs.
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {

            }
            onAlbumClick(v);
        }
        public void onAlbumClick(View v){
            AudioBookAlbumBean albumBean=(AudioBookAlbumBean)v.getTag();
            // Navigation and the REC_ALBUM_CLICK event both use the fragment's source path, and
            // the event carries the album id as ivar1.
            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment,albumBean.getAlbum_id(),
                    fragment.getSourcePath());
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.REC_ALBUM_CLICK).setIvar1(String.valueOf(albumBean.getAlbum_id()))
            .setFo(fragment.getSourcePath()));
        }
        
    }
    public AlbumRecAdapter(DelegateFragment fragment){
        this(fragment,false);
    }
    /**
     * Context and inflater are read from the fragment once here, and every card is later inflated
     * with this inflater.
     */
    public AlbumRecAdapter(DelegateFragment fragment,boolean taskNav){
        this.fragment=fragment;
        context=fragment.getContext();
        inflater=fragment.getLayoutInflater();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, so RecyclerView adds the view itself; every
        // view type gets the same album card layout.
        View itemView=inflater.inflate(R.layout.abj,parent,false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Goes through the base BookRecViewHolder.bind, which AlbumViewHolder overrides to call
        // bindAlbum with the item at this position.
        if(holder!=null){
           ((KGBookRecRecyclerView.BookRecViewHolder)holder).bind(getItem(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return size();
    }
}
