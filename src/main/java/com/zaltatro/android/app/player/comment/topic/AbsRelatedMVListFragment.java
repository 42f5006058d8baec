/*
 * Base fragment that shows a list of MV entries or an empty message, and turns a tapped entry into
 * a TopicRequest posted on the default EventBus as a ShareEvent. onViewCreated wires the views in
 * initViews and then calls the subclass's loadData; showMvList is the protected way to display
 * results. Touches on the list or on the empty area hide the soft keyboard.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.topic.model.ShareEvent;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class AbsRelatedMVListFragment extends DelegateFragment {
    protected ListView listView = null;
    protected TextView emptyTextView;
    protected View emptyContainer;
    private LayoutInflater layoutInflater = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // With a null parent, the root view's layout_ attributes from the XML are not applied.
        View view = layoutInflater.inflate(R.layout.sq, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadData, because showMvList uses listView and
        // emptyContainer.
        initViews();
        loadData();
    }

    /**
     * A non-empty list gets a fresh MvAdapter on each call and hides the empty container; a null
     * or empty list shows the empty container and hides the list.
     */
    protected void showMvList(ArrayList<MV> mvList) {
        if (CollectionUtils.isNotEmpty(mvList)) {
            MvAdapter adapter = new MvAdapter(getContext());
            adapter.setData(mvList);
            listView.setAdapter(adapter);
            PlayerUtils.setViewsVisible(true, listView);
            PlayerUtils.setViewsVisible(false, emptyContainer);
        } else {
            PlayerUtils.setViewsVisible(true, emptyContainer);
            PlayerUtils.setViewsVisible(false, listView);
        }
    }

    protected void initViews() {
        emptyContainer = findViewById(R.id.a8q);
        emptyTextView = (TextView) findViewById(R.id.dhz);
        PlayerUtils.setViewsVisible(true, emptyTextView);
        // Subclasses may override getEmptyHint; a null or empty hint falls back to the default
        // text.
        if (!TextUtils.isEmpty(getEmptyHint())) {
            emptyTextView.setText(getEmptyHint());
        } else {
            emptyTextView.setText("暂无内容哦");
        }

        listView = (ListView) findViewById(R.id.fvo);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, i, l);
                } catch (Throwable th) {
                }

                // Maps MV fields onto the request as follows: status becomes the hash value,
                // genreValue (or genre when that is empty) becomes the title and header, the cover
                // URL becomes album, and the song name becomes pack. Flags are set to 6 and the MV
                // itself is attached as meta.
                MV mv = (MV) listView.getAdapter().getItem(i);
                String hashValue = String.valueOf(mv.getStatus());
                String title = TextUtils.isEmpty(mv.getGenreValue()) ? mv.getGenre() : mv.getGenreValue();
                String album = mv.getCoverUrl();
                String pack = mv.getSongName();
                TopicRequest request = new TopicRequest(hashValue, "", title, album);
                request.setFlags(6).setPack(pack).setHeader(title);
                request.meta = mv;
                EventBus.getDefault().post(new ShareEvent().setRequest(request));
            }
        });

        // 触摸空白区域时收起键盘
        emptyContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable th) {
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                // Returning false leaves the event unconsumed, so list scrolling and item clicks
                // still work.
                return false;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable th) {
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                return false;
            }
        });

    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
    }

    /**
     * Called once from onViewCreated, after initViews has bound the views.
     */
    protected abstract void loadData();

    /**
     * Default empty-state text; subclasses override it to change the message.
     */
    protected String getEmptyHint() {
        return "暂无内容哦";
    }

}
