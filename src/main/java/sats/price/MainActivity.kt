/*
 * Opens the model on a selected-currencies.sqlite file in the app's files directory, so a
 * selection outlives the activity, then shows the picker over a view model for that model.
 */
package sats.price

import android.app.Activity
import android.os.Bundle
import java.io.File
import skip.foundation.URL
import skip.ui.setContent

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = SatsPriceModel(URL(fileURLWithPath = File(filesDir, "selected-currencies.sqlite").path))
        setContent(CurrencyPickerView(SatsViewModel(model)))
    }
}
