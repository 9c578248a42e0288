/*
 * Displays the view model's current currency as one line of text: its code followed by the current
 * locale's name for it, or only the code when no name is available.
 */
package sats.price

import androidx.compose.runtime.Composer
import skip.foundation.Locale
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.LocalizedStringKey
import skip.ui.Text

internal class CurrentCurrencyLabel(private val view: CurrencyPickerView) : Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        composer.startReplaceGroup(-1087997256)
        // The currency is read from the view model on every invocation, so this label follows the
        // view model's current value instead of a value captured at construction.
        val currentCurrency = view.satsViewModel.currentCurrency
        val currencyName = Locale.current.localizedString(forCurrencyCode = currentCurrency.identifier)
        // Each branch opens and closes its own replace group with a distinct key before the outer
        // group ends, so start and end calls stay balanced.
        if (currencyName != null) {
            composer.startReplaceGroup(2052964836)
            val interpolation = LocalizedStringKey.StringInterpolation(0, 0)
            interpolation.appendInterpolation(currentCurrency.identifier)
            interpolation.appendLiteral(" - ")
            interpolation.appendInterpolation(currencyName)
            val key = LocalizedStringKey(interpolation)
            Text(key).Compose(composeContext, composer, 0xe and changed or (Text.`$stable` shl 3))
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(2053586541)
            Text(currentCurrency.identifier).Compose(composeContext, composer, 0xe and changed or (Text.`$stable` shl 3))
            composer.endReplaceGroup()
        }
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
