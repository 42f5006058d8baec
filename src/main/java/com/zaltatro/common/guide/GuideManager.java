package com.zaltatro.common.guide;

/**
 * Shows the pages' first-use guides. The cloud list page only keeps a field of this type and calls
 * nothing on it, so it holds no members.
 */
public class GuideManager {
}
