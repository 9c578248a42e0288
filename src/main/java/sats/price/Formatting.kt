/*
 * Turns BigDecimal amounts into display strings. The plain form strips trailing zeros. One
 * configurable NumberFormatter overload builds the grouped, localized decimal forms, and the
 * currency, BTC and sats variants call it with fixed digit limits.
 */
package sats.price

import java.math.BigDecimal
import java.util.Currency

import skip.foundation.Locale
import skip.foundation.NumberFormatter

fun BigDecimal.formatString(): String {
    return stripTrailingZeros().toPlainString()
}

fun BigDecimal.formatString(minimumFractionDigits: Int, maximumFractionDigits: Int, usesGroupingSeparator: Boolean): String {
    val numberFormatter = NumberFormatter()
    numberFormatter.numberStyle = NumberFormatter.Style.decimal
    numberFormatter.minimumFractionDigits = minimumFractionDigits
    numberFormatter.maximumFractionDigits = maximumFractionDigits
    numberFormatter.usesGroupingSeparator = usesGroupingSeparator
    // If the formatter returns null, this falls back to the plain unlocalized text, which drops
    // grouping and digit limits.
    return numberFormatter.string(android.icu.math.BigDecimal(this)) ?: stripTrailingZeros().toPlainString()
}

fun BigDecimal.formatString(currency: Locale.Currency): String {
    // Minimum and maximum are both the currency's default fraction digits, so a two-digit currency
    // shows 5 with exactly two decimal places.
    val fractionDigits = Currency.getInstance(currency.identifier).defaultFractionDigits
    return formatString(minimumFractionDigits = fractionDigits, maximumFractionDigits = fractionDigits, usesGroupingSeparator = true)
}

fun BigDecimal.formatBTCString(): String {
    // Allows at most 8 fraction digits, and a whole amount shows none.
    return formatString(minimumFractionDigits = 0, maximumFractionDigits = 8, usesGroupingSeparator = true)
}

fun BigDecimal.formatSatsString(): String {
    // Zero fraction digits, so only whole sats are shown.
    return formatString(minimumFractionDigits = 0, maximumFractionDigits = 0, usesGroupingSeparator = true)
}

// ASCII digits only
fun Char.isDigit(): Boolean {
    // Compares char codes, so non-ASCII digits are rejected.
    return this >= '0' && this <= '9'
}
