package utils

import android.content.Context
import androidx.annotation.ColorRes
import extensions.color

/** A colour resource's value. */
object ColorResolver {
    fun color(context: Context, @ColorRes id: Int): Int = context.color(id)
}
