/*
 * Starts MainActivity under Robolectric and checks the picker as text lines read by rows(), where
 * an image appears by its name, such as checkmark, after the row's texts. Selections are made
 * through tap(). A second start() on the same app then checks what the database file kept.
 */
package sats.price

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrencyPickerTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun lines(activity: MainActivity) = rows(activity).map { it.line }

    @Test
    fun startsOnTheCurrentCurrencyThenTheAvailableOnes() {
        val lines = lines(start())
        assertEquals("USD - US Dollar", lines[0])
        // Only the first row may start with USD, and a fresh start shows no row ending in
        // checkmark, that is, nothing selected.
        assertEquals(listOf<String>(), lines.drop(1).filter { it.startsWith("USD") || it.endsWith("checkmark") })
        assertEquals(listOf("EUR - Euro"), lines.filter { it.startsWith("EUR") })
    }

    @Test
    fun selectingMovesRowsToTheSortedSelectedListAndKeepsThemAcrossRestarts() {
        val activity = start()
        tap(activity, "JPY - Japanese Yen")
        tap(activity, "EUR - Euro")
        val selected = listOf("EUR - Euro checkmark", "JPY - Japanese Yen checkmark")
        // Rows 1 and 2 are the selected list, sorted EUR before JPY even though JPY was tapped
        // first.
        assertEquals(selected, lines(activity).subList(1, 3))
        assertEquals(listOf<String>(), lines(activity).drop(3).filter { it.startsWith("EUR") || it.startsWith("JPY") })
        // A new activity reads the file again, so the same two selected rows must appear.
        assertEquals(selected, lines(start()).subList(1, 3))
    }

    @Test
    fun deselectingMovesTheRowBackAndDeletesIt() {
        val activity = start()
        tap(activity, "EUR - Euro")
        // The second tap finds the checkmarked row by the same name, because a row's name holds
        // only its texts and not its images.
        tap(activity, "EUR - Euro")
        assertEquals(listOf("EUR - Euro"), lines(activity).filter { it.startsWith("EUR") })
        assertEquals(listOf<String>(), lines(start()).filter { it.endsWith("checkmark") })
    }
}
