package app.helper

/**
 * Arguments are still built at each call site, e.g. string templates.
 */
object LogHelper {
    // Logging is switched off; calls have no effect.
    fun log(vararg contents: Any?) {
    }
}
