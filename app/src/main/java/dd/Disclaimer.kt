package dd

import android.widget.TextView

/** The note's text; whether it shows is its caller's. */
fun TextView.configureDisclaimer(text: String) {
    this.text = text
}
