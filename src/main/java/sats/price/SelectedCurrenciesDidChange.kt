/*
 * Declares the notification name posted when selected currencies change.
 */
package sats.price

import skip.foundation.Notification

val Notification.Name.Companion.selectedCurrenciesDidChange: Notification.Name
    get() = Notification.Name("selectedCurrenciesChange")
