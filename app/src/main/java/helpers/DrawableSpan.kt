package helpers

import android.content.Context
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** An icon (the drawable [drawableRes]) in place of the text it spans, aligned on the text's baseline. */
class DrawableSpan(context: Context, @DrawableRes drawableRes: Int) : ImageSpan(context, drawableRes, ALIGN_BASELINE)
