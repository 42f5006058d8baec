package com.zaltatro.android.app.minelist;

/** The loading of the followed artists' live list, as the mine list's row asks for it. */
public class FollowArtistController {

    /** Told when the row asks for the first page of artists (again). */
    public interface ChangeListener {
        void onInitLoad();
    }
}
