package cardcapture

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.nordevio.orderandpay.checkout.BraintreePaymentActivity
import com.nordevio.orderandpay.checkout.EXTRA_EXCEPTION

/** The payment screen for a payment; its answer is the refusal's exception (null when paid or left). */
class BraintreePaymentContract : ActivityResultContract<BraintreePaymentActivity.Payment, Exception?>() {
    override fun createIntent(context: Context, input: BraintreePaymentActivity.Payment): Intent =
        BraintreePaymentActivity.createIntent(context, input)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Exception? =
        if (resultCode == Activity.RESULT_OK) null else intent?.getSerializableExtra(EXTRA_EXCEPTION) as? Exception
}
