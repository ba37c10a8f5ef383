package formsupport

import android.content.Context
import android.widget.ArrayAdapter
import com.cyrolor.framework.nnforms.form.model.OptionsItem

/** A form row's options with images, listed by their text. */
class OptionsAdapter(context: Context, items: List<OptionsItem>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items.map { it.option })
