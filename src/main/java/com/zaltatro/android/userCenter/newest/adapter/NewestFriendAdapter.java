/*
 * Shows recommendation sections as one flat list: each section gives a header row followed by one
 * row per song, and a single footer row closes the list. setData stores the sections, counts their
 * rows and builds two indexes: headerPositions, the list position of each header, and flatItems,
 * every song in order. getItemType, getSongAt and the section lookups turn a list position back
 * into a section or song through those indexes. While a song row is bound, it can become the
 * selected row when its id matches highlightId. The selected position decides which row shows the
 * stroke, action and more views, and which row may play a GIF.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestFragment;
import com.zaltatro.android.userCenter.newest.entity.RecommendSection;
import com.zaltatro.android.userCenter.newest.entity.RecommendSong;
import com.zaltatro.android.userCenter.newest.task.ImageDownloader;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class NewestFriendAdapter extends KGRecyclerView.Adapter {
    /**
     * Starts empty, so withPrefix returns paths unchanged until setData supplies a non-empty
     * prefix.
     */
    private String urlPrefix = "";
    private List<RecommendSection> sections;
    private List<RecommendSong> flatItems;
    /**
     * Header rows plus song rows, without the footer; getCount adds the footer on top.
     */
    private int itemTotal;
    /**
     * Entry k is the list position of section k's header, in ascending order; the lookups below
     * stop at the first entry past the position and depend on that order.
     */
    private int[] headerPositions;
    private OnMoreClickListener listener;
    private String currentKey;
    private GifDrawable gifDrawable = null;
    private ImageDownloader imageCache;
    private boolean autoHighlight = true;
    private String highlightId;
    /**
     * -1 means no row is selected, because list positions start at 0.
     */
    private int selectedPosition = -1;
    private NewestFragment hostFragment;
    private Context context;
    /**
     * These drawables and the three below are built on first use and shared by every row; skin
     * colors are read once at creation, and the cached drawables keep them afterwards.
     */
    private GradientDrawable strokeDrawable;
    private GradientDrawable topRoundDrawable;
    private GradientDrawable normalBackground;
    private GradientDrawable pressedBackground;
    private StateListDrawable stateBackground;
    private GradientDrawable outlineDrawable;

    public void setAutoHighlight(boolean value) {
        autoHighlight = value;
    }

    public void setHighlightId(String id) {
        highlightId = id;
    }

    public NewestFriendAdapter(NewestFragment fragment, Context c) {
        hostFragment = fragment;
        context = c;
    }

    /**
     * One third of the screen minus both outer margins, less five 4dp paddings, less another 35dp
     * when a follow label takes room. Example: a 1080px screen with dipToPx giving 25, 12 and 105
     * yields (1080 - 50) / 3 = 343 by integer division, 343 - 60 = 283, and 283 - 105 = 178 when
     * hasOp is true.
     */
    private int computeItemWidth(boolean hasOp) {
        final int LEFT_MARGIN = DisplayUtils.dipToPx(context, 8.5f);
        final int LEFT_PADDING = DisplayUtils.dipToPx(context, 4f) * 5;
        final int CONTENT_TEXT_SIZE = DisplayUtils.dipToPx(context, 35);
        return (DisplayUtils.getScreenWidth(context) - LEFT_MARGIN * 2) / 3
                - LEFT_PADDING
                - (hasOp ? CONTENT_TEXT_SIZE : 0);
    }

    /**
     * sections must not be null, because buildIndex calls size() on it. Each call replaces
     * imageCache with a new downloader. Nothing here calls a notify method, so the caller
     * refreshes the list afterwards.
     */
    public void setData(List<RecommendSection> sections, String currentKey, String urlPrefix) {
        this.sections = sections;
        this.itemTotal = computeItemTotal();
        buildIndex(sections);
        this.currentKey = currentKey;
        this.urlPrefix = urlPrefix;
        this.imageCache = new ImageDownloader(1);
    }

    private int computeItemTotal() {
        if (sections == null) return 0;
        int total = 0;
        for (RecommendSection section : sections) {
            // The +1 counts the section's header row. Sections with 2 and 3 songs give 3 + 4 = 7.
            total += section.getSongs().size() + 1;
        }
        return total;
    }

    /**
     * For sections with 2 and 3 songs, headerPositions becomes {0, 3} and flatItems holds the 5
     * songs in order. The loop stops after the last section, so it never writes a header position
     * past the array.
     */
    private void buildIndex(List<RecommendSection> sections) {
        flatItems = new ArrayList<>();
        int size = sections.size();
        headerPositions = new int[size];
        if (size > 0) {
            headerPositions[0] = 0;
        }
        int position = 0;
        int index = 0;
        for (RecommendSection section : sections) {
            flatItems.addAll(section.getSongs());
            index++;
            position += (section.getSongs().size() + 1);
            if (index >= size) break;
            headerPositions[index] = position;
        }
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private GradientDrawable getStrokeDrawable() {
        if (strokeDrawable == null) {
            strokeDrawable = new GradientDrawable();
            int stokeW = DisplayUtils.dipToPx(context, 2);
            float sc = DisplayUtils.dipToPx(context, 2.5f);
            float[] radius = new float[]{sc, sc, sc, sc, sc, sc, sc, sc};
            strokeDrawable.setStroke(stokeW, SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            strokeDrawable.setCornerRadii(radius);
        }
        return strokeDrawable;
    }

    private Drawable getOutlineDrawable() {
        if (outlineDrawable == null) {
            outlineDrawable = new GradientDrawable();
            float radius = DisplayUtils.dipToPx(context, 2f);
            int strokeW = DisplayUtils.dipToPx(context, 1f);
            outlineDrawable.setStroke(strokeW, CommentSkinColors.getSkinColorWithAlpha(SkinColorType.HEADLINE_TEXT, 76));
            outlineDrawable.setCornerRadius(radius);
        }
        return outlineDrawable;
    }

    private GradientDrawable getTopRoundDrawable() {
        if (topRoundDrawable == null) {
            topRoundDrawable = new GradientDrawable();
            float sctop = DisplayUtils.dipToPx(context, 2.5f);
            float[] radius = new float[]{0, 0, 0, 0, sctop, sctop, sctop, sctop};
            topRoundDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            topRoundDrawable.setCornerRadius(sctop);
            topRoundDrawable.setCornerRadii(radius);
        }
        return topRoundDrawable;
    }

    private StateListDrawable getStateBackground() {
        if (normalBackground == null) {
            normalBackground = new GradientDrawable();
            final int CONTENT_COVER_RADIUS = DisplayUtils.dipToPx(context, 3);
            normalBackground.setColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.COMMON_WIDGET, 102));
            normalBackground.setCornerRadius(CONTENT_COVER_RADIUS);
        }
        if (pressedBackground == null) {
            pressedBackground = new GradientDrawable();
            final int CONTENT_COVER_RADIUS = DisplayUtils.dipToPx(context, 3);
            pressedBackground.setColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.COMMON_WIDGET, 51));
            pressedBackground.setCornerRadius(CONTENT_COVER_RADIUS);
        }
        if (stateBackground == null) {
            stateBackground = new StateListDrawable();
            stateBackground.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            stateBackground.addState(new int[]{}, normalBackground);
        }

        return stateBackground;
    }

    public List<RecommendSection> getSections() {
        return sections;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a header and type 1 a song; any other value, including the -1 from getItemType
        // when there is no index, gives the footer.
        if (viewType == 0) {
            return new HeaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.b9j, parent, false)
            );
        } else if (1 == viewType) {
            return new ContentViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.b9k, parent, false)
            );
        } else {
            return new FooterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.b9l, parent, false)
            );
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // When there are no songs at all, header rows are left unbound too.
        if (flatItems == null || flatItems.size() <= 0) return;
        int type = getItemType(position);
        if (type == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            RecommendSection section = getSectionAt(position);
            headerHolder.titleView.setText(section.getTitle());
        } else if (1 == type) {
            RecommendSong recommendSong = getSongAt(position);
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            // This adapter never resets autoHighlight or highlightId itself, so every rebind of
            // the matching row selects it again and calls onHighlightFound again.
            if (autoHighlight && !TextUtils.isEmpty(highlightId)
                    && highlightId.equalsIgnoreCase(String.valueOf(recommendSong.getId()))) {
                selectedPosition = position;
                hostFragment.onHighlightFound();
            }
            // Cancels any Glide load still pending for this recycled view, so an image requested
            // for an earlier row cannot arrive later and replace this one.
            Glide.clear(contentHolder.cover);
            // Type 1 rows show a fixed centered icon on the pressed-state background; every other
            // type loads its cover image.
            if (recommendSong.getType() == 1) {
                contentHolder.cover.setImageResource(R.drawable.ezj);
                contentHolder.cover.setScaleType(ImageView.ScaleType.CENTER);
                contentHolder.cover.setBackground(getStateBackground());
            } else {
                contentHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                contentHolder.cover.setBackgroundColor(0);
                loadImage(withPrefix(recommendSong.getImagePath()), withPrefix(recommendSong.getDefaultImageUrl()), position, contentHolder.cover);
            }
            contentHolder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            contentHolder.container.setBackgroundColor(0);
            // The row counts as followed when its prefixed image path equals currentKey.
            boolean following = isCurrentKey(recommendSong.getImagePath());
            contentHolder.followLabel.setVisibility(following ? View.VISIBLE : View.GONE);
            contentHolder.playIcon.setVisibility(recommendSong.hasPlayIcon() ? View.VISIBLE : View.GONE);
            contentHolder.title.setText(recommendSong.getTitle());
            // updateState runs last. It overrides the followLabel visibility set just above,
            // hiding the label on the selected row.
            contentHolder.updateState(isSelectedPosition(position), following);
        }
    }

    public void loadImage(String path, String defaultPath, int position, ImageView imageView) {
        // A GIF plays only when its file is available and this row is selected. Any other GIF row
        // falls back to the default image. Non-GIF paths go straight to Glide, with an error
        // drawable for failed loads.
        if (GifUtils.isGif(path)) {
            File file = imageCache.downloadImage(path, position);
            if (file != null && isSelectedPosition(position)) {
                try {
                    // The field holds only the newest GifDrawable, and releaseGif recycles only
                    // that one. The one it replaces is recycled here unless a view still shows it.
                    GifDrawable previous = gifDrawable;
                    gifDrawable = new GifDrawable(file);
                    imageView.setImageDrawable(gifDrawable);
                    if (previous != null && previous.getCallback() == null) {
                        previous.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(defaultPath)) {
                        com.bumptech.glide.Glide.with(context)
                                .load(defaultPath)
                                .error(R.drawable.ezi)
                                .into(imageView);
                    }
                }
            } else {
                // When defaultPath is empty, nothing is loaded and the view stays cleared by the
                // earlier Glide.clear.
                if (!TextUtils.isEmpty(defaultPath)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(defaultPath)
                            .error(R.drawable.ezi)
                            .into(imageView);
                }
            }
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .error(R.drawable.ezi)
                    .into(imageView);
        }
    }

    /**
     * Only the drawable held in the field is recycled. The isRecycled check makes repeat calls
     * harmless.
     */
    public void releaseGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
    }

    public String withPrefix(String path) {
        // The prefix is added only when both the prefix and the path are non-empty; a null or
        // empty path comes back unchanged.
        if (!TextUtils.isEmpty(urlPrefix) && !TextUtils.isEmpty(path)) {
            return urlPrefix + path;
        }
        return path;
    }

    public boolean isCurrentKey(String key) {
        // currentKey is compared with the prefixed key, so it has to be the full path.
        return !TextUtils.isEmpty(currentKey) && currentKey.equals(withPrefix(key));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The parameter shadows the field of the same name; the comparison is against the field.
     */
    public boolean isSelectedPosition(int selectedPosition) {
        return selectedPosition == this.selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemType(int position) {
        // Returns -1 before setData has built the index.
        if (headerPositions != null && headerPositions.length > 0) {
            if (isHeaderPosition(position)) {
                return 0;
            }
            // The last position, which getCount adds, is the footer.
            return position == getCount() - 1 ? 2 : 1;
        }
        return -1;
    }

    private boolean isHeaderPosition(int position) {
        if (headerPositions != null && headerPositions.length > 0) {
            for (int i : headerPositions) {
                if (i == position) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the section whose header is at or before the position. With headers {0, 3}, position 4
     * passes both entries, index reaches 2, and the decrement below yields section 1.
     */
    public RecommendSection getSectionAt(int position) {
        if (headerPositions != null && headerPositions.length > 0) {
            int index = 0;
            for (int i : headerPositions) {
                if (i == position) {
                    return sections.get(index);
                }
                if (i > position) {
                    break;
                }
                index++;
            }
            // After the loop, index is one past the last header that is not after the position. A
            // footer position therefore maps to the last section.
            index--;
            return sections.get(index);
        }
        return null;
    }

    /**
     * Same walk as getSectionAt, but returns the index; 0 when there is no index yet.
     */
    public int getSectionIndex(int position) {
        if (headerPositions != null && headerPositions.length > 0) {
            int index = 0;
            for (int i : headerPositions) {
                if (i == position) {
                    return index;
                }
                if (i > position) {
                    break;
                }
                index++;
            }
            index--;
            return index;
        }
        return 0;
    }

    /**
     * Recomputes the start from the song counts rather than reading headerPositions. With songs 2
     * and 3, section 1 starts at 3, and any index at or beyond the section count returns
     * itemTotal, here 7.
     */
    public int getSectionStart(int sectionPosition) {
        int position = 0;
        int index = 0;
        for (RecommendSection section : sections) {
            if (index == sectionPosition) {
                break;
            }
            position += (section.getSongs().size() + 1);
            index++;
        }
        return position;
    }

    /**
     * index counts the headers strictly before the position, and nextSectionIndex then moves one
     * further, clamped. With headers {0, 3, 7}, position 3 gives count 1 and returns section 2;
     * position 0 gives count 0 and returns section 1.
     */
    public RecommendSection getNearestSection(int position) {
        if (headerPositions != null && headerPositions.length > 0) {
            int index = 0;
            for (int i : headerPositions) {
                if (i == position) {
                    break;
                }
                if (i > position) {
                    break;
                }
                index++;
            }
            int sstart = nextSectionIndex(index);
            return sections.get(sstart);
        }
        return null;
    }

    /**
     * Subtracts the number of headers before the position to get an index into flatItems. With
     * headers {0, 3}, position 4 has two headers before it, so 4 - 2 = 2, the first song of
     * section 1.
     */
    public RecommendSong getSongAt(int position) {
        if (headerPositions != null && headerPositions.length > 0) {
            int index = 0;
            for (int i : headerPositions) {
                if (i >= position) {
                    break;
                }
                index++;
            }
            index = position - index;
            // The footer position falls past the end of flatItems and yields null.
            if (index >= 0 && index < flatItems.size()) {
                return flatItems.get(index);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The +1 is the footer row, so even an adapter without data reports one row.
        return itemTotal + 1;
    }

    public int getItemTotal() {
        return itemTotal;
    }

    // next section index, clamped to the last one
    private int nextSectionIndex(int current) {
        if (headerPositions != null && headerPositions.length > 0) {
            if (current >= headerPositions.length - 1) {
                return headerPositions.length - 1;
            }
            return current + 1;
        }
        return 0;
    }

    public class HeaderViewHolder extends KGRecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.j6q);
        }
    }

    public class ContentViewHolder extends KGRecyclerView.ViewHolder {
        ImageView cover;
        ImageView playIcon;
        LinearLayout container;
        TextView title;
        TextView followLabel;
        View divider;
        View strokeView;
        View actionView;
        View moreView;
        Button followButton;

        public ContentViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.j6s);
            playIcon = (ImageView) itemView.findViewById(R.id.j6t);
            container = (LinearLayout) itemView.findViewById(R.id.j6w);
            title = (TextView) itemView.findViewById(R.id.j6x);
            followLabel = (TextView) itemView.findViewById(R.id.j6y);
            divider = itemView.findViewById(R.id.j6r);
            strokeView = itemView.findViewById(R.id.j6u);
            actionView = itemView.findViewById(R.id.j6v);
            moreView = itemView.findViewById(R.id.j6z);
            followButton = (Button) itemView.findViewById(R.id.j70);
            // followButton and moreView both call the same onMoreClick, so the listener cannot
            // tell which one was tapped.
            followButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }

                @Override
                public void onClick(View v) {
                    // Any throwable from click reporting is swallowed, so handleClick still runs.
                    try {
                        // statics for viewOnClick.
                        com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable t) {
                    }
                    handleClick(v);
                }
            });
            moreView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // statics for viewOnClick.
                        com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable t) {
                    }
                    handleClick(v);
                }
            });
        }

        /**
         * A selected row shows the stroke, action and more views and hides the title and follow
         * label. An unselected row shows the title and, only when followed, the outlined follow
         * label.
         */
        public void updateState(boolean selected, boolean following) {
            if (following) {
                followLabel.setBackground(getOutlineDrawable());
            }
            actionView.setVisibility(selected ? View.VISIBLE : View.GONE);
            strokeView.setBackground(getStrokeDrawable());
            strokeView.setVisibility(selected ? View.VISIBLE : View.GONE);
            title.setVisibility(selected ? View.GONE : View.VISIBLE);
            followLabel.setVisibility(selected || !following ? View.GONE : View.VISIBLE);
            moreView.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The selected drawable rounds only its bottom corners: GradientDrawable radii run
            // top-left, top-right, bottom-right, bottom-left in pairs, and setCornerRadii
            // overrides the earlier setCornerRadius.
            Drawable drawable = selected ? getTopRoundDrawable()
                    : context.getResources().getDrawable(R.drawable.aus);
            container.setBackground(drawable);
            // The title's width is narrowed by the follow label's room when the row is followed.
            title.setMaxWidth(computeItemWidth(following));
        }
    }

    public class FooterViewHolder extends KGRecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
