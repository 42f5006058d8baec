package com.zaltatro.android.mymusic.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The singers of a song that has several ("A、B"), one row each; a tap on a row opens that
 * singer's page and closes the dialog.
 */
public class SingerListDialog extends Dialog {

    public SingerListDialog(final DelegateFragment fragment, final List<MvUserEntity> singers) {
        super(fragment.getActivity());
        setTitle("选择歌手");
        setCanceledOnTouchOutside(true);
        List<String> names = new ArrayList<String>();
        for (MvUserEntity singer : singers) {
            names.add(singer.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MvUserEntity singer = singers.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("singer_search", singer.getName());
                if (singer.getSingerId() > 0) {
                    bundle.putLong("singer_id", singer.getSingerId());
                }
                fragment.startFragment(SingerDetailFragment.class, bundle);
                dismiss();
            }
        });
        setContentView(listView);
    }
}
