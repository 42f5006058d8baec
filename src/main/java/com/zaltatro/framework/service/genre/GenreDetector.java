package com.zaltatro.framework.service.genre;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;

import java.io.File;

/**
 * Finds a song's genre from its file's genre tag, so that the equalizer can pick the genre's
 * preset. Genre ids follow the ID3v1 genre list, counted from 1; 0 is no genre. A tag may name the
 * genre or give its ID3v1 number, as "(13)" or "13".
 */
public class GenreDetector {
    static final String[] GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
            "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
            "Reggae", "Rock", "Techno", "Industrial"};

    public static class GenreResult {
        private final int genreId;
        private final String genre;

        GenreResult(int genreId, String genre) {
            this.genreId = genreId;
            this.genre = genre;
        }

        public int getGenreId() {
            return genreId;
        }

        public String getGenre() {
            return genre;
        }
    }

    /** Null when the file is missing, unreadable or has no genre tag. */
    public GenreResult detect(KGFile file) {
        String path = file == null ? null : file.getFilePath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return fromTag(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    static GenreResult fromTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        String name = tag.trim();
        String number = name.replaceAll("^\\((\\d+)\\).*$", "$1");
        if (number.matches("\\d+")) {
            int index = Integer.parseInt(number);
            return index < GENRES.length ? new GenreResult(index + 1, GENRES[index]) : null;
        }
        for (int i = 0; i < GENRES.length; i++) {
            if (GENRES[i].equalsIgnoreCase(name)) {
                return new GenreResult(i + 1, GENRES[i]);
            }
        }
        return new GenreResult(0, name);
    }
}
