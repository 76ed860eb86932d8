/*
 * A row model for MyAdapter: a permission key that supplies the icon, and the text shown with it.
 * Both fields are null after the no-argument constructor.
 */
package com.obrelin.permission.model

import com.obrelin.permission.ex.PermissionKey

class ChangeModel() {

    var permissionKey: PermissionKey? = null

    var content: String? = null

    constructor(permissionKey: PermissionKey, content: String) : this() {
        this.permissionKey = permissionKey
        this.content = content
    }

}
