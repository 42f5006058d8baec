package com.zaltatro.android.mv.dialog.singer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the singers of an MV with several; the pick opens that singer's page
 * with its MV tab, as a single singer's click does.
 */
public class SingerSelectDialog extends Dialog {

    public SingerSelectDialog(final AbsFrameworkFragment fragment, final List<MvUserEntity> singers) {
        super(fragment.getActivity());
        setCanceledOnTouchOutside(true);
        List<String> names = new ArrayList<String>();
        for (MvUserEntity singer : singers) {
            names.add(singer.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                MvUserEntity singer = singers.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title_key", singer.getName());
                bundle.putInt("title_type_key", 2);
                SingerInfo singerInfo = new SingerInfo();
                singerInfo.singerName = singer.getName();
                singerInfo.singerId = singer.getId();
                bundle.putParcelable("singer_info", singerInfo);
                bundle.putLong("singer_id", singer.getId());
                bundle.putBoolean("singer_show_mv_tab", true);
                fragment.startFragment(SingerDetailFragment.class, bundle);
            }
        });
        setContentView(list);
    }
}
