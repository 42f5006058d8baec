package com.zaltatro.android.aiRead.make;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AiReadTitleBarHelper;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import de.greenrobot.event.EventBus;

/**
 * The step of making an AI radio that follows the text: the work gets its title here. The text's
 * parameters come in key.trans.params; a tap on the title opens the title editor, whose result
 * (a MineListItem of type 4) becomes the title.
 */
public class AiMakeSetTitleImgFragement extends DelegateFragment {

    private AITransParams transParams;
    private int fromContainer;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_make_set_title, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            transParams = getArguments().getParcelable("key.trans.params");
            fromContainer = getArguments().getInt("key.from.container", 0);
        }
        AiReadTitleBarHelper titleBar = new AiReadTitleBarHelper(this);
        titleBar.bindViews();
        titleBar.setTitle(getString(R.string.ai_make_set_title));
        titleView = (TextView) view.findViewById(R.id.ai_make_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key.radio.title_data", getTitleText());
                startFragment(AIEditTilteFragment.class, bundle);
            }
        });
        EventBus.getDefault().register(this);
    }

    private String getTitleText() {
        CharSequence text = titleView.getText();
        return text == null ? "" : text.toString();
    }

    public void onEventMainThread(MineListItem item) {
        if (item.getType() == 4 && !TextUtils.isEmpty(item.getLabel()) && titleView != null) {
            titleView.setText(item.getLabel());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
