/*
 * Contract for an object that displays a permission request described by a PermissionParam.
 */
package com.obrelin.permission.core

import com.obrelin.permission.model.PermissionParam

interface Define {
    fun show(param: PermissionParam)
}
