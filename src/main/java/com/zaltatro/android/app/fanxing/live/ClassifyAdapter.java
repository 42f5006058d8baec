/*
 * Shows a list of ClassifyEntity items in a RecyclerView, each row with an icon, a label and a
 * selection mask. setClassifyList swaps in a new list and refreshes the view. onCreateViewHolder
 * and onBindViewHolder forward to createItemHolder and bindItemHolder, which inflate a row and
 * bind the entity at that position through getItem. Tapping a row flips the entity's own selected
 * state, updates the mask at once and hands the entity to the listener given in the constructor.
 * The selection state is kept in the entities, not in the adapter.
 */
package com.zaltatro.android.app.fanxing.live;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter
{
    public static interface OnClassifySelectedListener
    {

        public abstract void onClassifySelected(ClassifyEntity classifyentity);
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder
    {

        private RoundedImageView iconView;
        private TextView labelView;
        private View selectedMask;

        /**
         * Visibility 0 is View.VISIBLE and 8 is View.GONE, so the mask takes no space when the
         * entity is not selected.
         */
        private void setSelectedState(boolean flag)
        {
            View view = selectedMask;
            int i;
            if (flag)
            {
                i = 0;
            } else
            {
                i = 8;
            }
            view.setVisibility(i);
        }

        /**
         * Fills the row from one entity and installs a new click listener on each bind, so a
         * recycled row acts on the entity it now shows. A null entity returns before any view is
         * touched, so the row keeps whatever it showed before.
         */
        public void bind(final ClassifyEntity entity)
        {
            if (entity == null)
            {
                return;
            }
            String s = entity.getLabelName();
            // The placeholder color shows until the icon loads, and CENTER_CROP fills the rounded
            // view.
            RequestManager.with(itemView.getContext()).load(entity.getIcon()).setPlaceholderResId(com.zaltatro.common.R.color.fx_c_ddebee).setScaleType(ImageView.ScaleType.CENTER_CROP).into(iconView);
            // An empty label clears the TextView's current text.
            if (!TextUtils.isEmpty(s))
            {
                labelView.setText(s);
            } else
            {
                labelView.setText("");
            }
            setSelectedState(entity.isSelected());
            itemView.setOnClickListener(new View.OnClickListener() {

                // The entity's state is toggled first, so the mask and the listener both see the
                // new value.
                public void handleClick(View view)
                {
                    entity.switchState();
                    setSelectedState(entity.isSelected());
                    listener.onClassifySelected(entity);
                }

                public void onClick(View view)
                {
                    // Any failure in click tracking is caught and dropped, so it cannot stop the
                    // selection handling below.
                    try
                    {
                        DataCollector.getInstance().trackClick(view);
                    }
                    catch (Throwable throwable)
                    {
                    }
                    handleClick(view);
                }
            });
        }

        public ClassifyViewHolder(View view)
        {
            super(view);
            iconView = (RoundedImageView)view.findViewById(R.id.g_s);
            labelView = (TextView)view.findViewById(R.id.g_t);
            selectedMask = view.findViewById(R.id.g_u);
        }
    }


    /**
     * Null until setClassifyList is called; getItem and getItemCount treat null as an empty list.
     */
    private List<ClassifyEntity> classifyList;
    private OnClassifySelectedListener listener;

    public ClassifyAdapter(OnClassifySelectedListener onclassifyselectedlistener)
    {
        listener = onclassifyselectedlistener;
    }

    public void setClassifyList(List<ClassifyEntity> list)
    {
        classifyList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null list or for an index outside 0 to size-1. For example, index 5 in a
     * list of 5 gives null, and bind then does nothing.
     */
    public ClassifyEntity getItem(int i)
    {
        if (classifyList == null)
        {
            return null;
        }
        if (i < 0 || i >= classifyList.size())
        {
            return null;
        } else
        {
            return classifyList.get(i);
        }
    }

    public ClassifyViewHolder createItemHolder(ViewGroup viewgroup, int i)
    {
        return new ClassifyViewHolder(LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.yy, viewgroup, false));
    }

    public void bindItemHolder(ClassifyViewHolder classifyviewholder, int i)
    {
        classifyviewholder.bind(getItem(i));
    }

    public int getItemCount()
    {
        if (classifyList == null)
        {
            return 0;
        } else
        {
            return classifyList.size();
        }
    }

    /**
     * The cast holds because onCreateViewHolder only returns ClassifyViewHolder instances.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i)
    {
        bindItemHolder((ClassifyViewHolder)u, i);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        return createItemHolder(viewgroup, i);
    }
}
