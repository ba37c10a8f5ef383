package extensions

import fb.AppActionManager

/** An app action (`NN4MWS::…`, `NN4MNN::…`) rather than a page to load. */
fun String.isAction(): Boolean = substringBefore(AppActionManager.SEPARATOR) in listOf("NN4MWS", "NN4MNN")
