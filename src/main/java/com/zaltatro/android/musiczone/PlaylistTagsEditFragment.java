package com.zaltatro.android.musiczone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiczone.entity.PlaylistTagsUpdateEvent;
import com.zaltatro.android.musiczone.util.TagUtils;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Edits the tags of the playlist being published (argument "tags"), comma-separated in one field;
 * on leaving, the edited list goes back to the publish page as a {@link PlaylistTagsUpdateEvent}.
 */
public class PlaylistTagsEditFragment extends DelegateFragment {

    private EditText tagsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.screen_page_title, container, false);
        tagsText = new EditText(inflater.getContext());
        ArrayList<String> tags = getArguments() == null ? null : getArguments().getStringArrayList("tags");
        tagsText.setText(TagUtils.joinTags(tags));
        root.addView(tagsText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.social_playlist_tags);
    }

    @Override
    public void onDestroyView() {
        List<String> tags = new ArrayList<>();
        for (String tag : tagsText.getText().toString().split(",")) {
            if (!TextUtils.isEmpty(tag.trim())) {
                tags.add(tag.trim());
            }
        }
        EventBus.getDefault().post(new PlaylistTagsUpdateEvent(tags));
        super.onDestroyView();
    }
}
