package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

/**
 * Posted after a song was added to the recommend settings: its row shows it as added.
 */
class AddSongFragment$1$1$2 implements Runnable {
    final AddSongFragment$1$1 parent;

    AddSongFragment$1$1$2(final AddSongFragment$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.val$view.setSelected(true);
        this.parent.parent.fragment.adapter.notifyDataSetChanged();
    }
}
