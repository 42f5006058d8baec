/*
 * Binds one CmmBookAlbum to a recycler row: cover via Glide, title, tag marks, play count, an
 * optional intro, and either the author or an episode count. The constructor looks up the child
 * views once. refresh, called for each bound position, casts the item and delegates to bindAlbum.
 * viewType decides between author and episode count, and it must be set through setViewType before
 * the first bind to take effect.
 */
package com.zaltatro.android.audiobook.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.CornerStatusTextView;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AlbumViewHolder extends KGRecyclerView.ViewHolder{
    
    private Context context;
    private ImageView cover;
    private CornerStatusTextView status;
    private TextView title;
    private TextView intro;
    private TextView playCount;
    private TextView author;
    private TextView episodeCount;
    private BookTagMixLayout tagLayout;
    /**
     * Stays 0 until setViewType is called. Only the value 939 switches bindAlbum to the author
     * line.
     */
    private int viewType;
    
    @Override
    public void refresh(Object object, int currentPos) {
        // Any item that is not a CmmBookAlbum makes this cast throw ClassCastException.
        bindAlbum((CmmBookAlbum) object, currentPos);
    }
    
	public AlbumViewHolder(View itemView, ViewGroup parent) {
		super(itemView);
		
		context = itemView.getContext();
		cover = (ImageView) itemView.findViewById(R.id.emo);
		status = (CornerStatusTextView) itemView.findViewById(R.id.emr);
		title = (TextView) itemView.findViewById(R.id.ems);
		intro = (TextView) itemView.findViewById(R.id.emt);
		author = (TextView) itemView.findViewById(R.id.emx);
		playCount = (TextView) itemView.findViewById(R.id.emv);
		episodeCount = (TextView) itemView.findViewById(R.id.emw);
		tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
	}
	
	
	public void bindAlbum(CmmBookAlbum albumItem, int currentPos){
		super.refresh(albumItem, currentPos);
        String coverUrl = albumItem.getSizable_cover();
        // Only a non-null URL is resized through getSizableImageUrl. A null one goes to Glide
        // unchanged.
        if (coverUrl != null) {
            coverUrl = DisplayUtils.getSizableImageUrl(KGCommonApplication.getContext(), coverUrl, 3, false);
        }
        com.bumptech.glide.Glide.with(context).load(coverUrl).placeholder(R.drawable.f3d).into(cover);
        title.setText(albumItem.getAlbum_name());
        AudiobookViewUtils.setBookTagMark(albumItem.getSpecial_tag(), tagLayout);
        AudiobookViewUtils.setCountTextFromString(albumItem.getPlay_times(), playCount);  
        String introStr = albumItem.getValidIntro();
        // Both branches set visibility because holders are reused. A row that hid its intro for
        // one album must show it again for the next one.
        if(TextUtils.isEmpty(introStr)){
        	intro.setVisibility(View.GONE);
        }else{
        	intro.setVisibility(View.VISIBLE);
        	intro.setText(introStr);
        }
        // type 939 shows the author instead of the episode count
        if(viewType == 939){
            episodeCount.setVisibility(View.GONE);
            // An empty or null author name hides the author view with GONE, so it takes no space
            // in that layout.
            if(!TextUtils.isEmpty(albumItem.getAuthor_name())){
                author.setVisibility(View.VISIBLE);
                author.setText(albumItem.getAuthor_name());   
            }else{
                author.setVisibility(View.GONE);
            }
        }else{
            author.setVisibility(View.GONE);
            episodeCount.setVisibility(View.VISIBLE);
            // Math.abs drops a negative sign before the suffix is appended, so totals of -12 and
            // 12 both show as 12集.
            episodeCount.setText((Math.abs(albumItem.getAudio_total()) + "集"));           
        }
	}
	
	public void setViewType(int type){
	    viewType = type;
	}

}
