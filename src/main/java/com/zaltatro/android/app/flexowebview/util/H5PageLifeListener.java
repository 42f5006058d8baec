/*
 * Callbacks for a page's create, resume and destroy stages, each given the KGFelxoWebFragment.
 */
package com.zaltatro.android.app.flexowebview.util;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

public interface H5PageLifeListener {

    void onPageCreate(KGFelxoWebFragment felxoWebFragment);

    void onPageResume(KGFelxoWebFragment felxoWebFragment);

    void onPageDestroy(KGFelxoWebFragment felxoWebFragment);
}
