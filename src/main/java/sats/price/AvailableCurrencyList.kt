/*
 * Builds the list of currencies the user can still pick. It keeps every entry of the view model's
 * currencies except the current currency and any currency already in the selected set. Each
 * remaining currency becomes a plain-styled button, and tapping it adds that currency to the
 * selected set. The button label shows the code and the current locale's name for it, or only the
 * code when no name exists.
 */
package sats.price

import androidx.compose.runtime.Composer
import skip.foundation.Locale
import skip.lib.filter
import skip.ui.Button
import skip.ui.ButtonStyle
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.linvokeComposable

/**
 * The caller passes currentCurrency in, so the exclusion below uses that captured value rather
 * than reading the view model.
 */
internal class AvailableCurrencyList(private val view: CurrencyPickerView, private val currentCurrency: Locale.Currency) : Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(1279328815)
        // The filter keeps the original order. For example, currencies [EUR, USD, GBP] with
        // current USD and selected [GBP] give [EUR]. If every currency is excluded, the ForEach
        // renders no rows.
        val currencies = view.satsViewModel.currencies.filter {
            it != currentCurrency && !view.satsViewModel.selectedCurrencies.contains(it)
        }

        // Rows are keyed by the currency identifier, so each row keeps its identity when the
        // filtered list changes.
        ForEach(currencies, id = {
            it.identifier
        }, content = { currency ->
            ComposeBuilder { composeContext: ComposeContext, composer: Composer, changed: Int ->
                composer.startReplaceGroup(1264408620)
                Button({
                    // The tap only changes the view model's selection. The currency leaves this
                    // list only when the filter above runs again.
                    view.satsViewModel.addSelectedCurrency(currency)
                }, {
                    ComposeBuilder { composeContext: ComposeContext, composer: Composer, _: Int ->
                        composer.startReplaceGroup(1354571793)
                        linvokeComposable({ composer: Composer, _: Int ->
                            composer.startReplaceGroup(1656063048)
                            // This can be null when the locale has no name for the code. The else
                            // branch then shows the bare identifier.
                            val currencyName = Locale.current.localizedString(forCurrencyCode = currency.identifier)
                            val result: ComposeResult
                            if (currencyName != null) {
                                composer.startReplaceGroup(1211403955)
                                // This builds "<code> - <name>". For example, USD under an English
                                // locale gives "USD - US Dollar".
                                val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
                                interpolation.appendInterpolation(currency.identifier)
                                interpolation.appendLiteral(" - ")
                                interpolation.appendInterpolation(currencyName)
                                val key = LocalizedStringKey(interpolation)
                                result = Text(key).Compose(composeContext, composer, Text.`$stable` shl 3)
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(1212201864)
                                result = Text(currency.identifier).Compose(composeContext, composer, Text.`$stable` shl 3)
                                composer.endReplaceGroup()
                            }
                            composer.endReplaceGroup()
                            // The composable returns the result of whichever branch ran. The
                            // surrounding replace group has already been closed at this point.
                            result
                        }, composer, 0)
                        composer.endReplaceGroup()
                        ComposeResult.ok
                    }
                }).buttonStyle(ButtonStyle.plain).Compose(composeContext, composer, 14 and changed or 64)
                composer.endReplaceGroup()
                ComposeResult.ok
            }
        }).Compose(composeContext, composer, 0xe and changed or (ForEach.`$stable` shl 3))

        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
