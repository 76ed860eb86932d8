/*
 * A serializable entry for one requested permission: its title, and a map from permission key to
 * explanation text. addPermission puts one entry in that map.
 */
package com.obrelin.permission.model

import com.obrelin.permission.ex.PermissionKey

import java.io.Serializable
import java.util.HashMap

class PermissionItem(): Serializable {
    var permissionKey: HashMap<PermissionKey, String>? = null
    var title: String? = null
    constructor(permissionKey: HashMap<PermissionKey, String>, title: String) : this() {
        this.permissionKey = permissionKey
        this.title = title
    }
}
