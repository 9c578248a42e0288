/*
 * Checks SatsPriceModel's insert, list and delete calls and the change notices each of them posts.
 * It also checks that a file database keeps its rows across models, and that a failed schema
 * set-up keeps failing with the same error. The notices are collected from the shared default
 * center into changes.
 */
package sats.price

import android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.foundation.URL

@RunWith(RobolectricTestRunner::class)
class SatsPriceModelTest {
    private val eur = SelectedCurrency("EUR")
    private val file = File(RuntimeEnvironment.getApplication().filesDir, "test.sqlite")
    private val changes = mutableListOf<SelectedCurrenciesChange>()

    /**
     * JUnit makes a new instance for each test, so changes starts empty every time. The default
     * center calls observers on the posting thread, so a notice is in the list by the time the
     * posting call returns.
     */
    init {
        NotificationCenter.default.addObserver(forName = Notification.Name.selectedCurrenciesDidChange) {
            changes += it.object_ as SelectedCurrenciesChange
        }
    }

    @Test
    fun insertListAndDeletePostEachChange() = runBlocking {
        val model = SatsPriceModel()
        assertEquals(listOf(eur), model.insert(eur).toList())
        model.insert(SelectedCurrency("JPY"))
        assertEquals(setOf(eur, SelectedCurrency("JPY")), model.selectedCurrencies().toSet())
        assertEquals(1, model.deleteSelectedCurrency("EUR"))
        assertEquals(listOf(SelectedCurrency("JPY")), model.selectedCurrencies().toList())
        // Trace: the two inserts post their inserted rows, EUR then JPY, as oldValue. The delete
        // posts a null oldValue and the deleted code as newValue.
        assertEquals(listOf(listOf(eur), listOf(SelectedCurrency("JPY")), null), changes.map { it.oldValue?.toList() })
        assertEquals(listOf("EUR"), changes[2].newValue?.toList())
    }

    @Test
    fun duplicateInsertThrowsAndPostsNothing() = runBlocking {
        val model = SatsPriceModel()
        model.insert(eur)
        // A second insert of the same code must throw, and it must neither post (still one change)
        // nor add a row (still one EUR).
        assertThrows(Throwable::class.java) { runBlocking { model.insert(eur) } }
        assertEquals(1, changes.size)
        assertEquals(listOf(eur), model.selectedCurrencies().toList())
    }

    @Test
    fun deletingAnAbsentCodeReturnsZeroAndStillPosts() = runBlocking {
        // Deleting a code that is not there changes 0 rows, yet a notice carrying the code is
        // still posted.
        assertEquals(0, SatsPriceModel().deleteSelectedCurrency("EUR"))
        assertEquals(listOf("EUR"), changes.single().newValue?.toList())
    }

    @Test
    fun aFileDatabaseKeepsItsRowsAndIsNotMigratedAgain() = runBlocking {
        SatsPriceModel(URL(fileURLWithPath = file.path)).insert(eur)
        // A second model on the same file must see the first model's row, so opening the file
        // again must not recreate or empty the table.
        assertEquals(listOf(eur), SatsPriceModel(URL(fileURLWithPath = file.path)).selectedCurrencies().toList())
    }

    @Test
    fun aFailedSchemaSetUpIsRethrownAsTheSameError() {
        // Creating a SelectedCurrency table beforehand makes the model's own schema set-up fail on
        // first use.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE SelectedCurrency (currencyCode TEXT)") }
        val model = SatsPriceModel(URL(fileURLWithPath = file.path))
        val first = assertThrows(Throwable::class.java) { runBlocking { model.selectedCurrencies() } }
        // The same Throwable object comes back from a later call, so the first failure is kept and
        // rethrown rather than the set-up being retried.
        assertSame(first, assertThrows(Throwable::class.java) { runBlocking { model.insert(eur) } })
    }
}
