/*
 * Builds the picker screen as one scrolling List that composes three parts in a fixed order: the
 * current-currency label, then the selected list, then the available list. That order is the row
 * order on screen. Each part gets this view, and so its satsViewModel, and two of them also get
 * the locale's currency, read once per composition.
 */
package sats.price

import androidx.compose.runtime.Composer
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.List

internal class CurrencyPickerView(internal val satsViewModel: SatsViewModel) : Function3<ComposeContext, Composer, Int, ComposeResult> {
    override fun invoke(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        // Every startReplaceGroup here is closed by a matching endReplaceGroup before returning,
        // so the composer's groups stay balanced. The inner lambda's 14 and the outer 0xe are the
        // same mask on changed.
        composer.startReplaceGroup(-1413823466)
        val currentCurrency = satsViewModel.currentCurrency
        List(content = {
            ComposeBuilder { composeContext: ComposeContext, composer: Composer, changed: Int ->
                composer.startReplaceGroup(1596521178)
                ComposeBuilder(CurrentCurrencyLabel(this)).Compose(composeContext, composer, 14 and changed)
                ComposeBuilder(SelectedCurrencyList(this, currentCurrency)).Compose(composeContext, composer, 14 and changed)
                ComposeBuilder(AvailableCurrencyList(this, currentCurrency)).Compose(composeContext, composer, 14 and changed)
                composer.endReplaceGroup()
                ComposeResult.ok
            }
        }).Compose(composeContext, composer, 0xe and changed)
        composer.endReplaceGroup()
        return ComposeResult.ok
    }
}
