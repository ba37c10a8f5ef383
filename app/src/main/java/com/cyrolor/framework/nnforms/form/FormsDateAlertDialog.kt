/*
 * Shows a date picker inside an alert dialog and hands the chosen date to a caller-supplied
 * callback. createInstance sets the row, the initial value, the fallback start date and the
 * callback. onCreateDialog then inflates the picker, seeds it through getStartDateIfAvailable and
 * applies the row's validation bounds. On OK, getCallbackValue formats the picked date and invokes
 * the callback. Every date string it parses uses the dd/MM/yyyy pattern.
 */
package com.cyrolor.framework.nnforms.form

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.cyrolor.framework.nnforms.form.model.FormRow
import com.nordevio.orderandpay.R
import extensions.then
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class FormsDateAlertDialog : DialogFragment() {

    /**
     * Supplies the optional display format and the minimum and maximum dates used to bound the
     * picker.
     */
    var row: FormRow? = null
    /**
     * Receives the unpadded day/month/year string first and the display string second.
     */
    var callback: ((String, String) -> Unit)? = null
    var datePicker: DatePicker? = null
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Takes priority over customStartDate when seeding the picker.
     */
    var formValue: String? = null
    var customStartDate: Date? = null

    open fun getCallbackValue(datePicker: DatePicker) {
        with(datePicker) {
            "$dayOfMonth/${month + 1}/$year".let {
                // With no display format, the display value is the same as the raw string.
                val displayValue = if (!this@FormsDateAlertDialog.row?.dateFormatDisplay.isNullOrEmpty()) {
                    val date = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(it)
                    this@FormsDateAlertDialog.row?.dateFormatDisplay?.let { format ->
                        SimpleDateFormat(
                            format,
                            Locale.ROOT
                        ).format(date)
                    }
                } else it
                displayValue?.let { display ->
                    this@FormsDateAlertDialog.callback?.invoke(it, display)
                }
            }
        }
    }

    open fun getStartDateIfAvailable() {
        // Seeds the picker from formValue first, then customStartDate, then today. An unparsable
        // formValue leaves the picker at its layout default.
        when {
            formValue == null -> when (customStartDate == null) {
                true -> Calendar.getInstance()
                    .let {
                        datePicker?.updateDate(
                            it.get(Calendar.YEAR),
                            it.get(Calendar.MONTH),
                            it.get(Calendar.DAY_OF_MONTH)
                        )
                    }
                else -> updatePickerWithDate(customStartDate!!, true)
            }
            else -> getValidationDateAsDate(formValue!!)?.let { date ->
                updatePickerWithDate(date, true)
            }
        }
    }

    /**
     * Returns null instead of throwing when the string does not match dd/MM/yyyy.
     */
    open fun getValidationDateAsDate(date: String): Date? {
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT)
        return try {
            formatter.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Used for the picker bounds, which DatePicker takes as epoch milliseconds. Unparsable bounds
     * come back as null and are skipped.
     */
    open fun getValidationDateAsLong(date: String): Long? {
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT)
        return try {
            formatter.parse(date)?.time
        } catch (e: ParseException) {
            null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertLayout = LayoutInflater.from(context)
            .inflate(R.layout.dialog_date_picker, null).let {
                // The field must be set before getStartDateIfAvailable, because that method
                // updates the picker through this field.
                datePicker = it as DatePicker
                getStartDateIfAvailable()
                // Blocks keyboard focus on the picker's inner fields.
                it.descendantFocusability = DatePicker.FOCUS_BLOCK_DESCENDANTS
                val minDate = row?.validation?.minimumDate?.let { date ->
                    getValidationDateAsLong(date)
                }
                minDate?.let { datePicker?.minDate = it }

                val maxDate = row?.validation?.maximumDate?.let { date ->
                    getValidationDateAsLong(date)
                }
                maxDate?.let { datePicker?.maxDate = it }

                AlertDialog.Builder(activity)
                    .setView(datePicker)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        datePicker?.let { picker -> getCallbackValue(picker) }
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> dismiss() }
                    .create()
            }
        return alertLayout
    }

    // When formValue is set, the parsed one-based month is shifted to the picker's zero-based month
    open fun updatePickerWithDate(date: Date, formValue: Boolean) {
        // A Date whose MM field formats as "03" becomes picker month 2; year and day pass through
        // unchanged.
        datePicker?.updateDate(
            SimpleDateFormat("yyyy", Locale.ROOT).format(date).toInt(),
            SimpleDateFormat("MM", Locale.ROOT).format(date).toInt().let { formValue.then(it - 1) ?: it },
            SimpleDateFormat("dd", Locale.ROOT).format(date).toInt()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    companion object {
        /**
         * Fills the fields directly on a new instance.
         */
        fun createInstance(
            row: FormRow,
            formValue: String?,
            customStartDate: Date?,
            callback: (String, String) -> Unit
        ): FormsDateAlertDialog {
            val fragment = FormsDateAlertDialog()
            fragment.row = row
            fragment.customStartDate = customStartDate
            fragment.formValue = formValue
            fragment.callback = callback
            return fragment
        }
    }
}
