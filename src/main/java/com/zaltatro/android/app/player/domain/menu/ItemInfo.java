package com.zaltatro.android.app.player.domain.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.avatar.entity.AuthorIDName;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog that asks which singer of a chorus song the photo search is for: it lists the
 * song's authors under the song's artist name, and a tap on one hands its index in the bound list
 * to the listener and closes the dialog.
 */
public class ItemInfo extends Dialog {

    /** Hears which author of the bound list was picked. */
    public interface OnAuthorSelectListener {
        void onAuthorSelected(int which, String hash, String artistName, List<AuthorIDName> authors);
    }

    private final TextView titleView;
    private final ArrayAdapter<String> adapter;
    private OnAuthorSelectListener listener;
    private String artistName;
    private String hash;
    private List<AuthorIDName> authors = new ArrayList<>();

    public ItemInfo(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding / 2);
        content.addView(titleView);
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onAuthorSelected(position, hash, artistName, authors);
                }
            }
        });
        content.addView(listView);
        setContentView(content);
    }

    public void setOnAuthorSelectListener(OnAuthorSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the song's artist name over its authors, in the list's order. */
    public void bindData(String artistName, String hash, List<AuthorIDName> authors) {
        this.artistName = artistName;
        this.hash = hash;
        this.authors = authors;
        titleView.setText(artistName);
        adapter.clear();
        for (AuthorIDName author : authors) {
            adapter.add(author.getAuthorName());
        }
        adapter.notifyDataSetChanged();
    }
}
