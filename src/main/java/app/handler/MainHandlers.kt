/*
 * Creates Handlers for a Looper, optionally asynchronous so that their messages bypass
 * synchronization barriers. Loading the object tries to build an asynchronous main-looper handler
 * context, with runCatching turning any failure into null.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        val mainContext: BaseHandlerContext? =
            runCatching { LooperHandlerContext(createHandler(Looper.getMainLooper(), true), null, false) }
                .getOrNull()
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler =
        if (!async) {
            Handler(looper)
        } else {
            // API 28 and later call the static createAsync. Older versions use the constructor
            // taking an async flag, found by reflection, and fall back to a plain synchronous
            // Handler only when that constructor is missing.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                    val method =
                        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    method.invoke(null, looper) as Handler
                }
                else -> {
                    try {
                        val ctor = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE
                        )
                        ctor.newInstance(looper, null, true)
                    } catch (ignored: NoSuchMethodException) {
                        Handler(looper)
                    }
                }
            }
        }
}
