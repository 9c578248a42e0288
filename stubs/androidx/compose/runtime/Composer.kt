// Stand-in for the Compose runtime that the view files were built against: the composer under its
// short built name `l`, and mutableStateOf. It drives the plain-view renderer in stubs/skip/ui.
package androidx.compose.runtime

import android.os.Handler
import android.os.Looper
import kotlin.reflect.KProperty

/// Composes a screen by running `content`, and again on the main thread when state that it read changes.
class l(private val content: (l) -> Unit) {
    private var pending = false

    /// Groups start and end; each composition builds the whole screen anew, so they keep nothing.
    fun e(key: Int) {}

    fun M() {}

    fun compose() {
        pending = false
        val outer = current
        current = this
        try {
            content(this)
        } finally {
            current = outer
        }
    }

    internal fun invalidate() {
        if (!pending) {
            pending = true
            Handler(Looper.getMainLooper()).post(::compose)
        }
    }

    internal companion object {
        var current: l? = null
    }
}

class MutableState<T>(private var value: T) {
    private val readers = mutableSetOf<l>()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        l.current?.let(readers::add)
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        readers.forEach(l::invalidate)
    }
}

fun <T> mutableStateOf(value: T) = MutableState(value)
