/*
 * Reads a JSON array of key/value entries into a map from CommonTillRequestChoiceGroup to
 * CommonTillRequestChoice, passing both classes to MapDeserializer.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup

class CommonTillRequestDeserializer :
    MapDeserializer<CommonTillRequestChoiceGroup, CommonTillRequestChoice>(
        CommonTillRequestChoiceGroup::class.java,
        CommonTillRequestChoice::class.java
    )
