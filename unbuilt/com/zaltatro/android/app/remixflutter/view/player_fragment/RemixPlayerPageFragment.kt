/*
 * Hosts the remix player page as a shell fragment that inflates a layout and places a
 * RemixNormalPlayerPageFragment child into the R.id.lr4 container. It forwards back presses to
 * that child. Each time the view is created or the page resumes, it posts PlayerBarEvent(false) on
 * the default EventBus, matching hasPlayingBar returning false. The child is attached in
 * onViewCreated, so normalPlayerFragment stays null until then, and a back press before that point
 * is consumed with no effect. Destroying the fragment reports a PLAY_PAGE_COLLAPSE trace.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zaltatro.android.common.delegate.DelegateFragment
import com.zaltatro.android.remix.R
import com.zaltatro.android.app.remixflutter.RemixStatEvent
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter
import com.zaltatro.common.base.FragmentId
import com.zaltatro.common.base.maincontainer.PlayerBarEvent
import com.zaltatro.common.base.uiframe.FragmentConfig
import com.zaltatro.common.environment.UserPrefs
import de.greenrobot.event.EventBus

@FragmentConfig(value = 0)
@FragmentId(id = 135191141)
class RemixPlayerPageFragment : DelegateFragment() {

    private var mode = 0
    private var container: FrameLayout? = null
    /**
     * The child that back key events go to; it is set in onViewCreated to either the existing
     * child or a freshly created one.
     */
    private var normalPlayerFragment: RemixNormalPlayerPageFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.caf, viewGroup, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per creation from user prefs; it is not read again on resume.
        mode = UserPrefs.getKey189Value()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted here and again in both resume callbacks, so every path that brings the page on
        // screen sends the same event.
        EventBus.getDefault().post(PlayerBarEvent(false))
        val existing = childFragmentManager.findFragmentById(R.id.lr4) as? RemixNormalPlayerPageFragment
        val normal = (existing ?: RemixNormalPlayerPageFragment()).also {
            normalPlayerFragment = it
        }
        container = findViewById(R.id.lr4) as FrameLayout
        // A child already held by the child fragment manager is reused; otherwise a new one is
        // added. The reference kept in normalPlayerFragment is the one back presses go to.
        if (existing == null) {
            childFragmentManager.beginTransaction().add(R.id.lr4, normal).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PlayerBarEvent(false))

    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        EventBus.getDefault().post(PlayerBarEvent(false))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hasPlayingBar(): Boolean {
        return false
    }

    override fun hasMenu(): Boolean {
        return false
    }

    override fun hasFakeNavigationBar(): Boolean {
        return false
    }

    override fun canVerticalSliding(): Boolean {
        return true
    }

    override fun canSlide(): Boolean {
        return true
    }

    override fun getStatusBarActionType(): Int {
        return 2
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                normalPlayerFragment?.onKeyDown(keyCode, event)
                // Back is always consumed here, whatever the child does with it, so it never
                // reaches super.onKeyDown; all other keys fall through to super.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reported after super.onDestroy, once for each destroyed instance of this fragment.
        TraceReporter.reportFunction(RemixStatEvent.PLAY_PAGE_COLLAPSE)
    }
}
