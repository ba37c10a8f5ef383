/*
 * Presents a postcode lookup row as a full-width button. The constructor sets match-parent width
 * and wrap-content height, then applies margins and padding from the lookup dimension resources.
 * bindRow tags the button and labels it with the row's placeholder. It also makes a click ask the
 * helper to look up the postcode for that row.
 */
package com.cyrolor.framework.nnforms.form.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import extensions.updateMargins
import extensions.updatePadding
import formfields.FormFieldView
import formfields.FormHelper

class PostCodeLookUpView(context: Context) : AppCompatButton(context), FormFieldView {

    init {

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        updateMargins(
                viewGroup = this,
                startMargin = R.dimen.postcode_lookup_start_margin,
                endMargin = R.dimen.postcode_lookup_end_margin)

        updatePadding(
                viewGroup = this,
                startPadding = R.dimen.postcode_lookup_start_padding,
                topPadding = R.dimen.postcode_lookup_top_padding,
                endPadding = R.dimen.postcode_lookup_end_padding,
                bottomPadding = R.dimen.postcode_lookup_bottom_padding)
    }


    override fun bindRow(
        row: FormRow,
        isLast: Boolean,
        helperInterface: FormHelper
    ): View {
        tag = row.formField
        text = row.placeHolder
        // A click looks up the postcode typed.
        setOnClickListener { helperInterface.postCodeLookUpSelected(row) }

        // Binding again replaces the click listener, so a click only looks up the last row bound.
        return this
    }

    companion object {
        const val ZERO = 0
    }

}
