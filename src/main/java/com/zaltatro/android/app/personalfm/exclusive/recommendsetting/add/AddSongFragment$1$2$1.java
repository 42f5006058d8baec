package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

/**
 * Posted after a song was removed from the recommend settings: its row shows it as addable again.
 */
class AddSongFragment$1$2$1 implements Runnable {
    final AddSongFragment$1$2 parent;

    AddSongFragment$1$2$1(final AddSongFragment$1$2 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.val$view.setSelected(false);
        this.parent.parent.fragment.adapter.notifyDataSetChanged();
    }
}
