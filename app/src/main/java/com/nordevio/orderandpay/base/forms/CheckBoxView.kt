/*
 * Form row view pairing a label with a checkbox. bindRow stores the row, writes the label and maps
 * each check change to a string value sent to FormHelper.updateFormData. setValueFromForm turns a
 * stored string back into a checked state using the same mapping. bindRow must run first, because
 * setValueFromForm reads the lateinit row.
 */
package com.nordevio.orderandpay.base.forms

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.databinding.FormCheckboxBinding
import extensions.layoutInflater
import extensions.then
import formfields.FormFieldView
import formfields.FormHelper

class CheckBoxView @JvmOverloads constructor(context: Context)
    : LinearLayout(context), FormFieldView {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private var label: TextView? = null
    private var checkBox: CheckBox? = null
    /**
     * Set in bindRow; reading it in setValueFromForm before binding throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var row: FormRow

    init {
        FormCheckboxBinding.inflate(layoutInflater(), this).let {
            label = it.formCheckboxText
            checkBox = it.formCheckbox
        }
    }

    override fun bindRow(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {
        // Tags the view with the row's form field name.
        tag = row.formField

        this.row = row
        // Required rows get their placeholder passed through the helper's addAsterisk; others show
        // the placeholder unchanged.
        label?.text = row.isRequired.then { helperInterface.addAsterisk(row.placeHolder) } ?: row.placeHolder

        // Values passed on when the box is checked or unchecked, "true" and "false" by default
        checkBox?.let {
            val checkedString = (!row.selected.isNullOrEmpty()).then { row.selected } ?: "true"
            val unCheckedString =
                (!row.unselected.isNullOrEmpty()).then { row.unselected } ?: "false"
            // Both flags are off, so the box never takes focus; only its checked state changes.
            it.isFocusable = false
            it.isFocusableInTouchMode = false
            it.setOnCheckedChangeListener { _, isChecked ->
                helperInterface.updateFormData(row.formField, row.label, if (isChecked) checkedString else unCheckedString)
            }
        }
        return this
    }

    /**
     * Inverse of the mapping in bindRow: a row's custom selected or unselected string wins, and
     * otherwise the value is parsed as a boolean.
     */
    override fun setValueFromForm(value: String) {
        // Handles retrieving strings into a standardized true/false for deciding checked/unchecked.
        val isSelected = when {
            !row.selected.isNullOrEmpty() && (value == row.selected) -> true
            !row.unselected.isNullOrEmpty() && (value == row.unselected) -> false
            // With selected "Y" and unselected "N": "Y" checks the box and "N" unchecks it. "true"
            // in any letter case checks it, while "yes" or "" leaves it unchecked.
            value.isNotEmpty() -> value.toBoolean()
            else -> false
        }

        // When this changes the state, the listener from bindRow fires and writes the mapped
        // string back through updateFormData.
        checkBox?.isChecked = isSelected
    }
}
