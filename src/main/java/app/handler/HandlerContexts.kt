package app.handler

import android.os.Handler
import android.os.Looper

/** A dispatcher that runs blocks through an Android Handler. */
abstract class BaseHandlerContext {
    abstract val handler: Handler

    open fun dispatch(block: Runnable) {
        if (Looper.myLooper() == handler.looper) block.run() else handler.post(block)
    }
}

/** The context of one Looper's Handler; name is for toString, invokeImmediately runs blocks inline when already on it. */
class LooperHandlerContext(
    override val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : BaseHandlerContext() {
    override fun toString(): String = name ?: handler.toString() + if (invokeImmediately) ".immediate" else ""

    override fun dispatch(block: Runnable) {
        if (invokeImmediately && Looper.myLooper() == handler.looper) block.run() else handler.post(block)
    }
}
