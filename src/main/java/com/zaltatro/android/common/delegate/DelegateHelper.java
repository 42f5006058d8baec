package com.zaltatro.android.common.delegate;

/**
 * What a page with swiped tabs hears from its delegates ({@code enableSwipeDelegate(listener)}):
 * the pager's scrolling and page changes, and taps on the tabs. Each call does nothing unless the
 * page overrides it.
 */
public class DelegateHelper {

    public interface DelegateListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int position) {
        }

        /** The page in view changed (heard right after onPageSelected). */
        default void onPageChanged(int position) {
        }

        /** The page was selected and its scroll has settled. */
        default void onPageSelectedAfterAnimation(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }

        /** The page already shown was selected again. */
        default void onPageReselected(int position) {
        }

        /** The page at position was let go of (it left the pager's view). */
        default void onPageReleased(int position) {
        }

        default void onTabSelected(int position) {
        }

        /** A tab of the strip was tapped (heard after onTabSelected). */
        default void onTabClicked(int position) {
        }

        /** The selected tab changed; a page that handles it calls its own onTabSelected. */
        default void onTabChanged(int position) {
        }

        /** The tab already selected was tapped again. */
        default void onTabReselected(int position) {
        }

        /** The tab at position stopped being the selected one (another tab was tapped). */
        default void onTabUnselected(int position) {
        }
    }
}
