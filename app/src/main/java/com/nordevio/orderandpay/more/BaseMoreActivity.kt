/*
 * Hosts the More menu: a section list in rvMenu, with further screens layered on top as
 * back-stacked fragments in a shared container. An incoming EXTRA_ACTION that passes the isAction
 * check runs through performAction; otherwise openMore resets the menu, both at creation and on
 * each new intent. Back presses, resume and the toolbar bag item all depend on isMoreOpen and on
 * the fragment back-stack depth. Subclasses extend performAction and fall back to this one for
 * names they do not handle.
 */
package com.nordevio.orderandpay.more

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.Fragment
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityMoreBinding
import com.nordevio.orderandpay.more.fragments.SymbolExplanationFragment
import com.nordevio.orderandpay.more.model.MoreSections
import com.nordevio.orderandpay.more.settings.SettingsFragment
import extensions.isAction
import extensions.viewBinding
import framework.ActionBuilder
import moremenu.BaseMorePresenter
import moremenu.BaseMoreView
import moremenu.MoreSectionsAdapter
import notifications.NotificationManager
import extensions.gone
import extensions.show

abstract class BaseMoreActivity<V : BaseMoreView, P : BaseMorePresenter<V>> : WSActivity<V, P>(), BaseMoreView {

    companion object {
        const val initialIndex = 0
    }

    /**
     * Set to true only by openMore and cleared on a new intent; while false, Back finishes the
     * activity instead of popping fragments.
     */
    var isMoreOpen = false

    private val sectionsAdapter = MoreSectionsAdapter { performAction(it) }

    private val binding by viewBinding(ActivityMoreBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.rvMenu.adapter = sectionsAdapter
        // A missing extra, or one that is not an action, falls back to openMore, so a plain launch
        // shows the menu.
        intent.getStringExtra("EXTRA_ACTION")?.takeIf { it.isAction }?.let { performAction(it) } ?: openMore()
        // Any notification update redraws every row.
        NotificationManager.instance.notifications.observe(this) { sectionsAdapter.notifyDataSetChanged() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        isMoreOpen = false
        // The flag is reset first, so an action that never calls openMore leaves Back finishing
        // the activity.
        intent?.getStringExtra("EXTRA_ACTION")?.takeIf { it.isAction }?.let { performAction(it) } ?: openMore()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The bag item is visible only on the bare menu, when no fragment is stacked (depth 0).
        menu?.findItem(R.id.action_bag)?.isVisible = supportFragmentManager.backStackEntryCount == initialIndex
        return true
    }

    override fun onResume() {
        super.onResume()
        // The menu is reloaded on return only when it was open and no fragment sits above it.
        if (supportFragmentManager.backStackEntryCount == initialIndex && isMoreOpen) openMore()
    }

    override fun onBackPressed() {
        when {
            !isMoreOpen -> finish()
            supportFragmentManager.backStackEntryCount == initialIndex -> finish()
            else -> {
                // Check to see if the back stack is empty after popping
                if (supportFragmentManager.backStackEntryCount == 1) {
                    // Popping the last entry reveals the menu, so view settings are restored and
                    // the container is hidden before the pop. With two or more entries the
                    // container stays visible.
                    presenter.initialiseViewSettings(viewSettings)
                    fragmentContainer.gone()
                }
                supportFragmentManager.popBackStackImmediate()
                // Recomputes the bag item now that the stack depth has changed.
                invalidateOptionsMenu()
            }
        }
    }

    override fun performAction(action: String) {
        val builtAction = ActionBuilder.buildAction(action)
        // The built action is split on "::" and segment 1 picks the handler; for example,
        // x::GOTO_SETTINGS opens SettingsFragment.
        when (builtAction.split("::")[1]) {
            "GOTO_MORE" -> openMore()
            "GOTO_SYMBOL_EXPLANATION" -> addFragment(SymbolExplanationFragment())
            "GOTO_SETTINGS" -> addFragment(SettingsFragment())
            else -> super.performAction(builtAction)
        }
    }

    fun addFragment(fragment: Fragment, disableDrawer: Boolean = false) {
        // replace combined with addToBackStack stacks one entry per call, which Back or openMore
        // can later pop.
        supportFragmentManager.beginTransaction()
                .replace(R.id.base_fragment_content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        fragmentContainer.show()
        // Only callers that pass true switch the toolbar from the drawer to Up navigation.
        if (disableDrawer) {
            enableUp(true)
            enableDrawer(false)
        }
    }

    fun openMore() {
        // Pops synchronously until the stack is empty, so the menu is the only layer left before
        // the presenter reloads it.
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
        fragmentContainer.gone()
        presenter.initMore()
        isMoreOpen = true
    }

    override fun setUpRecycler(sections: MoreSections) {
        sectionsAdapter.updateSections(sections)
        // After the sections are swapped in, only row 0 is notified as changed.
        sectionsAdapter.notifyItemChanged(initialIndex)
    }
}
