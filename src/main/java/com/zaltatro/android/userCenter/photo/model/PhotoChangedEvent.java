package com.zaltatro.android.userCenter.photo.model;

/**
 * Marker event posted when the user's photo wall changed (a photo uploaded or deleted); only its
 * type carries meaning.
 */
public class PhotoChangedEvent {
}
