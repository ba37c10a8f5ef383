/*
 * Shows the notification inbox. Notifications observed from the shared NotificationManager are
 * submitted to an InboxAdapter, and taps on items go to performAction. An empty-inbox message is
 * shown when the adapter list is empty. When the screen pauses, every notification still unread in
 * the list is reported as read.
 */
package com.nordevio.orderandpay.inbox

import android.os.Bundle
import androidx.core.view.isVisible
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityInboxBinding
import extensions.viewBinding
import inbox.InboxAdapter
import mvp.ActivityView
import mvp.BasePresenter
import notifications.NotificationManager
import settings.NNSettingsString

class InboxActivity : WSActivity<ActivityView, BasePresenter<ActivityView>>() {

    companion object {
        const val initialIndex = 0
    }

    private val binding by viewBinding(ActivityInboxBinding::inflate)

    private val adapter by lazy { InboxAdapter(::performAction) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.rvInbox.adapter = adapter
        binding.tvInboxNone.text = NNSettingsString("InboxEmptyMessage")

        NotificationManager.instance.notifications.observe(this) { adapter.submitList(it) }
        // Visibility is recomputed on each state emission by reading the adapter's current list,
        // not the emitted value, so a notifications update alone does not toggle it.
        NotificationManager.instance.state.observe(this) { binding.tvInboxNone.isVisible = adapter.currentList.isEmpty() }
    }

    override fun createPresenter() = BasePresenter<ActivityView>()

    override fun onPause() {
        super.onPause()
        // Only ids of unread items are sent; when all are read the call still happens with an
        // empty list.
        NotificationManager.instance.markNotificationsAsRead(adapter.currentList.filter { !it.read }.map { it.id })
    }
}
