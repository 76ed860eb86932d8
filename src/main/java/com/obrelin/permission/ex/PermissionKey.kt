/*
 * Lists permission categories, each with a drawable resource id used as its icon and a title that
 * can be changed at runtime.
 */
package com.obrelin.permission.ex

import com.obrelin.permission.framework_permission.R

enum class PermissionKey(
    val imageInfo: Int,
    title: String
) {
    PERMISSION_CALENDAR(R.drawable.calen, ""),
    PERMISSION_NETWORK(R.drawable.net, ""),
    PERMISSION_CAMERA(R.drawable.camera, ""),
    PERMISSION_LOCATION(R.drawable.lc, ""),
    PERMISSION_CONTACT(R.drawable.ct, ""),
    PERMISSION_MIC(R.drawable.mic, ""),
    PERMISSION_SMS(R.drawable.sms, ""),
    PERMISSION_SENSOR(R.drawable.ss, ""),
    PERMISSION_PHONE(R.drawable.phone, ""),
    PERMISSION_STORAGE(R.drawable.sg, ""),
    PERMISSION_GENERAL(R.drawable.gr, "");

    /**
     * The setter is private, so setTitle is the only way to change the title from outside.
     */
    var title: String = title
        private set

    /**
     * This writes the title of the key passed in, not of the receiver; an enum constant has one
     * instance, so the new title is seen everywhere that key is used.
     */
    fun setTitle(title: String, permissionKey: PermissionKey) {
        permissionKey.run {
            this.title = title
        }
    }
}
