/*
 * Shows inbox notifications in a list and tells each new list apart from the old one by id and by
 * contents, so only rows that changed are bound again. Each bound row sets its title weight from
 * the read flag and sends a tap's action to the callback given at construction.
 */
package inbox

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnnotifications.notifications.database.model.Notification
import com.nordevio.orderandpay.databinding.ItemInboxBinding

/** The inbox's rows: a message's title and text, unread ones in bold; a tap runs the message's action. */
class InboxAdapter(private val onAction: (String) -> Unit) : ListAdapter<Notification, InboxAdapter.Holder>(Diff) {

    class Holder(val binding: ItemInboxBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<Notification>() {
        /**
         * A shared id means the same row, so a notification whose text or read flag changed is
         * bound again in place rather than removed and inserted.
         */
        override fun areItemsTheSame(old: Notification, new: Notification) = old.id == new.id
        /**
         * Whatever Notification's equals compares decides whether a row is bound again.
         */
        override fun areContentsTheSame(old: Notification, new: Notification) = old == new
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemInboxBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val notification = getItem(position)
        with(holder.binding) {
            inboxTitle.text = notification.title.orEmpty()
            // The typeface is set both ways because holders are reused; setting only bold would
            // leave a reused row bold after its message is read.
            inboxTitle.setTypeface(null, if (notification.read) Typeface.NORMAL else Typeface.BOLD)
            inboxMessage.text = notification.message
            // A null or empty action makes the tap do nothing.
            root.setOnClickListener { notification.action?.takeIf { it.isNotEmpty() }?.let(onAction) }
        }
    }
}
