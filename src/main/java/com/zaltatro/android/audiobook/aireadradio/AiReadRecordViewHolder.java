/*
 * Binds one AI read record to a row: a title or content line, a formatted timestamp, a tag shown
 * only for status 1, and a tappable area that asks the owning fragment to delete the record. The
 * adapter's refresh call goes to bindData, which fills the views found once in the constructor.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.AIReadRecordFragment;
import com.zaltatro.android.aiRead.make.SkinBeTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SongItemPlayingIconText;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AiReadRecordViewHolder extends KGRecyclerView.ViewHolder {

    private View itemView;
    private Context context;

    private TextView titleView;
    private SkinBeTextView tagView;
    private SongItemPlayingIconText timeView;
    private SongItemToggleBtn toggleButton;
    private LinearLayout moreLayout;
    private DelegateFragment fragment;

    @Override
    public void refresh(Object obj, int pos) {
        bindData((AIReadRecordBean) obj, pos);
    }

    public AiReadRecordViewHolder(View itemView, ViewGroup mParent, DelegateFragment fm) {
        super(itemView);
        this.itemView = itemView;
        context = itemView.getContext();
        fragment = fm;
        titleView = (TextView) itemView.findViewById(R.id.eoe);
        tagView = (SkinBeTextView) itemView.findViewById(R.id.eof);
        timeView = (SongItemPlayingIconText) itemView.findViewById(R.id.eog);
        toggleButton = (SongItemToggleBtn) itemView.findViewById(R.id.kw);
        moreLayout = (LinearLayout) itemView.findViewById(R.id.eoh);
    }

    public void bindData(final AIReadRecordBean data, final int pos) {
        // The base class refresh is called here, not this.refresh, because that would call
        // bindData again without end.
        super.refresh(data, pos);

        // With a null record nothing is set, so the row keeps whatever an earlier bind left in it.
        if (data != null) {
            String text;
            // Status 1 with a non-empty title shows the title; any other status, or an empty
            // title, falls back to the content text.
            if (data.getStatus() == 1 && !TextUtils.isEmpty(data.getTitle())) {
                text = data.getTitle();
            } else {
                text = data.getContent();
            }
            titleView.setText(text);
            // getDataTime is read as epoch milliseconds and formatted in the default locale and
            // time zone.
            timeView.setText(formatDate(data.getDataTime(), "yyyy-MM-dd HH:mm:ss"));
            tagView.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind, so a recycled row deletes the record it now
            // shows and not an earlier one.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // Under any other host fragment the tap is tracked but does nothing else.
                    if (fragment instanceof AIReadRecordFragment) {
                        ((AIReadRecordFragment) fragment).requestDelete(data);
                    }
                }

                @Override
                public void onClick(View view) {
                    // Tracking failures are swallowed so the delete request still goes out.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            });
        }
    }

    /**
     * Builds a new formatter on each call; for example, 0 in a UTC zone gives 1970-01-01 00:00:00
     * with the pattern used above.
     */
    public static String formatDate(long expirationTimes, String pattern) {
        Date date = new Date(expirationTimes);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

}
