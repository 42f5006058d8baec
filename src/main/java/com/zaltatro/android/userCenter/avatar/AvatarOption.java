package com.zaltatro.android.userCenter.avatar;

/** One choice of a picture menu (take a photo, pick from the gallery ...). */
public class AvatarOption {
}
