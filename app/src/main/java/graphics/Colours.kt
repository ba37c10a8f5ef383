package graphics

import utils.DisplayUtils

/** This colour text (`#RRGGBB`, `#AARRGGBB`) as a colour; black when it is not one. */
fun String.parseColour(): Int = DisplayUtils.parseColour(this)
