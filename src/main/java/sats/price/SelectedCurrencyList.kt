/*
 * Shows the currencies the user has already selected, except the current one, sorted by code. Each
 * currency is a plain-styled button, and tapping it removes that currency from the view model's
 * selection. A row lays out the currency label stretched to full width and aligned left, followed
 * by a checkmark image. currencyLabel builds the label in the same code-and-name format that the
 * other currency views use.
 */
package sats.price

import androidx.compose.runtime.Composer
import skip.foundation.Locale
import skip.lib.infinity
import skip.ui.Alignment
import skip.ui.Button
import skip.ui.ButtonStyle
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.Group
import skip.ui.HStack
import skip.ui.Image
import skip.ui.LocalizedStringKey
import skip.ui.Text
import skip.ui.linvokeComposable

internal class SelectedCurrencyList(private val view: CurrencyPickerView, private val currentCurrency: Locale.Currency) : Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(434015059)
        // The comparator returns true when first should come before second, comparing identifiers
        // as strings. For example, selected [USD, EUR, CHF] with current USD becomes [CHF, EUR].
        // An empty selection yields no rows.
        val currencies = view.satsViewModel.selectedCurrencies.filter {
            it != currentCurrency
        }.sorted { first, second ->
            first.identifier < second.identifier
        }
        // Rows are keyed by identifier, so removing a currency drops only its own row.
        ForEach(currencies, id = {
            it.identifier
        }, content = { currency ->
            ComposeBuilder { composeContext: ComposeContext, composer: Composer, changed: Int ->
                composer.startReplaceGroup(2104988752)
                Button({
                    // The tap only changes the view model. The row disappears once the filtered
                    // and sorted list is recomputed.
                    view.satsViewModel.removeSelectedCurrency(currency)
                }, {
                    ComposeBuilder { composeContext: ComposeContext, composer: Composer, changed: Int ->
                        composer.startReplaceGroup(-2024298699)
                        HStack(content = {
                            ComposeBuilder { composeContext: ComposeContext, composer: Composer, changed: Int ->
                                composer.startReplaceGroup(700749261)
                                // An unbounded maximum width with leading alignment makes the
                                // label take all spare space. This pushes it to the left edge and
                                // the checkmark to the trailing end of the row.
                                Group(content = { currencyLabel(currency) }).frame(maxWidth = Double.infinity, alignment = Alignment.leading).Compose(composeContext, composer, 14 and changed or 64)
                                // The image named checkmark is drawn after the label in every row.
                                Image("checkmark").Compose(composeContext, composer, 14 and changed or (Image.`$stable` shl 3))
                                composer.endReplaceGroup()
                                ComposeResult.ok
                            }
                        }).Compose(composeContext, composer, 14 and changed or (HStack.`$stable` shl 3))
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

    // Shows "<code> - <localized name>", or only the code when no localized name exists
    private fun currencyLabel(currency: Locale.Currency): ComposeBuilder {
        // Returns a builder rather than composing directly, so the result can serve as the Group's
        // content. The name lookup runs each time the builder is composed.
        return ComposeBuilder { composeContext: ComposeContext, composer: Composer, _: Int ->
            composer.startReplaceGroup(627889721)
            linvokeComposable({ composer: Composer, _: Int ->
                composer.startReplaceGroup(73802594)
                // This is null when the current locale cannot name the code, and the else branch
                // then falls back to the identifier.
                val currencyName = Locale.current.localizedString(forCurrencyCode = currency.identifier)
                val result: ComposeResult
                if (currencyName != null) {
                    composer.startReplaceGroup(17798115)
                    // For example, EUR under an English locale becomes "EUR - Euro".
                    val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
                    interpolation.appendInterpolation(currency.identifier)
                    interpolation.appendLiteral(" - ")
                    interpolation.appendInterpolation(currencyName)
                    val key = LocalizedStringKey(interpolation)
                    result = Text(key).Compose(composeContext, composer, Text.`$stable` shl 3)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(18770244)
                    result = Text(currency.identifier).Compose(composeContext, composer, Text.`$stable` shl 3)
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
                // The inner composable returns the result of the branch that ran, after closing
                // its replace group.
                result
            }, composer, 0)
            // This closes the outer group opened at the start of the builder, keeping start and
            // end calls paired.
            composer.endReplaceGroup()
            ComposeResult.ok
        }
    }
}
