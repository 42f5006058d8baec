package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ChildSingerItem;
import com.zaltatro.android.remix.R;

/**
 * 歌手详情页-所在酷群: the group's cover, name and intro, and a voice button that shows whether
 * the group's voice is playing. A tap on the row or on the button goes to the item's listener.
 */
public class SectionViewHolder extends AbsIntroHolder {

    /** Hears the taps on a group row. */
    public interface ChildListener {
        void onChildClick(ChildBean childBean);

        void onVoiceClick(ChildBean childBean);
    }

    private ImageView coverView;
    private TextView nameView;
    private TextView introView;
    private ImageView voiceView;

    public SectionViewHolder(DelegateFragment delegate) {
        super(delegate, R.layout.singer_kuqun_section);
    }

    @Override
    protected void initViews() {
        super.initViews();
        coverView = findView(R.id.kuqun_cover);
        nameView = findView(R.id.kuqun_name);
        introView = findView(R.id.kuqun_intro);
        voiceView = findView(R.id.kuqun_voice);
    }

    public void bind(ChildSingerItem item) {
        final ChildBean child = item.getChild();
        final ChildListener listener = item.getSinger();
        if (child == null) {
            return;
        }
        nameView.setText(child.getGroupName());
        introView.setText(child.intro);
        Glide.with(fragment).load(child.getImageUrl()).into(coverView);
        voiceView.setSelected(item.isSelected());
        voiceView.setVisibility(android.text.TextUtils.isEmpty(child.voiceUrl) ? View.GONE : View.VISIBLE);
        songItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildClick(child);
                }
            }
        });
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceClick(child);
                }
            }
        });
    }
}
