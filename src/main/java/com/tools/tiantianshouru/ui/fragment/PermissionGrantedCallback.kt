/*
 * Supplies a single-list callback object for PermissionsHelper that ignores its list.
 */
package com.tools.tiantianshouru.ui.fragment

object PermissionGrantedCallback : (List<String>) -> Unit {
    // Intentionally does nothing.
    override fun invoke(list: List<String>) {
    }
}
