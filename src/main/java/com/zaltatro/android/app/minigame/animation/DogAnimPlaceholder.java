/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.android.app.minigame.animation;

public class DogAnimPlaceholder {
}
