/*
 * Pairs a permission key held as a string with content text. Both fields are null after the
 * no-argument constructor.
 */
package com.obrelin.permission.model

class ClickItem() {

    var permissionKey: String? = null
    var content: String? = null

    constructor(permissionKey: String, content: String) : this() {
        this.permissionKey = permissionKey
        this.content = content
    }

}
