// Stand-in for skip.ui, Skip's SwiftUI layer over Compose (no registry serves it): only the members
// that the view files call, composing into plain Android views inside the activity.
package skip.ui

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composition
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/// Where a view adds what it composes.
class ComposeContext(internal val parent: ViewGroup)

enum class ComposeResult { ok }

interface View {
    fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult
}

private fun ComposeContext.add(view: android.view.View, params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)): ComposeResult {
    parent.addView(view, params)
    return ComposeResult.ok
}

/// Composes `content` into `group`, added to this context.
private fun ComposeContext.compose(group: ViewGroup, content: View, composer: Composer, params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)): ComposeResult {
    add(group, params)
    return content.Compose(ComposeContext(group), composer, 0)
}

private fun ComposeContext.row() = LinearLayout(parent.context).apply { gravity = Gravity.CENTER_VERTICAL }

/// Writes to global state reach the recomposers through one observer for all screens.
private val observingGlobalWrites = AtomicBoolean()

/// Shows `view` as the activity's content, and composes it again on the main thread when state that it read changes.
fun Activity.setContent(view: (ComposeContext, Composer, Int) -> ComposeResult) {
    val root = FrameLayout(this)
    setContentView(root)
    val main = Handler(mainLooper)
    val context = main.asCoroutineDispatcher() + object : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R) = onFrame(System.nanoTime())
    }
    val recomposer = Recomposer(context)
    CoroutineScope(context).launch { recomposer.runRecomposeAndApplyChanges() }
    if (observingGlobalWrites.compareAndSet(false, true)) {
        Snapshot.registerGlobalWriteObserver { main.post(Snapshot::sendApplyNotifications) }
    }
    // The runtime takes content as (Composer, Int) -> Unit, the form that the Compose compiler gives it.
    Composition::class.java.getMethod("setContent", Function2::class.java)
        .invoke(Composition(NoNodes, recomposer), { composer: Composer, _: Int -> compose(root, view, composer) })
}

/// Composes `view` into `root` anew, in a scope that the runtime composes again when state that it read changes.
private fun compose(root: ViewGroup, view: (ComposeContext, Composer, Int) -> ComposeResult, composer: Composer) {
    composer.startRestartGroup(0)
    root.removeAllViews()
    view(ComposeContext(root), composer, 0)
    composer.endRestartGroup()?.updateScope { scopeComposer, _ -> compose(root, view, scopeComposer) }
}

/// The views are added as they compose, so the composition holds no nodes.
private object NoNodes : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}

    override fun insertBottomUp(index: Int, instance: Unit) {}

    override fun remove(index: Int, count: Int) {}

    override fun move(from: Int, to: Int, count: Int) {}

    override fun onClear() {}
}

fun <T> linvokeComposable(content: (Composer, Int) -> T, composer: Composer, changed: Int): T = content(composer, changed)

class ComposeBuilder(private val view: (ComposeContext, Composer, Int) -> ComposeResult) : View {
    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int) = view(composeContext, composer, changed)
}

class LocalizedStringKey(stringInterpolation: StringInterpolation) {
    internal val text = stringInterpolation.text.toString()

    class StringInterpolation(literalCapacity: Int, interpolationCount: Int) {
        internal val text = StringBuilder()

        fun appendLiteral(literal: String) {
            text.append(literal)
        }

        fun appendInterpolation(value: Any) {
            text.append(value)
        }
    }
}

class Text(private val text: String) : View {
    /**
     * The key's text is shown as written, with no strings-table lookup, unlike SwiftUI's Text with
     * a LocalizedStringKey.
     */
    constructor(key: LocalizedStringKey) : this(key.text)

    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int) =
        composeContext.add(TextView(composeContext.parent.context).also { it.text = text })

    companion object {
        const val `$stable` = 0
    }
}

/// Shows the image file of this name in res/drawable.
class Image(private val name: String) : View {
    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        val context = composeContext.parent.context
        val image = ImageView(context)
        image.setImageResource(context.resources.getIdentifier(name, "drawable", context.packageName))
        image.contentDescription = name
        return composeContext.add(image)
    }

    companion object {
        const val `$stable` = 0
    }
}

enum class ButtonStyle { plain }

/// A row that runs `action` when clicked.
class Button(private val action: () -> Unit, private val label: () -> View) : View {
    /**
     * The style is ignored and the button is returned unchanged, unlike SwiftUI, where plain drops
     * the default button look.
     */
    fun buttonStyle(style: ButtonStyle) = this

    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        val row = composeContext.row()
        row.setOnClickListener { action() }
        return composeContext.compose(row, label(), composer)
    }
}

class HStack(private val content: () -> View) : View {
    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int) =
        composeContext.compose(composeContext.row(), content(), composer)

    companion object {
        const val `$stable` = 0
    }
}

enum class Alignment(internal val gravity: Int) { leading(Gravity.START) }

/// Its content in place, or, framed to an infinite width, in a box that takes the row's free width.
class Group(private val content: () -> View) : View {
    private var frame: Alignment? = null

    fun frame(maxWidth: Double, alignment: Alignment): Group {
        // A finite maxWidth is ignored here, unlike SwiftUI, where it caps the frame's width. Only
        // an infinite width changes the layout.
        if (maxWidth == Double.POSITIVE_INFINITY) frame = alignment
        return this
    }

    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        val alignment = frame ?: return content().Compose(composeContext, composer, changed)
        val box = composeContext.row().apply { gravity = alignment.gravity }
        return composeContext.compose(box, content(), composer, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
    }
}

class ForEach<T>(private val data: Iterable<T>, private val id: (T) -> Any, private val content: (T) -> View) : View {
    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        // The id function is never called, unlike SwiftUI's ForEach, which uses ids to keep each
        // row's identity across updates.
        data.forEach { content(it).Compose(composeContext, composer, changed) }
        return ComposeResult.ok
    }

    companion object {
        const val `$stable` = 0
    }
}

/// A scrolling column.
class List(private val content: () -> View) : View {
    override fun Compose(composeContext: ComposeContext, composer: Composer, changed: Int): ComposeResult {
        // All rows are built at once in a plain ScrollView, unlike SwiftUI's List, which creates
        // rows lazily and styles them as a list.
        val scroll = ScrollView(composeContext.parent.context)
        composeContext.add(scroll, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        return ComposeContext(scroll).compose(LinearLayout(scroll.context).apply { orientation = LinearLayout.VERTICAL }, content(), composer)
    }
}
