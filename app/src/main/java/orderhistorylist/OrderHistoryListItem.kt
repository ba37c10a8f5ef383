package orderhistorylist

/** A row of the order history list: a year, a month or an order. */
interface OrderHistoryListItem
