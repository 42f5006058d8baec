/*
 * Binds one recommended book row: cover via Glide, album name, a shortened type label, reason text
 * and a subscribe button, with the spacer shown only at position 0. A subscribe click, when the
 * listener is set and has more books and the book is not yet subscribed, marks the book, saves it
 * as a favourite program, asks the listener to replace it at this position and reports a subscribe
 * event; clicks elsewhere on the row only report a click event. Each click first goes to
 * DataCollector, with any throwable from it ignored.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel;
import com.zaltatro.android.audiobook.nav.recmodule.listener.RecBookListener;
import com.zaltatro.android.audiobook.nav.recmodule.widget.PopRecSubCornerTextView;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class NavRecBookViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Book and position kept from bind so click handling acts on the row as last bound.
     */
    private LBookPersonRecModel.NavRecBook book;

    private ImageView coverImage;
    private TextView albumNameView;
    private TextView typeView;
    private BookTagMixLayout tagLayout;
    private TextView reasonView;
    private PopRecSubCornerTextView subscribeView;
    private Space spacer;

    private DelegateFragment fragment;
    private RecBookListener listener;
    private int position;

    @Override
    public void refresh(Object o, int pos) {
        bind((LBookPersonRecModel.NavRecBook) o, pos);
    }

    public NavRecBookViewHolder(View itemView, DelegateFragment fragment, RecBookListener listener) {
        super(itemView);

        this.fragment = fragment;
        this.listener = listener;

        coverImage = (ImageView) itemView.findViewById(R.id.emo);
        albumNameView = (TextView) itemView.findViewById(R.id.ems);
        typeView = (TextView) itemView.findViewById(R.id.izy);
        reasonView = (TextView) itemView.findViewById(R.id.izz);
        tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);  //不展示
        tagLayout.setVisibility(View.GONE);

        subscribeView = (PopRecSubCornerTextView) itemView.findViewById(R.id.izx);
        spacer = (Space) itemView.findViewById(R.id.izw);
    }

    public void bind(LBookPersonRecModel.NavRecBook data, int position) {
        super.refresh(data, position);
        book = data;
        this.position = position;

        updateSpacer(position);

        albumNameView.setText(data.getAlbum_name());
        String imgUrl = data.getSizable_cover();
        // A missing cover becomes an empty string rather than null before loading; present ones
        // are rewritten through DisplayUtils.getSizableImageUrl.
        if (imgUrl == null) {
            imgUrl = "";
        } else {
            imgUrl = DisplayUtils.getSizableImageUrl(KGCommonApplication.getContext(), imgUrl, 3, false);
        }
        com.bumptech.glide.Glide.with(fragment)
                .load(imgUrl)
                .placeholder(R.drawable.f3e)
                .into(coverImage);

        String type = shortenText(data.getType());
        if (TextUtils.isEmpty(type)) {
            typeView.setVisibility(View.GONE);
        } else {
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(type);
        }

        updateSubscribeState(book.isSubscribed());

        reasonView.setText(book.getReason());
        // Both views share this holder as listener, so handleClick tells them apart by id; the
        // listeners are set again on every bind.
        subscribeView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * Null, empty and up to five characters come back unchanged; longer text keeps four characters
     * plus an ellipsis, e.g. a six-character type becomes its first four characters followed by
     * three dots.
     */
    private String shortenText(String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }

        if (original.length() <= 5) {
            return original;
        }

        return original.substring(0, 4) + "...";
    }

    private void updateSpacer(int position) {
        if (position != 0) {
            spacer.setVisibility(View.GONE);
        } else {
            spacer.setVisibility(View.VISIBLE);
        }
    }

    public void handleClick(View v) {
        if (v.getId() == R.id.izx) {
            // With no listener, no more books, or a book already subscribed, the click does
            // nothing and is not reported.
            if (listener != null && listener.hasMore() && !book.isSubscribed()) {
                // The model and button are updated before saving and replacing, so the row shows
                // the subscribed state at once.
                book.setSubscribed(true);
                updateSubscribeState(true);
                saveProgram();
                listener.replaceBook(book, position);

                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_REC_BOOK_SUBSCRIBE)
                        .setIvar1(String.valueOf(book.getAlbum_id())));
            }
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_REC_BOOK_CLICK)
                    .setIvar1(String.valueOf(book.getAlbum_id())));
        }
    }

    /**
     * Button state and content description change together, so screen readers announce the action
     * the button now offers.
     */
    private void updateSubscribeState(boolean isSubscribed) {
        if (subscribeView != null) {
            if (isSubscribed) {
                subscribeView.setSubscibed(true);
                subscribeView.setContentDescription(fragment.getResources().getString(com.zaltatro.common.R.string.accessibility_unsubscribe));
            } else {
                subscribeView.setSubscibed(false);
                subscribeView.setContentDescription(fragment.getResources().getString(com.zaltatro.common.R.string.accessibility_subscribe));
            }
        }
    }

    private void saveProgram() {
        // Copies id, audio count, cover, name and special tag into a LocalProgram, then passes it
        // to ProgramFavSyncer with the flags true and false.
        LocalProgram localProgram = new LocalProgram();
        localProgram.setAlbumId((long) book.getAlbum_id());
        localProgram.setSongCount(book.getAudio_total());
        localProgram.setImgUrl(book.getSizable_cover());
        localProgram.setAlbumName(book.getAlbum_name());
        localProgram.setSpecial_tag(book.getSpecial_tag());

        ProgramFavSyncer.getInstance().favProgramWithOptions(localProgram, true, false);
    }

    @Override
    public void onClick(View v) {
        // Data collection errors are swallowed so handleClick still runs.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }
}
