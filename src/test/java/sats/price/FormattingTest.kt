/*
 * Checks the BigDecimal and Char formatting helpers under a US English default locale. The locale
 * is set before each test because the formatters read the current locale when they format.
 */
package sats.price

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import skip.foundation.Locale

@RunWith(RobolectricTestRunner::class)
class FormattingTest {
    @Before
    fun useUSEnglish() = java.util.Locale.setDefault(java.util.Locale.US)

    @Test
    fun plainStringDropsTrailingZerosAndExponent() {
        assertEquals("1.23", BigDecimal("1.2300").formatString())
        // 1E+3 must come out as 1000, not in exponent form.
        assertEquals("1000", BigDecimal("1E+3").formatString())
    }

    @Test
    fun fractionDigitsAndGrouping() {
        assertEquals("1234.50", BigDecimal("1234.5").formatString(2, 3, false))
        // The results show 2 as the fewest and 3 as the most fraction digits. 1234.5 pads to
        // 1234.50, and 1234.5678 rounds to 1,234.568, with grouping only when the last argument is
        // true.
        assertEquals("1,234.568", BigDecimal("1234.5678").formatString(2, 3, true))
    }

    @Test
    fun currencyTakesItsOwnDecimals() {
        assertEquals("1,234.50", BigDecimal("1234.5").formatString(Locale.Currency("USD")))
        // Each currency uses its own minor unit: USD keeps two decimals, while JPY has none, so
        // 1234.6 rounds to 1,235.
        assertEquals("1,235", BigDecimal("1234.6").formatString(Locale.Currency("JPY")))
    }

    @Test
    fun bitcoinShowsUpToEightDecimals() {
        assertEquals("0.5", BigDecimal("0.50").formatBTCString())
        // At most eight decimals: 1000.123456789 rounds to 1,000.12345679, and 0.50 above loses
        // its trailing zero.
        assertEquals("1,000.12345679", BigDecimal("1000.123456789").formatBTCString())
    }

    @Test
    fun satsShowNoDecimals() = assertEquals("2,100,000", BigDecimal("2099999.9").formatSatsString())

    @Test
    fun onlyAsciiDigitsAreDigits() {
        assertTrue('7'.isDigit())
        // The test expects only 0 to 9 to count. Kotlin's Char.isDigit, by contrast, accepts any
        // Unicode decimal digit such as ٣.
        assertFalse('٣'.isDigit())
        assertFalse('a'.isDigit())
    }
}
