/*
 * Holds the package-wide logger, tagged SatsPrice, and the two data shapes that the model stores
 * and posts on a selection change.
 */
package sats.price

import skip.foundation.SkipLogger
import skip.lib.Array

val logger: SkipLogger = SkipLogger(category = "SatsPrice")

/// A currency that the user picked, kept in the SelectedCurrency table.
data class SelectedCurrency(val currencyCode: String)

/// What SatsPriceModel posts with selectedCurrenciesDidChange.
class SelectedCurrenciesChange(val newValue: Array<String>? = null, val oldValue: Array<SelectedCurrency>? = null)
