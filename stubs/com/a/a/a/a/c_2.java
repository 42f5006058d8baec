// Stand-in for the quick list-adapter library's view holder under its obfuscated name: the
// holder of com.recyclerhelper.library.adapter.base, with a() for getView().
package com.a.a.a.a;

import android.view.View;

import com.recyclerhelper.library.adapter.base.ItemViewHolder;

public class c_2 extends ItemViewHolder {
    public c_2(View view) {
        super(view);
    }

    public <V extends View> V a(int id) {
        return getView(id);
    }
}
