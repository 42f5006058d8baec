/*
 * Pairs the multi-room view, which shows effect items and switches pages, with a listener told the
 * position and effect of a changed item.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;

import java.util.List;

public interface MultiRoomContract {

    interface ItemListener extends EqFragmentListener {
        void onItemChanged(int position, int effect);
    }

    interface MultiRoomView extends EqFragmentView<ItemListener> {
        void showItems(List<EffectHelper.EffectItem> items);

        void showPage(int page);
    }
}
