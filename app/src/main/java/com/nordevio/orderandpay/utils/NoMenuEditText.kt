/*
 * An EditText that stops the text-selection action menu, long-press and input suggestions.
 */
package com.nordevio.orderandpay.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.AppCompatEditText

class NoMenuEditText @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet
) : AppCompatEditText(context, attrs) {

  init {
    customSelectionActionModeCallback = ActionModeCallback()
    // With long-click off, a long press no longer starts a selection.
    isLongClickable = false
  }

  override fun isSuggestionsEnabled() = false

  inner class ActionModeCallback : ActionMode.Callback {
    /**
     * Returning false stops the action mode from starting, so no cut/copy/paste menu appears.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

    override fun onDestroyActionMode(mode: ActionMode) {}
  }
}
