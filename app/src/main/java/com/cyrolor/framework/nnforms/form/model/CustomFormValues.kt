/*
 * A label and value pair that Parcelize lets travel in Android bundles.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CustomFormValues(var label: String, var value: String): Parcelable
