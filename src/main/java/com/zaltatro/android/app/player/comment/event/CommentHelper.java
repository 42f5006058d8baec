/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package com.zaltatro.android.app.player.comment.event;

public class CommentHelper {
}
