/*
 * Turns a list of ShareItem entries into a RecyclerView row of share buttons, each an icon over a
 * label. getItemViewType sends items whose getPosition() is above zero to IconItemViewHolder and
 * all others to ItemViewHolder. onCreateViewHolder inflates one of two layouts and picks the
 * holder, and onBindViewHolder hands the position to bind. The adapter's sizing fields are state
 * shared by every holder: iconSize and textSize are read only when a holder is built, and the
 * margin fields on each bind. Clicks reach OnGridItemClickListener or, for the label of an icon
 * holder, OnExtraItemClickListener, each with the position captured at bind time.
 */
package com.zaltatro.common.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;

import java.util.List;

public class ShareItemAdapter2 extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    public List<ShareItem> items;
    protected Context context;
    /**
     * Picks the layout onCreateViewHolder inflates; both layouts must contain the view ids the
     * holders look up.
     */
    private boolean useMvLayout = false;
    /**
     * Decides whether type-6 items are shown or only hidden in place, since INVISIBLE still keeps
     * their space in the row.
     */
    private boolean itemVisible = true;
    protected OnGridItemClickListener itemClickListener;
    protected OnExtraItemClickListener extraItemClickListener;
    /**
     * When true, bind gives each label a 6dp bottom margin; when false, none.
     */
    private boolean bottomMarginEnabled = true;
    /**
     * Zero means the default: the icon falls back to 50dp and the text keeps the layout's size.
     * Both are read in the holder constructor, so a change reaches only holders built afterwards.
     */
    protected int iconSize = 0;
    protected int textSize = 0;
    /**
     * Pixel margins applied to the container of the first and last item in bind; zero or below
     * leaves the container's margin as laid out.
     */
    private int firstItemLeftMargin = 0;
    private int lastItemRightMargin = 0;
    protected int itemSpacing = 0;
    /**
     * Label top margin in pixels, used by bind only when above zero.
     */
    protected int textTopMargin = 0;
    private final String badgeImageData = "iVBORw0KGgoAAAANSUhEUgAAACoAAAAqCAMAAADyHTlpAAAAsVBMVEUAAABqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPH////y8v53efJ0dvLt7f3b3PyxsvhucPH8/f/29v7p6v26u/men/aZm/aVl/X6+v+IivR6fPPf3/zR0vvIyfq2t/iio/aQkvVwcvK9vvmur/errPeEhvOAgvPm5v2+vvmcnvaS7Sd+AAAAGXRSTlMA7fsx8s+vjoA2Bi/VtSQIP5yZPtS3CSYlUySKyQAAAblJREFUOMullel2gjAQhRNbkSpa7T6DIG6479Yu7/9gHYJhkIAcT78/cHJulrkzmYhL6m3bepGVinyx7HZdFHP3JCGFfLorEDaaYNBsCJPHWgVyqNQes8pWFQqoti6VDxIKkQ8Xynu4wn1K25JwFdlKIqpCCVUdWw1KqZ39zHWpGwbBtJ94FvvbzBOuB0j40yQXKptgMncxZpBooxx3ctaMlL3xgT7DLsR0qJZyLB0jurtoio841ubWxTOYjBAn6meCONKDz8I2lX06Y1//oR61hWVKPTriOTz9R1jCMaV7xFm8aA9xpUcdIdPLbXrqS57uozWXiDhPCkGkUjUlc76A8NV3gUTARZ6ShkhsgaB9d2rG4Ags5QMsZuRMqCJfx1N+1idgJIc1JqUHigPiJ2Rx2Kxv5btiw2dkLE4B7e/xBuaqNieWwtelseINmDaXC5kYcoAL4y7WuQgDRN9TiSCvepClkyptb0gWTLqnwEVlawbVvl51sjDhaChf4/6nE/Y7RIUbmq2rkbnc3c3S9VfbfeHlFm/lLePt9kZU3t5ua5rMR3Erfr+5wZc/G/97jPiJc6InzjGfuD/yr4q9kMg+wQAAAABJRU5ErkJggg==";

    public interface OnExtraItemClickListener {
        void onExtraItemClick(int i);
    }

    public interface OnGridItemClickListener {
        void onItemClick(int i);
    }

    /**
     * Holder for items with a positive position: the base icon-and-label view plus a small arrow
     * image, and a label that acts as a separate button.
     */
    public class IconItemViewHolder extends ItemViewHolder {

        public IconItemViewHolder(View view) {
            super(view);
            this.arrowView = new ImageView(ShareItemAdapter2.this.context);
            this.arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The container's parent must be a RelativeLayout, or this cast throws; the arrow is
            // added to that parent rather than to the container.
            RelativeLayout parent = (RelativeLayout) this.container.getParent();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(14.0f), DisplayUtils.dpToPx(14.0f));
            // Rule 7 is RelativeLayout.ALIGN_RIGHT, so the 14dp arrow's right edge lines up with
            // the container's, pulled in 11dp and dropped 36dp from the top by the margins below.
            layoutParams.addRule(7, this.container.getId());
            layoutParams.setMargins(0, DisplayUtils.dpToPx(36.0f), DisplayUtils.dpToPx(11.0f), 0);
            parent.addView(this.arrowView, layoutParams);
        }

        @Override // com.zaltatro.common.share.ui.ShareItemAdapter2.ItemViewHolder
        public void bind(final int i) {
            // super.bind must run first, because it resets the label's layout, drawables, padding
            // and click listeners; the changes below would be wiped if they came before it.
            super.bind(i);
            ShareItem shareItem = ShareItemAdapter2.this.items.get(i);
            // Overrides the true that super.bind has just set on the container.
            this.container.setStateChangedEnable(false);
            // Position 2 shows the arrow with an image decoded from the embedded string, and
            // position 1 hides it with GONE. Any other value leaves visibility as it was, which
            // for a fresh holder is visible with no image.
            if (shareItem.getPosition() == 2) {
                this.arrowView.setVisibility(View.VISIBLE);
                byte[] b2 = UserAccountUrlUtils.decode("iVBORw0KGgoAAAANSUhEUgAAACoAAAAqCAMAAADyHTlpAAAAsVBMVEUAAABqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPFqbPH////y8v53efJ0dvLt7f3b3PyxsvhucPH8/f/29v7p6v26u/men/aZm/aVl/X6+v+IivR6fPPf3/zR0vvIyfq2t/iio/aQkvVwcvK9vvmur/errPeEhvOAgvPm5v2+vvmcnvaS7Sd+AAAAGXRSTlMA7fsx8s+vjoA2Bi/VtSQIP5yZPtS3CSYlUySKyQAAAblJREFUOMullel2gjAQhRNbkSpa7T6DIG6479Yu7/9gHYJhkIAcT78/cHJulrkzmYhL6m3bepGVinyx7HZdFHP3JCGFfLorEDaaYNBsCJPHWgVyqNQes8pWFQqoti6VDxIKkQ8Xynu4wn1K25JwFdlKIqpCCVUdWw1KqZ39zHWpGwbBtJ94FvvbzBOuB0j40yQXKptgMncxZpBooxx3ctaMlL3xgT7DLsR0qJZyLB0jurtoio841ubWxTOYjBAn6meCONKDz8I2lX06Y1//oR61hWVKPTriOTz9R1jCMaV7xFm8aA9xpUcdIdPLbXrqS57uozWXiDhPCkGkUjUlc76A8NV3gUTARZ6ShkhsgaB9d2rG4Ags5QMsZuRMqCJfx1N+1idgJIc1JqUHigPiJ2Rx2Kxv5btiw2dkLE4B7e/xBuaqNieWwtelseINmDaXC5kYcoAL4y7WuQgDRN9TiSCvepClkyptb0gWTLqnwEVlawbVvl51sjDhaChf4/6nE/Y7RIUbmq2rkbnc3c3S9VfbfeHlFm/lLePt9kZU3t5ua5rMR3Erfr+5wZc/G/97jPiJc6InzjGfuD/yr4q9kMg+wQAAAABJRU5ErkJggg==");
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(b2, 0, b2.length);
                this.arrowView.setImageBitmap(decodeByteArray);
            } else if (shareItem.getPosition() == 1) {
                this.arrowView.setVisibility(View.GONE);
            }
            // The next-icon drawable is tinted to the label's current text color so it follows the
            // skin, then set as the label's right drawable.
            Drawable drawable = ShareItemAdapter2.this.context.getResources().getDrawable(R.drawable.nav_next_icon);
            SkinManager2.getInstance();
            drawable.setColorFilter(SkinManager2.createColorFilter(this.label.getCurrentTextColor()));
            // The negative 16dp padding pulls that drawable 16dp in toward the text, and the 18dp
            // right padding leaves room for it.
            this.label.setCompoundDrawablePadding(-DisplayUtils.dpToPx(16.0f));
            this.label.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
            this.label.setPadding(0, 0, DisplayUtils.dpToPx(18.0f), 0);
            // On an icon holder the label is its own button and reports to the extra listener,
            // while the icon and the container (set in super.bind) report to the grid listener.
            this.label.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view2) {
                    if (ShareItemAdapter2.this.extraItemClickListener != null) {
                        ShareItemAdapter2.this.extraItemClickListener.onExtraItemClick(i);
                    }
                }

                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    // Tracking errors are swallowed, so a failing collector never keeps the click
                    // from reaching the listener.
                    try {
                        DataCollector.getInstance().trackClick(view2);
                    } catch (Throwable unused) {
                    }
                    handleClick(view2);
                }
            });
            this.iconButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view2) {
                    if (ShareItemAdapter2.this.itemClickListener != null) {
                        ShareItemAdapter2.this.itemClickListener.onItemClick(i);
                    }
                }

                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    try {
                        DataCollector.getInstance().trackClick(view2);
                    } catch (Throwable unused) {
                    }
                    handleClick(view2);
                }
            });
        }
    }

    /**
     * Base holder: it finds the icon button, label and pressable container in the inflated view
     * and sizes them once. bind fills them for one position and puts the label back to its plain
     * state.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView arrowView;
        ImageButton iconButton;
        TextView label;
        KGPressedInnerLinearLayout container;

        public ItemViewHolder(View view) {
            super(view);
            this.iconButton = (ImageButton) view.findViewById(R.id.share_img_button);
            ViewGroup.LayoutParams layoutParams = this.iconButton.getLayoutParams();
            // Falls back to 50dp when iconSize is zero or below.
            layoutParams.width = ShareItemAdapter2.this.iconSize > 0 ? ShareItemAdapter2.this.iconSize : DisplayUtils.dpToPx(50.0f);
            layoutParams.height = ShareItemAdapter2.this.iconSize > 0 ? ShareItemAdapter2.this.iconSize : DisplayUtils.dpToPx(50.0f);
            this.iconButton.setLayoutParams(layoutParams);
            this.label = (TextView) view.findViewById(R.id.share_text);
            this.label.setIncludeFontPadding(false);
            this.label.setPadding(0, 0, 0, 0);
            // textSize is taken as dip; zero keeps the size from the layout.
            if (ShareItemAdapter2.this.textSize > 0) {
                this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ShareItemAdapter2.this.textSize);
            }
            ViewGroup.LayoutParams layoutParams2 = this.label.getLayoutParams();
            // The label's params may be LinearLayout or RelativeLayout ones, depending on the
            // inflated layout; other kinds are left alone.
            if (layoutParams2 != null) {
                if (layoutParams2 instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) layoutParams2;
                    layoutParams3.topMargin = DisplayUtils.dpToPx(8.0f);
                    this.label.setLayoutParams(layoutParams3);
                } else if (layoutParams2 instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) layoutParams2;
                    layoutParams4.topMargin = DisplayUtils.dpToPx(8.0f);
                    this.label.setLayoutParams(layoutParams4);
                }
            }
            this.container = (KGPressedInnerLinearLayout) view.findViewById(R.id.kg_navigation_net_entry_yueku_container);
            // Gravity 1 is Gravity.CENTER_HORIZONTAL.
            this.container.setGravity(1);
        }

        public void bind(final int i) {
            ShareItem shareItem = ShareItemAdapter2.this.items.get(i);
            // A bitmap, such as the one insertFriendItem stores, takes priority over the icon
            // resource.
            if (shareItem.getBitmap() != null) {
                this.iconButton.setImageBitmap(shareItem.getBitmap());
            } else {
                this.iconButton.setImageResource(shareItem.getIconRes());
            }
            this.container.setContentDescription(shareItem.getName());
            // Only position 0 gets the left margin and only the last position gets the right
            // margin; with a single item, both apply to the same container.
            if (ShareItemAdapter2.this.firstItemLeftMargin > 0 && i == 0) {
                ViewGroup.LayoutParams layoutParams2 = this.container.getLayoutParams();
                if (layoutParams2 != null) {
                    if (layoutParams2 instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) layoutParams2;
                        layoutParams3.leftMargin = ShareItemAdapter2.this.firstItemLeftMargin;
                        this.container.setLayoutParams(layoutParams3);
                    } else if (layoutParams2 instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) layoutParams2;
                        layoutParams4.leftMargin = ShareItemAdapter2.this.firstItemLeftMargin;
                        this.container.setLayoutParams(layoutParams4);
                    }
                }
            }
            if (ShareItemAdapter2.this.lastItemRightMargin > 0 && i == ShareItemAdapter2.this.items.size() - 1) {
                ViewGroup.LayoutParams layoutParams5 = this.container.getLayoutParams();
                if (layoutParams5 != null) {
                    if (layoutParams5 instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) layoutParams5;
                        layoutParams6.rightMargin = ShareItemAdapter2.this.lastItemRightMargin;
                        this.container.setLayoutParams(layoutParams6);
                    } else if (layoutParams5 instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) layoutParams5;
                        layoutParams7.rightMargin = ShareItemAdapter2.this.lastItemRightMargin;
                        this.container.setLayoutParams(layoutParams7);
                    }
                }
            }
            this.label.setText(ShareTextBuilder.resolveChannelName(shareItem, false, false));
            // The listener captures i, so the reported position is the one at bind time; a
            // notifyDataSetChanged after the list changes rebinds the row and refreshes it.
            this.container.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    if (ShareItemAdapter2.this.itemClickListener != null) {
                        ShareItemAdapter2.this.itemClickListener.onItemClick(i);
                    }
                }

                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable unused) {
                    }
                    handleClick(view);
                }
            });
            // Gravity 17 is Gravity.CENTER.
            this.label.setGravity(17);
            this.container.setStateChangedEnable(true);
            // A fresh LinearLayout.LayoutParams, 65dp wide and MATCH_PARENT tall, replaces
            // whatever the constructor set. The label's top margin therefore ends up as
            // textTopMargin when that is positive and 0 otherwise.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(65.0f), -1);
            layoutParams.bottomMargin = ShareItemAdapter2.this.bottomMarginEnabled ? DisplayUtils.dpToPx(6.0f) : 0;
            if (ShareItemAdapter2.this.textTopMargin > 0) {
                layoutParams.topMargin = ShareItemAdapter2.this.textTopMargin;
            }
            this.label.setLayoutParams(layoutParams);
            // Puts the label's drawables, padding and icon and label listeners back to plain;
            // IconItemViewHolder reapplies its own settings after this runs.
            this.label.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            this.label.setPadding(0, 0, 0, 0);
            this.iconButton.setOnClickListener(null);
            this.label.setOnClickListener(null);
        }
    }

    /**
     * Adds one type-8 item at i, using bitmap as its icon. It does nothing if items is null or a
     * type-8 item already exists. An index outside 1..size becomes min(2, i), kept within 0..size:
     * with size 5 and i 9 it inserts at 2, while i 0 stays 0.
     */
    public void insertFriendItem(int i, Bitmap bitmap) {
        if (this.items == null) {
            return;
        }
        int size = this.items.size();
        if (i <= 0 || i > size) {
            i = Math.max(0, Math.min(Math.min(2, i), size));
        }
        // Scans for an existing type-8 item; i3 becomes 1 when one is found, which blocks the
        // insert.
        int i2 = 0;
        int i3 = 0;
        while (true) {
            if (i2 >= size) {
                break;
            } else if (this.items.get(i2).getType() == 8) {
                i3 = 1;
                break;
            } else {
                i2++;
            }
        }
        if (i3 == 0) {
            ShareItem shareItem = new ShareItem(R.drawable.comm_share_logo_kugou_selector, "乐享好友", 8);
            shareItem.setBitmap(bitmap);
            // Inserting shifts the later items up by one. notifyDataSetChanged rebinds every row,
            // so captured positions and the first/last margins follow the shift.
            this.items.add(i, shareItem);
            notifyDataSetChanged();
        }
    }

    /**
     * The setters below only store values, so bound views change on their next bind. iconSize and
     * textSize change only on newly created holders, and the three margin setters return this for
     * chaining.
     */
    public ShareItemAdapter2 setBottomMarginEnabled(boolean z) {
        this.bottomMarginEnabled = z;
        return this;
    }

    public ShareItemAdapter2 setFirstItemLeftMargin(int i) {
        this.firstItemLeftMargin = i;
        return this;
    }

    public ShareItemAdapter2 setLastItemRightMargin(int i) {
        this.lastItemRightMargin = i;
        return this;
    }

    public void setTextTopMargin(int i) {
        this.textTopMargin = i;
    }

    public void setIconSize(int i) {
        this.iconSize = i;
    }

    public void setTextSize(int i) {
        this.textSize = i;
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the row shows the new list
     * only after a notify call.
     */
    public void setItems(List<ShareItem> list) {
        this.items = list;
    }

    public void setExtraItemClickListener(OnExtraItemClickListener onExtraItemClickListener) {
        this.extraItemClickListener = onExtraItemClickListener;
    }

    public void setItemSpacing(int i) {
        this.itemSpacing = i;
    }

    public ShareItem getItem(int i) {
        return this.items.get(i);
    }

    public ShareItemAdapter2(Context context, List<ShareItem> list, OnGridItemClickListener onGridItemClickListener) {
        this.itemClickListener = onGridItemClickListener;
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        if (this.useMvLayout) {
            inflate = this.inflater.inflate(R.layout.comm_mv_share_item_layout, (ViewGroup) null);
        } else {
            inflate = this.inflater.inflate(R.layout.comm_share_item_layout, (ViewGroup) null);
        }
        // View type 0 gets the plain holder; type 1, which comes from a positive getPosition(),
        // gets the arrow holder.
        if (i == 0) {
            return new ItemViewHolder(inflate);
        }
        return new IconItemViewHolder(inflate);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        // For example, getPosition() of 2 or 1 gives type 1, and 0 gives type 0.
        return this.items.get(i).getPosition() > 0 ? 1 : 0;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder uVar, int i) {
        // Only type-6 items have their visibility touched: VISIBLE (0) or INVISIBLE (4), according
        // to itemVisible.
        if (this.items.get(i).getType() == 6) {
            uVar.itemView.setVisibility(this.itemVisible ? 0 : 4);
        }
        if (uVar instanceof ItemViewHolder) {
            ((ItemViewHolder) uVar).bind(i);
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        // Ids are the positions themselves, so an item's id changes when insertFriendItem shifts
        // it.
        return i;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        // items must be non-null here, unlike insertFriendItem, which returns early on null.
        return this.items.size();
    }
}
