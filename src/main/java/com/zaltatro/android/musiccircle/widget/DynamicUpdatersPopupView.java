/*
 * Shows a popup list of users with updates, with a toggle button that hides or restores the list.
 * Hiding posts a RightMenuBuilder with an empty list, and restoring posts one with a copy of the
 * current users, so receivers follow the toggle. The isCleared flag survives setDynamics calls, so
 * new data does not undo a clear. Tapping a row passes that user to the OnAvatarClickListener.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.bean.MainDynamicUpdateAvatarResult;
import com.zaltatro.android.musiccircle.event.RightMenuBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DynamicUpdatersPopupView extends LinearLayout {

    private ListView listView = null;
    private UserAdapter adapter = null;
    /**
     * Backing list read directly by UserAdapter. Its contents are replaced on each setDynamics
     * call.
     */
    private ArrayList<MainDynamicUpdateAvatarResult.User> users = new ArrayList<>();
    private TextView toggleButton = null;
    private View listContainer = null, emptyView = null;

    /**
     * True after the user hides the list with the toggle. setDynamics reads it to decide whether
     * to show the list again.
     */
    private boolean isCleared = false;
    private OnAvatarClickListener avatarClickListener = null;

    public DynamicUpdatersPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynamicUpdatersPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cny, this, true);
        listView = (ListView) findViewById(R.id.mhh);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);

        // An empty click listener makes the popup clickable, so taps on its empty areas are
        // consumed by it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                handleItemClick(parent, view, position, id);
            }

            private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsReporter.trace(EasyTraceKeys.UPDATER_AVATAR_CLICK);
                // Rows map one to one onto users, so the position indexes the list directly.
                MainDynamicUpdateAvatarResult.User user = adapter.getUser(position);
                if(avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(user);
                }
            }
        });

        toggleButton = (TextView) findViewById(R.id.mhf);
        listContainer = findViewById(R.id.mhg);
        emptyView = findViewById(R.id.mhi);

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                handleToggleClick(v);
            }

            private void handleToggleClick(View v) {
                // The container's visibility is the toggle state, and the button text switches
                // between the two labels.
                if(listContainer.getVisibility() == VISIBLE) {
                    listContainer.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    toggleButton.setText("恢复");
                    // A fresh empty list tells receivers to drop the avatars while this view keeps
                    // its users for a later restore.
                    EventBus.getDefault().post(new RightMenuBuilder(new ArrayList<MainDynamicUpdateAvatarResult.User>()));
                    isCleared = true;
                    StatisticsReporter.traceEvent(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.UPDATER_LIST_TOGGLE).setSvar1("清除"));
                } else {
                    listContainer.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    toggleButton.setText("清除");
                    // Posts a copy, so later changes to users by setDynamics do not change the
                    // list the receivers already hold.
                    EventBus.getDefault().post(new RightMenuBuilder(new ArrayList<>(users)));
                    isCleared = false;
                    StatisticsReporter.traceEvent(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.UPDATER_LIST_TOGGLE).setSvar1("恢复"));
                }
            }
        });

    }



    /**
     * users is cleared on every call. The empty branch hides the list and the toggle. The
     * non-empty branch shows the list unless the user cleared it, so a cleared popup stays
     * cleared after new data arrives.
     */
    public void setDynamics(List<MainDynamicUpdateAvatarResult.User> dynamics) {
        users.clear();
        if(dynamics == null || dynamics.size() < 1) {
            listContainer.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            toggleButton.setVisibility(GONE);
        } else {
            users.addAll(dynamics);
            toggleButton.setVisibility(VISIBLE);
            if(!isCleared) {
                listContainer.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            }
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the shared users list; the item id is simply the position.
     */
    private class UserAdapter extends BaseAdapter {

        public UserAdapter() {}

        @Override
        public int getCount() {
            return users.size();
        }

        public MainDynamicUpdateAvatarResult.User getUser(int position) {
            return users.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view exists. Otherwise it reuses the ViewHolder
            // stored in the row's tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cnz, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.l9u);
                holder.nameView = (TextView) convertView.findViewById(R.id.drq);
                holder.badgeView = (ImageView) convertView.findViewById(R.id.ay4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide loads the avatar into the row and shows the placeholder drawable until it
            // arrives.
            com.bumptech.glide.Glide.with(getContext()).load(users.get(position).getPic()).placeholder(R.drawable.euk).into(holder.avatarView);
            holder.nameView.setText(users.get(position).getUserName());

            // The badge is tinted opaque gray on every bind.
            holder.badgeView.setColorFilter(0xff666666);
            return convertView;
        }

        private class ViewHolder {
            private ImageView avatarView;
            private TextView nameView;
            private ImageView badgeView;
        }

    }

    public interface OnAvatarClickListener {
        void onAvatarClick(MainDynamicUpdateAvatarResult.User user);
    }

}
