package com.zaltatro.android.netmusic.musicstore;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;

/**
 * A page of the music store's hot albums: the albums, how many there are in all and the list's
 * header image.
 */
public class AlbumListEntity {
    public int status;
    public int total;
    public String imageUrl;
    public ArrayList<AlbumItem> albums = new ArrayList<>();

    /** One album of the list, as its row shows it and its detail page opens with. */
    public static class AlbumItem {
        public int albumId;
        public String albumName;
        public int singerId;
        public String singerName;
        public String description;
        public String imageUrl;
        public String publishTime;
        /** The album's fee right code (its privilege), filled in from the fee server. */
        public int feeFlag;

        /** The album as the fee query and the singer pages take it. */
        public SingerAlbum toSingerAlbum() {
            SingerAlbum album = new SingerAlbum();
            album.setAlbumId(albumId);
            album.setAlbumName(albumName);
            album.setSingerId(singerId);
            album.setSingerName(singerName);
            album.setIntro(description);
            album.setImgUrl(imageUrl);
            return album;
        }
    }
}
