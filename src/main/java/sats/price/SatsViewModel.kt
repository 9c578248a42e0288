/*
 * Bridges the picker to SatsPriceModel. It offers every common ISO currency plus the locale's own,
 * and mirrors the model's stored selection as a set held in Compose state. Adding or removing
 * blocks the caller until the model is done but never writes selectedCurrencies itself. Instead,
 * the model's selectedCurrenciesDidChange post makes the observer queue a reload on the main
 * thread, and that state write makes the screen compose again.
 */
package sats.price

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.runBlocking
import skip.foundation.Locale
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.lib.Array
import skip.lib.Set

/// The currencies that the picker offers, and the selection that SatsPriceModel keeps.
class SatsViewModel(private val model: SatsPriceModel) {
    val currencies = Array(Locale.commonISOCurrencyCodes.mapTo(ArrayList()) { Locale.Currency(it) })
    val currentCurrency = Locale.current.currency
    var selectedCurrencies: Set<Locale.Currency> by mutableStateOf(Set(setOf()))
        private set

    init {
        loadSelectedCurrencies()
        // The model posts on its own thread; the selection is read again on the main thread.
        NotificationCenter.default.addObserver(forName = Notification.Name.selectedCurrenciesDidChange) {
            Handler(Looper.getMainLooper()).post { loadSelectedCurrencies() }
        }
    }

    private fun loadSelectedCurrencies() {
        // The model's rows are read under runBlocking, each stored code becomes a Locale.Currency,
        // and the HashSet keeps one entry per code.
        selectedCurrencies = Set(runBlocking { model.selectedCurrencies() }.mapTo(HashSet()) { Locale.Currency(it.currencyCode) })
    }

    fun addSelectedCurrency(currency: Locale.Currency) {
        runBlocking { model.insert(SelectedCurrency(currencyCode = currency.identifier)) }
    }

    fun removeSelectedCurrency(currency: Locale.Currency) {
        runBlocking { model.deleteSelectedCurrency(currencyCode = currency.identifier) }
    }
}
