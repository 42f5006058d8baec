/*
 * Shows and hides a panel over the player cover that holds a child fragment, placed above an
 * overlay that closes the panel when clicked. bindViews fills the overlay and container fields
 * that show and hide work on, so it runs first. show creates the fragment once and reuses it,
 * reads the current song from the playback service and pushes it to the fragment, and disables
 * seeking on the host. hide restores seeking and notifies the host's delegate fragment that the
 * panel closed.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout
import com.zaltatro.android.app.remixflutter.view.player_fragment.PlayerMoreFragment
import com.zaltatro.android.common.utils.ActionSheetHelper
import com.zaltatro.android.remix.R
import com.zaltatro.common.utils.FavTagHelper
import com.zaltatro.common.utils.ThreadUtils
import com.zaltatro.framework.service.entity.KGMusicWrapper
import com.zaltatro.framework.service.util.PlaybackServiceUtil

class PlayerMoreController(private var host: PlayerView) {

    private var moreFragment: PlayerMoreFragment? = null
    private var currentMusic: KGMusicWrapper? = null
    private var overlayLayout: FrameLayout? = null
    private var fragmentContainer: FrameLayout? = null
    private var shown = false
    /**
     * Passed to the fragment as its background colour on every show; null is passed through as is.
     */
    private var selectedIndex: Int? = null

    fun setSelectedIndex(index: Int?) {
        selectedIndex = index
    }

    fun bindViews() {
        val coverView = host.coverView
        if (coverView != null) {
            // Views are looked up only when the host has a cover view; otherwise these fields stay
            // null.
            overlayLayout = coverView.findViewById(R.id.lr0) as FrameLayout
            fragmentContainer = coverView.findViewById(R.id.lr1) as FrameLayout
            overlayLayout?.setOnClickListener { hide() }
        }
    }

    fun onStart() {}

    fun onStop() {}

    fun onDestroy() {}

    fun updateMusicState() {
        val curKGMusicWrapper = currentMusic ?: return
        // The song counts as collected when FavTagHelper.sameTag matches its song tag against its
        // fav tag.
        val collected = FavTagHelper.sameTag(curKGMusicWrapper.getSongTag(), curKGMusicWrapper.getFavTag())
        moreFragment?.setCollected(collected)
    }

    fun isShown() = shown

    fun show() {
        shown = true
        if (moreFragment == null) {
            createMoreFragment()
        }
        host.seekable = false
        overlayLayout?.visibility = View.VISIBLE
        // The wrapper is fetched again on each show, and the !! means a song must be playing
        // whenever the fragment exists.
        currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper().also { wrapper ->
            moreFragment?.run {
                bindMusicWrapper(wrapper!!)
                setBackgroundColor(selectedIndex)
                setTime(this@PlayerMoreController.host.seekerInfo.time)
            }
        }
        // Runs after currentMusic is set, so the collected flag matches the song just bound.
        updateMusicState()
        // The slide-in is posted 100 ms later on the main thread, and the container becomes
        // visible only once the animation starts.
        ThreadUtils.postToMainThreadDelayed({
            ActionSheetHelper.fadeSlideIn(fragmentContainer as View, object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    fragmentContainer?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {}
            })
        }, 100)
    }

    fun hide() {
        shown = false
        host.delegateFragment.onPanelClosed()
        host.seekable = true
        // The overlay stays visible for the whole fade-out and is set to gone only when the
        // animation ends.
        overlayLayout?.visibility = View.VISIBLE
        ActionSheetHelper.fadeSlideOut(fragmentContainer as View, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                fragmentContainer?.visibility = View.INVISIBLE
                overlayLayout?.visibility = View.GONE
            }
        })
    }

    private fun createMoreFragment() {
        moreFragment = PlayerMoreFragment().run {
            this@PlayerMoreController.host.delegateFragment.childFragmentManager.beginTransaction()
                .replace(R.id.lr1, this)
                .commit()
            // The first-start hook runs right after the transaction is scheduled; the listener's
            // refresh makes the host show its error state.
            onFragmentFirstStart()
            setActionListener(
                object : Refreshable {
                    override fun refresh() {
                        this@PlayerMoreController.host.showError()
                    }
                })
            this
        }
    }
}
