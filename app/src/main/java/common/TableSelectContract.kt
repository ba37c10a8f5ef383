package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.IntentCompat
import com.nordevio.orderandpay.order.tables.TableSelectionActivity
import com.nordevio.orderandpay.order.tables.model.Table

/** The table screen opened from the basket (selection type "1"); its result is the table chosen, or null. */
class TableSelectContract : ActivityResultContract<Unit, Table?>() {
    override fun createIntent(context: Context, input: Unit): Intent = TableSelectionActivity.createIntent(context, "1")

    override fun parseResult(resultCode: Int, intent: Intent?): Table? = intent?.takeIf { resultCode == Activity.RESULT_OK }
        ?.let { IntentCompat.getParcelableExtra(it, TableSelectionActivity.TABLE_NUMBER, Table::class.java) }
}
