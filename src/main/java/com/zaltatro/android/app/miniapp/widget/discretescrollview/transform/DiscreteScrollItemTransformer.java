package com.zaltatro.android.app.miniapp.widget.discretescrollview.transform;

import android.view.View;

/**
 * Changes how an item looks by how far it is from the centre of the scroll view: position 0 is the
 * centred item, -1 and 1 the places on either side of it.
 */
public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);
}
