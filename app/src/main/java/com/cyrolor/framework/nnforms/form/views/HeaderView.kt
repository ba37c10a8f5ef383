/*
 * Builds a wrapping text view for a section's header text, with start and end margins taken from
 * the header dimension resources. bindSection sets the text and returns this same view for the
 * form to add.
 */
package com.cyrolor.framework.nnforms.form.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.nordevio.orderandpay.R
import extensions.updateMargins
import formfields.FormFieldView

class HeaderView(context: Context) : AppCompatTextView(context), FormFieldView {

    init {
        layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        updateMargins(
                viewGroup = this,
                startMargin = R.dimen.header_start_margin,
                endMargin = R.dimen.header_end_margin)
    }

    override fun bindSection(sectionText: String): View {
        text = sectionText
        return this
    }

}
