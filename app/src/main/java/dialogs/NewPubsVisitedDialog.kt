package dialogs

import android.app.AlertDialog
import android.content.Context
import com.nordevio.orderandpay.database.model.DatabaseOrder
import session.AppSession
import settings.NNSettingsString

/** Tells the user of the pubs newly visited (the pubs of [newPubs], by name); [onDone] runs when it is closed. */
class NewPubsVisitedDialog(context: Context, newPubs: List<DatabaseOrder>, onDone: () -> Unit) : AlertDialog.Builder(context) {
    init {
        val names = newPubs.mapNotNull { order -> AppSession.venues.firstOrNull { it.venueId == order.venueId }?.name }.distinct()
        setTitle(NNSettingsString("PubsVisitedNewPubsAlertTitle"))
        setMessage(names.joinToString("\n"))
        setPositiveButton(NNSettingsString("PubsVisitedNewPubsAlertButtonText")) { _, _ -> }
        setOnDismissListener { onDone() }
    }
}
