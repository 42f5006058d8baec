/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.zaltatro.android.app.remixflutter.view.story;

public class StoryMarker {

}
