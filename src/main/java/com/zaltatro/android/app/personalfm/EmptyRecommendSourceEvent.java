package com.zaltatro.android.app.personalfm;

/** The recommendation settings menu opened while the page shows no picked songs (its empty view). */
public class EmptyRecommendSourceEvent {
}
