/*
 * Sets a TextView's text from HTML, using legacy mode on API 24 and up and the one-argument
 * fromHtml below that.
 */
package best.hh.musicplayerapp.extensions

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.html(htmlText: String) {
    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(htmlText)
    }
    text = result

}
