/*
 * Supplies this app's views for the rows of a FormsFragment form and keeps a submit button's
 * enabled state in line with validation. The row builders return FieldEntry, CheckBoxView or
 * ButtonView instances or inflated layout bindings. getCustomType drops rows tagged for a
 * different flow. Each updateFormData call re-runs isFormCompleted across all rows and enables or
 * disables the submit button. activityView is set on attach only when the host implements
 * ActivityView and is cleared on detach, so loader and link actions do nothing without one.
 */
package com.nordevio.orderandpay.base

import android.content.Context
import android.view.View
import com.cyrolor.framework.nnforms.form.FormsFragment
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.base.forms.ButtonView
import com.nordevio.orderandpay.base.forms.CheckBoxView
import com.nordevio.orderandpay.base.forms.FieldEntry
import mvp.ActivityView
import helpers.showIfNotBlank
import extensions.then
import formfields.FormHelper
import com.nordevio.orderandpay.databinding.ReusableFormDescriptionTextBinding as DescriptionTextBinding
import com.nordevio.orderandpay.databinding.SectionHeaderBinding
import com.nordevio.orderandpay.databinding.ViewLinkedTextBinding
import com.nordevio.orderandpay.databinding.ReusableFormValidationTextBinding as ViewValidationTextBinding

abstract class WSFormsFragment : FormsFragment() {

    /**
     * Null before attach, after detach, or when the host is not an ActivityView; every use goes
     * through ?., so calls are skipped then.
     */
    var activityView: ActivityView? = null
        private set

    /**
     * Set by getCustomType for a BUTTON row whose buttonType is SUBMIT_BUTTON; if several such
     * rows are built, the last one is kept.
     */
    var submitButton: ButtonView? = null

    /**
     * Matched against a row's "flowFilter" entry, e.g. a row tagged "signup" is built only when
     * this is "signup"; while this is null every tagged row is dropped.
     */
    var flowFilter: String? = null

    override fun showProgressBar() {
        activityView?.showLoader(true)
    }

    override fun dismissProgressBar() {
        activityView?.hideLoader()
    }

    /**
     * Text rows and option rows (below) are both built with FieldEntry.
     */
    override fun getEditText(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {
        return FieldEntry(requireContext()).bindRow(row, isLast, helperInterface)
    }

    override fun getOptionViewType(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {
        return FieldEntry(requireContext()).bindRow(row, isLast, helperInterface)
    }

    override fun getCustomType(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View? {

        val flowType = row.other["flowFilter"]

        // Rows tagged with a flow filter are only shown for the matching flow.
        if (flowType != null) {
            if (row.other["flowFilter"] != flowFilter)
                return null
        }

        var layout: View? = null

        when (row.type) {

            "SECTION_HEADER" -> {
                val header = SectionHeaderBinding.inflate(layoutInflater)
                then(!row.label.isBlank()) { header.reusableHeaderTitle.text = row.label } ?: return null
                header.reusableHeaderSubtitle.showIfNotBlank(row.placeHolder)
                layout = header.root
            }

            "LINKED_TEXT" -> {
                val linkedText = ViewLinkedTextBinding.inflate(layoutInflater)
                linkedText.linkedText.text = row.placeHolder
                // Tapping passes the row's "action" string to the host; nothing happens if the row
                // has no action or no activityView is attached.
                linkedText.linkedText.setOnClickListener { row.other["action"]?.let { activityView?.performAction(it) } }
                layout = linkedText.root
            }
            "VALIDATION_TEXT" -> {
                val validation = ViewValidationTextBinding.inflate(layoutInflater)
                validation.validationText.text = row.placeHolder
                layout = validation.root
            }

            "BUTTON" -> {
                layout = ButtonView(requireContext()).setUpView(row, helperInterface)
                if (row.other["buttonType"] == "SUBMIT_BUTTON") {
                    submitButton = (layout as ButtonView)
                }
            }

            "DESCRIPTION_TEXT" -> {
                val descriptionText = DescriptionTextBinding.inflate(layoutInflater)
                descriptionText.descriptionText.text = row.placeHolder
                layout = descriptionText.root
            }
        }

        // Row types not listed in the when leave layout null, so null is returned for them.
        return layout
    }

    override fun getCheckBox(row: FormRow, isLast: Boolean, helperInterface: FormHelper): View {
        return CheckBoxView(requireContext()).bindRow(row, isLast, helperInterface)
    }

    override fun updateFormData(rowField: String?, label: String, value: String) {
        // The base class stores the value first, so the completion check below sees the latest
        // input.
        super.updateFormData(rowField, label, value)
        if (isFormCompleted()) {
            submitButton?.enableButton()
        } else {
            submitButton?.disableButton()
        }
    }

    /**
     * Gathers the rows of every section, treats missing form data as "" so rules on empty fields
     * can fail, and returns false at the first row whose validation gives a non-empty message.
     */
    open fun isFormCompleted(): Boolean {
        val allRows: MutableList<FormRow> = arrayListOf()
        for (section in currentForm) {
            allRows.addAll(section.rows)
        }

        if (allRows.isEmpty())
            return true // a form without rows counts as completed

        for (row in allRows) {
            val fieldValue = formData[row.formField]?.value ?: ""
            val errorMessage =
                validationClass.passesValidation(row, fieldValue, returnSingleError)
            if (!errorMessage.isNullOrEmpty()) {
                return false
            }
        }

        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // as? returns null rather than throwing when the host does not implement ActivityView.
        activityView = context as? ActivityView
    }

    override fun onDetach() {
        super.onDetach()

        activityView = null
    }

    companion object {
        const val NONE = 0
    }
}
