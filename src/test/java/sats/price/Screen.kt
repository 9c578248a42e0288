/*
 * Reads the picker off the Android view tree for tests. rows() goes three first children down from
 * the content view to the list's column, then turns each child into a Row by collecting TextView
 * texts and the content descriptions of ImageViews that show a drawable. tap() clicks the first
 * clickable row with that name, then idles the main looper so that posted work, such as the
 * selection reload, runs before the next read.
 */
package sats.price

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/// A row of the picker: its view, its texts joined, and the line that shows it (images as their names).
class Row(val view: View, val name: String, val line: String)

fun rows(activity: Activity): List<Row> {
    var column: View = activity.findViewById<View>(android.R.id.content)!!
    repeat(3) { column = (column as ViewGroup).getChildAt(0) } // the screen, its list, the list's column
    return (column as ViewGroup).let { (0 until it.childCount).map(it::getChildAt) }.map { view ->
        val texts = mutableListOf<String>()
        val images = mutableListOf<String>()
        fun collect(v: View) {
            when (v) {
                is TextView -> texts += v.text.toString()
                is ImageView -> if (v.drawable != null) images += v.contentDescription.toString()
                is ViewGroup -> (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
        }
        collect(view)
        Row(view, texts.joinToString(" "), (texts + images).joinToString(" "))
    }
}

/// Taps the row of that name, then lets the main thread finish what the tap started.
fun tap(activity: Activity, name: String) {
    // first() throws NoSuchElementException when no clickable row has this exact name.
    rows(activity).first { it.name == name && it.view.hasOnClickListeners() }.view.performClick()
    shadowOf(getMainLooper()).idle()
}
