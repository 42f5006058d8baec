/*
 * Shows and hides the play-queue panel over the player cover, using a child fragment in one
 * container above a click-to-close overlay. bindViews must run before show or hide, because it
 * fills the overlay and container fields. The first show creates the fragment and later shows only
 * refresh its play status. Each show reports an exposure trace, and hide notifies the host's
 * delegate fragment that the panel closed.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zaltatro.android.app.remixflutter.RemixStatEvent
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask
import com.zaltatro.android.app.remixflutter.view.queue.RemixPlayQueueFragment
import com.zaltatro.android.common.utils.ActionSheetHelper
import com.zaltatro.android.remix.R
import com.zaltatro.common.utils.ThreadUtils
import com.zaltatro.datacollect.DataReporter

class RemixQueueController(private var host: PlayerView) {

    private var queueFragment: RemixPlayQueueFragment? = null
    private var overlayLayout: FrameLayout? = null
    private var fragmentContainer: FrameLayout? = null
    private var shown = false

    fun bindViews() {
        val coverView = host.coverView
        if (coverView != null) {
            overlayLayout = coverView.findViewById(R.id.lq7) as FrameLayout
            fragmentContainer = coverView.findViewById(R.id.lq8) as FrameLayout
            overlayLayout?.setOnClickListener { hide() }
        }
    }

    fun onStart() {}

    fun onStop() {}

    fun onDestroy() {}

    fun isShown() = shown

    fun show() {
        shown = true
        if (queueFragment == null) {
            createQueueFragment()
        } else {
            queueFragment!!.refreshPlayStatus()
        }
        // The exposure trace is sent on every show, not only on the first one.
        DataReporter.reportTrace(RemixTraceTask(RemixStatEvent.SERIAL_MODE_PLAYLIST_EXPOSE))
        overlayLayout?.visibility = View.VISIBLE
        // The slide-in is delayed 100 ms on the main thread, and the container is made visible
        // when the animation starts.
        ThreadUtils.postToMainThreadDelayed({
            ActionSheetHelper.fadeSlideIn(fragmentContainer as View, object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    fragmentContainer?.visibility = View.VISIBLE
                }
            })
        }, 100)
    }

    fun hide() {
        shown = false
        host.delegateFragment.onPanelClosed()
        // Seeking on the host is left as it is; the overlay and container are hidden only when the
        // fade-out ends.
        ActionSheetHelper.fadeSlideOut(fragmentContainer as View, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                overlayLayout?.visibility = View.GONE
                fragmentContainer?.visibility = View.INVISIBLE
            }
        })
    }

    private fun createQueueFragment() {
        queueFragment = RemixPlayQueueFragment().run {
            // Arguments are set before the transaction is committed, with the comment count fixed
            // at 0.
            arguments = Bundle().apply {
                putInt(
                    "comment_count",
                    0
                )
            }
            this@RemixQueueController.host.delegateFragment.childFragmentManager.beginTransaction()
                .replace(R.id.lq8, this)
                .commit()
            onFragmentFirstStart()
            setListener(object : Refreshable {
                override fun refresh() {
                    // The listener's refresh makes the host recycle.
                    this@RemixQueueController.host.recycle()
                }
            })
            this
        }
    }
}
