/*
 * Lists options as text rows of item_form_option. Made from options items, the rows show each
 * item's option and take no taps. Made from options in a bottom sheet, a tap on a row passes that
 * option to the opener, then to the callback, and closes the sheet.
 */
package formsupport

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.nordevio.orderandpay.R
import com.cyrolor.framework.nnforms.form.model.Option
import com.cyrolor.framework.nnforms.form.model.OptionsItem
import forms.FormsCallbacks

/** A form row's options, listed by their text; in a bottom sheet a tap picks one and closes the sheet. */
class OptionsAdapter private constructor(context: Context, labels: List<String>, private val picked: ((Int) -> Unit)?) :
    ArrayAdapter<String>(context, R.layout.item_form_option, labels) {

    constructor(context: Context, items: List<OptionsItem>) : this(context, items.map { it.option }, null)

    /**
     * The sheet must be a Fragment attached to a context, or the cast or requireContext throws; a
     * missing label shows as empty text.
     */
    constructor(options: List<Option>, sheet: BottomSheetDismissable, callback: (Option) -> Unit, listener: FormsCallbacks?) :
        this((sheet as Fragment).requireContext(), options.map { it.label ?: "" }, { index ->
            listener?.captureOptionValue(options[index])
            callback(options[index])
            sheet.dismissBottomsheet()
        })

    /**
     * The click listener is set on every bind, as rows are reused for other positions.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).apply { picked?.let { pick -> setOnClickListener { pick(position) } } }
}
