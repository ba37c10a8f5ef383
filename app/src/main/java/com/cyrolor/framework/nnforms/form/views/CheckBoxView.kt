/*
 * Shows a single checkbox form row. The constructor inflates the checkbox layout and attaches it.
 * bindRow stores the row, tags the view and hands the checkbox to the configurator.
 * setValueFromForm turns a stored string back into a checked state. bindRow must run before
 * setValueFromForm, because setValueFromForm reads the lateinit row.
 */
package com.cyrolor.framework.nnforms.form.views

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import extensions.layoutInflater
import formfields.FormFieldView
import formfields.FormHelper
import formfields.FormViewConfigurator

class CheckBoxView(context: Context) : LinearLayout(context), FormFieldView {

    private lateinit var row: FormRow
    private var layout: View = layoutInflater().inflate(R.layout.item_checkbox, this, false)
    lateinit var checkBox: CheckBox

    init {
        addView(layout)
        checkBox = layout.findViewById(R.id.form_checkbox)
        // With state saving turned off, the checked state comes from setValueFromForm rather than
        // from restored instance state.
        checkBox.isSaveEnabled = false
    }

    override fun bindRow(
            row: FormRow,
            isLast: Boolean,
            helperInterface: FormHelper
    ): View {

        tag = row.formField

        this.row = row

        checkBox.run {
            text = row.placeHolder
            FormViewConfigurator.configureCheckBox(this, row, helperInterface)
        }

        return this

    }

    override fun setValueFromForm(value: String) {
        val mySelected = row.selected
        if (!mySelected.isNullOrEmpty() && value == mySelected) {
            checkBox.isChecked = true
            return
        }
        val myUnselected = row.unselected
        if (!myUnselected.isNullOrEmpty() && value == myUnselected) {
            checkBox.isChecked = false
            return
        }
        // If the value matches neither marker, this uses Kotlin's toBoolean, so only a
        // case-insensitive "true" checks the box; with selected "Y", the value "Y" checks it,
        // while "yes" leaves it unchecked.
        checkBox.isChecked = value.isNotEmpty() && value.toBoolean()
    }
}
