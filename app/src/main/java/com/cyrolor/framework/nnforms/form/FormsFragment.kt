/*
 * Builds a data-driven form screen: it requests a FullForm from a URL, lays out one view per row,
 * and keeps typed values in formData keyed by each row's formField. The network callback
 * onResponse stores the form, optionally passes it through the content filters, inflates the
 * layout, then prepopulates fields from formData. Row views call back through FormHelper for
 * dialogs, such as option pickers, date pickers and postcode lookup, and for validation. Every
 * path that writes a value goes through updateFormData. Postcode lookup switches to manual entry
 * by adding a "manual" filter and reloading the form with filters on.
 */
package com.cyrolor.framework.nnforms.form

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.cyrolor.framework.nnforms.form.model.CustomFormValues
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.cyrolor.framework.nnforms.form.model.FullForm
import com.cyrolor.framework.nnforms.form.model.Option
import com.cyrolor.framework.nnforms.form.model.OptionsItem
import com.cyrolor.framework.nnforms.form.model.PostcodeResponse
import com.cyrolor.framework.nnforms.form.model.PostcodeRow
import com.cyrolor.framework.nnforms.form.model.Section
import com.cyrolor.framework.nnforms.form.views.CheckBoxView
import com.cyrolor.framework.nnforms.form.views.DatePickerView
import com.cyrolor.framework.nnforms.form.views.FieldEntryView
import com.cyrolor.framework.nnforms.form.views.FooterView
import com.cyrolor.framework.nnforms.form.views.HeaderView
import com.cyrolor.framework.nnforms.form.views.LabelView
import com.cyrolor.framework.nnforms.form.views.OptionsEditTextView
import com.cyrolor.framework.nnforms.form.views.PostCodeLookUpView

import com.nordevio.orderandpay.R

import requests.RequestBuilder as Request


import j9.ContentFilterManager

import settings.LocalizedStrings

import extensions.then
import extensions.toast

import org.json.JSONException
import org.json.JSONObject

import logging.CrashLogger

import formfields.FormFieldView
import formfields.FormHelper
import formfields.FormValidation
import formsupport.OptionsAdapter

import lib.framework.core.network.callbacks.ResponseCallback

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Subclasses supply the progress bar and can override any view factory or hook. Startup must call
 * startForm after onCreateView so that formLayout exists before the response arrives.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
abstract class FormsFragment : Fragment(), ResponseCallback<FullForm>, FormHelper {

    companion object {
        /**
         * Sentinel colour meaning "no colour given". Because it equals 0, a fully transparent ARGB
         * colour cannot be requested through addAsterisk.
         */
        const val DEFAULT_VALUE = 0
    }

    lateinit var formLayout: LinearLayout
    lateinit var fullForm: FullForm
    /**
     * Set by startForm and reloadForm, and read in onResponse to pick between filtered and
     * unfiltered layout.
     */
    private var hasFilters = false
    open var filteredForm: List<Section> = emptyList()
    /**
     * A LinkedHashMap keeps fields in the order they were first written, which the JSON address
     * keys and prepopulation rely on when iterated.
     */
    open val formData: MutableMap<String, CustomFormValues> = LinkedHashMap()
    /**
     * Lazy, so fullForm is read only at the first validation; validating before any response has
     * arrived throws UninitializedPropertyAccessException.
     */
    private val validationLazy = lazy { FormValidation(formData, fullForm.form) }
    private val contentFilterManagerLazy = lazy { ContentFilterManager() }
    open var formUrl: String = ""

    open val usesLayoutValidation = true
    open val returnSingleError = true

    var localLocation = ""
    /**
     * A value of -1 is passed to managed() unchanged when localLocation is set without an update
     * time.
     */
    var lastUpdated = -1L

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // formLayout is assigned only here, so fillLayout and the view factories cannot run before
        // the view is created.
        val rootView = inflater.inflate(R.layout.base_form_layout, container, false)
        formLayout = rootView.findViewById(R.id.form_container)
        return rootView
    }

    override fun onResponse(response: FullForm) {

        // The response can arrive after the fragment is detached; touching views or requireContext
        // then would fail.
        if (!isAdded) {
            return
        }

        // Assigned before filtering and prepopulate because currentForm, validation and
        // prepopulate all read fullForm.
        fullForm = response

        if (hasFilters) {
            applyFormFilters(response)
        } else {
            fillLayout(fullForm.form, formLayout)
        }

        // Prepopulates from the unfiltered form, so rows hidden by filters still get formData
        // entries but have no view to update.
        prepopulate()
    }

    protected open fun applyFormFilters(responseFullForm: FullForm) {
        // Filters at two levels: the sections first, then the rows inside each kept section,
        // copied with the reduced row list.
        val filteredForm = contentFilterManager.filterContent(responseFullForm.form).map {
            it.copy(rows = contentFilterManager.filterContent(it.rows))
        }

        fullForm = responseFullForm
        this.filteredForm = filteredForm

        fillLayout(filteredForm, formLayout)
    }

    val currentForm: List<Section>
        get() = if (filteredForm.isNotEmpty()) {
            this.filteredForm
        } else {
            fullForm.form
        }

    protected open val contentFilterManager: ContentFilterManager by contentFilterManagerLazy

    abstract fun showProgressBar()

    abstract fun dismissProgressBar()

    /**
     * Any load failure is fatal to the screen: a localized toast with an English fallback, a crash
     * log, then the host activity is closed.
     */
    override fun onErrorResponse(e: Throwable) {
        val error = e

        if (!isAdded) {
            return
        }

        toast(
                LocalizedStrings.string(
                        "FormLoadingErrorMessage",
                        "There was a problem loading this form, please try again later"
                )
        )

        "Didn't make it : ${error?.message}"
        CrashLogger.logException(error)

        activity?.finish()
    }

    protected open fun fillLayout(formRows: List<Section>, formLayout: LinearLayout) {

        // An empty list leaves the old views in place and does not dismiss the progress bar.
        if (formRows.isEmpty()) {
            return
        }

        formLayout.removeAllViews()

        for (section in formRows) {

            val sectionName = section.sectionName

            if (sectionName.isNotEmpty()) {
                formLayout.addView(getHeaderViewType(sectionName))
            }

            // Gives -1 when the section has no text-style rows, so no row is marked last. For rows
            // TEXT, CHECKBOX, EMAIL, CHECKBOX the index is 2, so only the EMAIL row receives true.
            val lastEditTextIndex = section.rows.indexOfLast { rowIsEditText(it) }

            for ((index, row) in section.rows.withIndex()) {
                val isLast = index == lastEditTextIndex
                inflateRow(row, isLast)
            }

            val sectionFooter = section.sectionFooter
            if (sectionFooter.isNotEmpty()) {
                formLayout.addView(getFooterViewType(sectionFooter))
            }

        }

        dismissProgressBar()
    }

    /**
     * The label view, when the label is non-empty, is always added before the field view, even for
     * custom types that return no view.
     */
    protected open fun inflateRow(row: FormRow, lastIndex: Boolean) {
        if (row.label.isNotEmpty()) {
            formLayout.addView(getLabelViewType(row, lastIndex, this))
        }

        // POSTCODE_LOOKUP also counts as edit text in rowIsEditText, but it matches here first and
        // gets the lookup view; it still takes part in the last-field choice.
        when (row.type) {
            "POSTCODE_LOOKUP" -> formLayout.addView(getPostCodeLookUp(row, lastIndex, this))
            "CHECKBOX" -> formLayout.addView(getCheckBox(row, lastIndex, this))
            "OPTIONS" -> formLayout.addView(getOptionViewType(row, lastIndex, this))
            "DATE_PICKER" -> formLayout.addView(getDatePicker(row, lastIndex, this))
            else -> when {
                rowIsEditText(row) -> formLayout.addView(getEditText(row, lastIndex, this))
                else -> getCustomType(row, lastIndex, this)?.let { formLayout.addView(it) }
            }
        }
    }

    protected open fun rowIsEditText(row: FormRow): Boolean = when (row.type) {
        "POSTCODE_LOOKUP", "NUMERIC", "CAPS", "DATE", "TEXT",
        "EMAIL", "NUMERIC_PASSWORD", "PASSWORD" -> true
        else -> false
    }

    protected open fun getLabelViewType(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = LabelView(formLayout.context).bindRow(row, isLast, helperInterface)

    protected open fun getHeaderViewType(sectionName: String): View =
            HeaderView(formLayout.context).bindSection(sectionName)

    protected open fun getFooterViewType(sectionFooter: String): View =
            FooterView(formLayout.context).bindSection(sectionFooter)

    protected open fun getOptionViewType(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = OptionsEditTextView(requireContext()).bindRow(row, isLast, helperInterface)

    protected open fun getDatePicker(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = DatePickerView(requireContext()).bindRow(row, isLast, helperInterface)

    protected open fun getEditText(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = FieldEntryView(requireContext()).bindRow(row, isLast, helperInterface)

    protected open fun getCheckBox(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = CheckBoxView(requireContext()).bindRow(row, isLast, helperInterface)

    protected open fun getPostCodeLookUp(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View = PostCodeLookUpView(formLayout.context).bindRow(row, isLast, helperInterface)

    protected open fun getCustomType(
            row: FormRow, isLast: Boolean, helperInterface: FormHelper
    ): View? = null

    /**
     * Example: content "Name" with hasSpace true gives "Name *", length 6, so the colour and bold
     * spans cover only index 5, the asterisk.
     */
    override fun addAsterisk(content: String, colour: Int, hasSpace: Boolean): SpannableString {
        var extraSpace = ""
        var mandatoryColour = colour

        if (hasSpace) {
            extraSpace = " "
        }

        if (mandatoryColour == DEFAULT_VALUE) {
            // A colour of 0 is replaced by this fixed hex colour.
            mandatoryColour = Color.parseColor("#F660AB")
        }

        val text = "$content$extraSpace*"

        val spannableText = SpannableString(text)

        val stringLength = spannableText.length

        spannableText.setSpan(
                ForegroundColorSpan(mandatoryColour), stringLength - 1, stringLength, 0
        )

        spannableText.setSpan(StyleSpan(Typeface.BOLD), stringLength - 1, stringLength, 0)

        return spannableText
    }

    override fun datePickerSelected(row: FormRow, callback: (String) -> Unit) {

        // With no fragment manager the picker is silently not shown.
        val safeFragmentManager = fragmentManager ?: return

        // The dialog is seeded with the field's current stored value. Its callback gives one date
        // string for formData and one for the on-screen field.
        FormsDateAlertDialog.createInstance(
                row, formData[row.formField]?.value, getCustomDatePickerStartDate()
        ) { formDate, fieldDate ->
            updateFormData(row.formField, row.label, formDate)
            callback(fieldDate)

            // Focus moves on only if some child of the form currently holds it.
            val currentFocus = formLayout.focusedChild

            currentFocus?.let { goToNextField(it) }

        }.show(safeFragmentManager, "FORMS_FRAGMENT")
    }

    protected open fun getCustomDatePickerStartDate(): Date? = null

    override fun postCodeLookUpSelected(row: FormRow) {

        // Reads the shared "{POSTCODE}" entry whatever row was tapped; no postcode means manual
        // entry straight away.
        if (formData["{POSTCODE}"]?.value.isNullOrEmpty()) {
            switchToManualAddressEntry()
        } else {

            val rowValue = formData["{POSTCODE}"]?.value ?: ""

            // Spaces are stripped before substitution, so "AB1 2CD" is sent as "AB12CD". A failed
            // request also falls back to manual entry.
            Request.init(PostcodeResponse::class.java)
                    .url(LocalizedStrings.url("PostcodeLookup"))
                    .replacement("{zipcode}", rowValue.replace(" ", ""))
                    .listener { response: PostcodeResponse -> displayAddressList(response) }
                    .errorListener { _: Throwable -> switchToManualAddressEntry() }
                    .go()
        }
    }

    protected open fun goToNextField(currentView: View) {
        val next = currentView.focusSearch(View.FOCUS_DOWN)
        next?.requestFocus()
    }

    protected open fun displayAddressList(response: PostcodeResponse) {

        val optionsArray = ArrayList<CharSequence>()
        var addressList: List<PostcodeRow> = listOf()

        response.rows?.let {
            // Both addressList and optionsArray keep only rows with a label, in the same order, so
            // the dialog index which maps to the matching address.
            addressList = it.filter { row -> row.label != null }
            it.forEach { option ->
                option.label?.run { optionsArray.add(this) }
            }
        }

        if (isAdded) {

            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Select your postcode")
            alertDialog.setItems(
                    optionsArray.toTypedArray(),
                    { _, which -> performMonikerLookUp(addressList[which].value ?: "") }
            )

            alertDialog.create().show()
        }

    }

    /**
     * The "manual" filter is removed before being added, then the form is requested again with
     * filters on, so the new response passes through applyFormFilters.
     */
    protected open fun switchToManualAddressEntry() {
        setManual(true)
        contentFilterManager.removeFilter("manual")
        contentFilterManager.addFilter("manual", "true")
        reloadForm(formUrl, true)
    }

    protected open fun setManual(isManual: Boolean) = Unit

    override fun optionSelected(row: FormRow, callback: (Option) -> Unit) {

        var mOptions: Array<CharSequence> = arrayOf()
        var optionItem: MutableList<OptionsItem> = mutableListOf()

        // If any option has an image, every option is shown through the adapter, with null labels
        // as ""; otherwise options with a null label are skipped.
        contentFilterManager.filterContent(row.options).let {

            val hasImages = it.any { option -> option.imageURL.isNotEmpty() }

            it.forEach { option ->
                if (hasImages) {
                    optionItem.add(OptionsItem(option.label ?: "", option.imageURL))
                } else {
                    option.label?.run { mOptions += this }
                }
            }
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(row.label)
        builder.setCancelable(true)
        if (optionItem.isNotEmpty()) {
            builder.context?.let {
                val adapter = OptionsAdapter(it, optionItem)
                builder.setAdapter(adapter, optionAlertDialogClickListener(row, callback))
            }
        } else {
            builder.setItems(mOptions, optionAlertDialogClickListener(row, callback))
        }
        builder.setOnDismissListener { formLayout.clearFocus() }
        builder.create().show()

    }

    /**
     * Rebuilds the same list optionSelected showed, by the same image and label rule, so which
     * indexes the right option. The filter must return the same result both times.
     */
    protected open fun optionAlertDialogClickListener(
            row: FormRow, callback: (Option) -> Unit
    ): DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, which ->
        val shownOptions = contentFilterManager.filterContent(row.options).let { all ->
            if (all.any { it.imageURL.isNotEmpty() }) all else all.filter { it.label != null }
        }
        val option = shownOptions[which]
        updateFormData(row.formField, row.label, option.value)
        callback(option)
    }

    /**
     * Null or empty keys are ignored. An existing entry is replaced by a new object, not changed
     * in place.
     */
    override fun updateFormData(rowField: String?, label: String, value: String) {
        if (!rowField.isNullOrEmpty()) {
            formData[rowField] = CustomFormValues(label, value)
        }
    }

    protected open fun performMonikerLookUp(moniker: String) {

        this.showProgressBar()
        // Example: a moniker "a|b" in the URL becomes "a%7Cb" after encoding the pipe.
        val space = "|"

        val rawURL = LocalizedStrings.url("MonikerLookup").replace("{MONIKER}", moniker)

        val formattedURL = try {
            rawURL.replace(
                    space, URLEncoder.encode(space, StandardCharsets.UTF_8.name())
            )
        } catch (e: UnsupportedEncodingException) {
            rawURL
        }

        // The address found fills the form's fields, which the manual entry then shows.
        Request.init(String::class.java)
                .url(formattedURL)
                .listener { answer: String ->
                    dismissProgressBar()
                    try {
                        // Every key of the JSON object is stored as a field value with an empty
                        // label; keys that are empty strings are dropped by updateFormData.
                        JSONObject(answer).let { address -> address.keys().forEach { updateFormData(it, "", address.getString(it)) } }
                    } catch (e: JSONException) {
                        // A body that is not a JSON object leaves the fields as they are.
                    }
                    // Runs after a JSON parse failure too, so the reload happens whenever the
                    // request succeeds.
                    switchToManualAddressEntry()
                }
                .errorListener { _: Throwable -> dismissProgressBar() }
                .go()
    }

    protected open fun prepopulate() {
        populateSection(fullForm.form)
    }

    /**
     * Stores the URL so later reloads reuse it. Unlike reloadForm, this shows the progress bar and
     * can attach the managed local location.
     */
    protected open fun startForm(
            formUrl: String, shouldApplyFormFilters: Boolean = false
    ) {

        this.showProgressBar()

        this.formUrl = formUrl
        this.hasFilters = shouldApplyFormFilters

        val baseRequest = Request.init(FullForm::class.java)
                .url(formUrl)
                .listener(this)
                .errorListener(this)

        if (localLocation.isNotEmpty()) {
            baseRequest.managed(localLocation, lastUpdated)
        }

        baseRequest.go()

        // Keeps this fragment instance across configuration changes, so formData and fullForm
        // survive a rotation.
        this.retainInstance = true
    }

    /**
     * Does not change formUrl, show progress, or use the managed location; results still arrive in
     * onResponse.
     */
    protected open fun reloadForm(formUrl: String, shouldApplyFormFilters: Boolean) {
        hasFilters = shouldApplyFormFilters

        Request.init(FullForm::class.java)
                .url(formUrl)
                .listener(this)
                .errorListener(this)
                .go()
    }

    protected open fun populateSection(section: List<Section>?) {

        section?.forEach {

            it.rows.forEach { row ->

                val fieldName = row.formField

                val label: String
                val value: String

                // For checkboxes, a value already in formData wins over the row's default state.
                // The selected and unselected strings fall back to "true" and "false".
                if (row.type == "CHECKBOX") {

                    val isSelected = (!row.selected.isNullOrEmpty()).then { row.selected } ?: "true"

                    val isUnselected =
                            (!row.unselected.isNullOrEmpty()).then { row.unselected } ?: "false"

                    label = ""
                    value = formData[fieldName]?.value ?: row.defaultCheckboxState.then {
                        isSelected
                    } ?: isUnselected

                } else {
                    // Other rows keep any stored label and value, or get empty strings, so every
                    // row with a field name gets an entry.
                    label = formData[fieldName]?.label ?: ""
                    value = formData[fieldName]?.value ?: ""
                }

                updateFormData(rowField = fieldName, label = label, value = value)
                addValueToFormDataAndField(fieldName, value)
            }
        }
    }

    protected open fun addValueToFormDataAndField(fieldName: String, value: String) {

        formData[fieldName]?.value = value

        // Views are found by a tag equal to the field name; only FormFieldView instances are
        // updated, and absent views are skipped.
        val view = formLayout.findViewWithTag<View>(fieldName)

        if (view is FormFieldView) {
            view.setValueFromForm(value)
        }
    }

    override fun passesValidation(
            row: FormRow, content: String, shouldMuteAlert: Boolean, callback: (String) -> Unit
    ) {

        // When layout validation is off the callback is never called.
        if (!usesLayoutValidation) {
            return
        }

        // Surrounding whitespace is removed first, so " abc " is validated as "abc".
        val trimmedContent = content.trim()
        callback(
            validationClass.passesValidation(row, trimmedContent, shouldMuteAlert)
        )
    }

    protected open val validationClass: FormValidation by validationLazy
}
