/*
 * Prints the screen from the command line. Each comma-separated name in the tap system property is
 * trimmed and tapped in order, with blank names skipped. Then every row's line is printed, one per
 * line.
 */
package sats.price

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/// The README's start command: starts MainActivity, taps the rows named in -Dtap=, prints a line a row.
@RunWith(RobolectricTestRunner::class)
class ShowScreen {
    @Test
    fun show() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("tap").orEmpty().split(",").filter { it.isNotBlank() }.forEach { tap(activity, it.trim()) }
        rows(activity).forEach { println(it.line) }
    }
}
