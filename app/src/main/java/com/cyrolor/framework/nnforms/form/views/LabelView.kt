/*
 * Shows a form row's label as plain, non-editable text. Layout size and resource-based margins are
 * set once at construction, then each bindRow call replaces only the text and ignores isLast and
 * the helper.
 */
package com.cyrolor.framework.nnforms.form.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import extensions.updateMargins
import formfields.FormFieldView
import formfields.FormHelper

/**
 * Read-only text row showing the row's label.
 */
class LabelView(context: Context) : AppCompatTextView(context), FormFieldView {

    init {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        // Start and end margins are passed as dimension resource ids, not pixel values.
        updateMargins(
                viewGroup = this,
                startMargin = R.dimen.label_start_margin,
                endMargin = R.dimen.label_end_margin)
    }

    override fun bindRow(
            row: FormRow,
            isLast: Boolean,
            helperInterface: FormHelper
    ): View {
        // Uses label rather than placeHolder, and sets no tag, unlike the input views.
        text = row.label
        // Returns this same instance, so a rebind reuses the view instead of creating a new one.
        return this
    }

}
