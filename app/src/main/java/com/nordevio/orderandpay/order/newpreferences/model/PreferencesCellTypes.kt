package com.nordevio.orderandpay.order.newpreferences.model

/** A cell of the new preferences screen's list; [uniqueId] tells the cells' kinds apart. */
abstract class PreferencesCellTypes(val uniqueId: Int)
