/*
 * Supplies a two-list callback object for PermissionsHelper that ignores both lists.
 */
package com.tools.tiantianshouru.ui.fragment

object PermissionDeniedCallback : (List<String>, List<String>) -> Unit {
    // Intentionally does nothing.
    override fun invoke(list: List<String>, list2: List<String>) {
    }
}
