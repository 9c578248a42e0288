// Stand-in for skip.lib, the Swift standard library layer under Skip apps (no registry serves it):
// only the members that this project calls. Actors run on kotlinx.coroutines.
package skip.lib

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

interface Actor {
    val isolatedContext: CoroutineContext

    companion object {
        /// One lane for each actor: its work runs one piece at a time.
        fun isolatedContext(): CoroutineContext = Dispatchers.IO.limitedParallelism(1)

        /// A nested run on the same actor is already on its context, so it goes on in place.
        suspend fun <T> run(actor: Actor, body: suspend () -> T): T = withContext(actor.isolatedContext) { body() }
    }
}

/// Swift's Array: a value, copied by sref() when it is handed on.
class Array<T>(internal val storage: MutableList<T> = ArrayList()) : Collection<T> by storage {
    val first: T? get() = storage.firstOrNull()

    fun append(element: T) {
        storage.add(element)
    }

    fun sorted(by: (T, T) -> Boolean): Array<T> = Array(storage.sortedWith { a, b -> if (by(a, b)) -1 else if (by(b, a)) 1 else 0 }.toMutableList())
}

fun <T> arrayOf(vararg elements: T): Array<T> = Array(elements.toMutableList())

class Set<T>(private val storage: kotlin.collections.Set<T>) : Collection<T> by storage {
    // Returns an Array, unlike Swift, whose Set.filter returns a Set.
    fun filter(isIncluded: (T) -> Boolean): Array<T> = storage.filter(isIncluded)
}

fun <T> Iterable<T>.filter(isIncluded: (T) -> Boolean): Array<T> = Array(filterTo(ArrayList(), isIncluded))

@Suppress("UNCHECKED_CAST")
fun <T> T.sref(): T = if (this is Array<*>) Array(ArrayList(storage)) as T else this

sealed class Result<out Success, out Failure> {
    class SuccessCase<Success>(val associated0: Success) : Result<Success, Nothing>()
    class FailureCase<Failure>(val associated0: Failure) : Result<Nothing, Failure>()

    companion object {
        fun <Success> success(associated0: Success) = SuccessCase(associated0)
        fun <Failure> failure(associated0: Failure) = FailureCase(associated0)
    }
}

interface Error

fun Throwable.aserror(): Error = this as? Error ?: object : Exception(this), Error {}

fun Int(value: Long): kotlin.Int = value.toInt()

val Double.Companion.infinity: Double get() = POSITIVE_INFINITY
