// Stand-in for skip.foundation, Skip's Foundation layer (no registry serves it): only the members
// that this project calls, handing the work on to java.util, android.icu and android.util.Log.
package skip.foundation

import android.icu.text.NumberFormat
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import skip.lib.Array

class Date(val timeIntervalSince1970: Double) {
    companion object {
        val now: Date get() = Date(System.currentTimeMillis() / 1000.0)
    }
}

class URL(fileURLWithPath: String) {
    val path = fileURLWithPath
}

class Notification(val name: Name, val object_: Any?) {
    data class Name(val rawValue: String) {
        companion object
    }
}

/// Observers are called on the posting thread, for each notification of the name that they gave.
class NotificationCenter {
    private val observers = CopyOnWriteArrayList<Pair<Notification.Name, (Notification) -> Unit>>()

    /**
     * Returns nothing, so an observer can never be removed, unlike Foundation's
     * addObserver(forName:object:queue:using:), which returns a token for removeObserver. It also
     * takes no object or queue filter.
     */
    fun addObserver(forName: Notification.Name, using: (Notification) -> Unit) {
        observers.add(forName to using)
    }

    fun post(name: Notification.Name, object_: Any?) {
        val notification = Notification(name, object_)
        observers.filter { it.first == name }.forEach { it.second(notification) }
    }

    companion object {
        val default = NotificationCenter()
    }
}

class SkipLogger(private val category: String) {
    enum class LogType { info }

    fun log(message: String) = Log.i(category, message)
    fun warning(message: String) = Log.w(category, message)
    fun error(message: String) = Log.e(category, message)
}

class Locale(val platformValue: java.util.Locale) {
    data class Currency(val identifier: String)

    val currency: Currency get() = Currency(java.util.Currency.getInstance(platformValue).currencyCode)

    /// Null when the platform has no name for the code.
    fun localizedString(forCurrencyCode: String): String? =
        runCatching { java.util.Currency.getInstance(forCurrencyCode).getDisplayName(platformValue) }.getOrNull()?.takeIf { it != forCurrencyCode }

    companion object {
        val current: Locale get() = Locale(java.util.Locale.getDefault())
        val commonISOCurrencyCodes: Array<String>
            get() = Array(java.util.Currency.getAvailableCurrencies().map { it.currencyCode }.filter { android.icu.util.Currency.isAvailable(it, java.util.Date(), null) }.sorted().toMutableList())
    }
}

/// Formats in the current locale.
class NumberFormatter {
    enum class Style { decimal }

    private val format = NumberFormat.getNumberInstance(Locale.current.platformValue)
    var numberStyle = Style.decimal
    var minimumFractionDigits by format::minimumFractionDigits
    var maximumFractionDigits by format::maximumFractionDigits
    var usesGroupingSeparator: Boolean
        get() = format.isGroupingUsed
        set(value) { format.isGroupingUsed = value }

    fun string(number: Any): String? = format.format(number)
}
