package com.zaltatro.android.netmusic.bills.classfication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.bean.AlbumAuthor;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of an album's several authors; the pick opens that author's page on the
 * tab the mode names.
 */
public class AuthorSelectDialog extends Dialog {

    private int mode;

    public AuthorSelectDialog(final DelegateFragment fragment, final List<AlbumAuthor> authors) {
        super(fragment.getActivity());
        setCanceledOnTouchOutside(true);
        List<String> names = new ArrayList<String>();
        for (AlbumAuthor author : authors) {
            names.add(author.name);
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                AlbumAuthor author = authors.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", author.name);
                bundle.putInt("singer_id_search", (int) author.authorId);
                bundle.putInt("jump_to_tab", mode);
                fragment.startFragment(SingerDetailFragment.class, bundle);
            }
        });
        setContentView(list);
    }

    /** The tab of the author's page that a pick opens. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }
}
