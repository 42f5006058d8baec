/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.zaltatro.android.app.remixflutter.comment;

public class CommentStubC {
}
