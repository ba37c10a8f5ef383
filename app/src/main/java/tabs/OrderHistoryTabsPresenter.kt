package tabs

import mvp.ActivityView
import mvp.BasePresenter

/** The order history tabs' presenter: each tab's list has its own. */
class OrderHistoryTabsPresenter : BasePresenter<ActivityView>()
