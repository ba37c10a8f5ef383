package history

import mvp.ActivityView
import mvp.BasePresenter

/** The order history screen's presenter: its fragments do the work, each with its own presenter. */
class OrderHistoryPresenter : BasePresenter<ActivityView>()
