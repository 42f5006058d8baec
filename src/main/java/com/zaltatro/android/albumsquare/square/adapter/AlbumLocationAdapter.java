/*
 * Shows a list of location entries with a single-choice check mark and optional keyword
 * highlighting. The selection is held either as a poi id set from outside or as a position.
 * Binding a row whose poi id equals selectedPoiId turns that id into selectedPosition. A click
 * drops the poi id, moves the selection to the clicked position, redraws the old and new rows, and
 * then calls the listener. setKeyword and both selection setters only store values without
 * notifying, so the change shows when rows are next bound.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumLocationEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumLocationAdapter extends KGRecyclerView.Adapter {

    /**
     * -1 means no row is selected yet.
     */
    private int selectedPosition = -1;
    /**
     * Because the default is "-1", an entry whose poi id is "-1" gets checked when it is bound,
     * unless a click or the setter has changed this first.
     */
    private String selectedPoiId = "-1";
    private String keyword;
    private List<AlbumLocationEntity> locations;
    private AlbumContentCallback listener;

    public AlbumLocationAdapter(List<AlbumLocationEntity> locations) {
        this.locations = locations;
    }

    public void setSelectedPoiId(String selectedPoiId) {
        this.selectedPoiId = selectedPoiId;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public class LocationViewHolder extends KGRecyclerView.ViewHolder {

        private TextView nameText;
        private TextView detailText;
        private ImageView checkIcon;
        private final View divider;
        private int position;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.ewp);
            detailText = itemView.findViewById(R.id.ewq);
            checkIcon = itemView.findViewById(R.id.ewr);
            divider = itemView.findViewById(R.id.a5k);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // 忽略统计异常
                    }
                    // The old position is kept so its check mark can be cleared after the
                    // selection moves.
                    int temp = selectedPosition;
                    // Clearing the poi id stops later binds from moving the selection back to the
                    // row that matched it.
                    selectedPoiId = null;
                    selectedPosition = position;
                    if (temp != -1) {
                        // The payload false asks for a rebind of only those two rows instead of a
                        // full refresh.
                        notifyItemChanged(temp, false);
                    }
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition, false);
                    }
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public void refresh(Object data, int position) {
            bindLocation((AlbumLocationEntity) data, position);
        }

        public void bindLocation(AlbumLocationEntity entity, int position) {
            // Stored so the click listener, set once in the constructor, uses the row this holder
            // currently shows.
            this.position = position;
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Only an entry that has poi id "-1" and the name from resource gh gets the leading
            // icon; every other row has its drawables cleared, so a recycled holder drops a
            // previous icon.
            if ("-1".equals(entity.getPoiId()) && nameText.getContext().getString(R.string.gh).equals(entity.getLocationName())) {
                Drawable drawable = nameText.getContext().getResources().getDrawable(R.drawable.dh_).mutate();
                drawable.setColorFilter(new PorterDuffColorFilter(nameText.getContext().getResources().getColor(R.color.az), PorterDuff.Mode.SRC_IN));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawablePadding(DisplayUtil.dpToPx(nameText.getContext(), 2.0F));
                nameText.setCompoundDrawables(drawable, null, null, null);
            } else {
                nameText.setCompoundDrawables(null, null, null, null);
            }
            if (!TextUtils.isEmpty(keyword)) {
                SpannableString spannableString = new SpannableString(entity.getLocationName());
                Pattern patten;
                Matcher matcher;
                try {
                    // The keyword is quoted so it matches as literal text, and every
                    // non-overlapping occurrence is colored. Any exception leaves the name shown
                    // without highlighting.
                    patten = Pattern.compile(Pattern.quote(keyword));
                    matcher = patten.matcher(spannableString);
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        spannableString.setSpan(new ForegroundColorSpan
                                (nameText.getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_main_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nameText.setText(spannableString);
            } else {
                nameText.setText(entity.getLocationName());
            }

            // An empty detail line hides the view, so the row does not keep a gap or old text from
            // earlier use.
            if (TextUtils.isEmpty(entity.getLocationDetailName())) {
                detailText.setVisibility(View.GONE);
            } else {
                detailText.setText(entity.getLocationDetailName());
                detailText.setVisibility(View.VISIBLE);
            }

            // Binding can change adapter state: the first bound row matching the poi id becomes
            // selectedPosition. A row above it that was checked earlier keeps its mark until it is
            // bound again.
            if (selectedPoiId != null &&
                    !TextUtils.isEmpty(entity.getPoiId()) &&
                    selectedPoiId.equals(entity.getPoiId())) {
                selectedPosition = position;
            }
            checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
        return new LocationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.ci, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // No header rows here, so the adapter position is the list index.
        holder.refresh(locations.get(position), position);
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return locations == null ? 0 : locations.size();
    }

    public void setListener(AlbumContentCallback listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
