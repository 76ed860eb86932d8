/*
 * Singleton that keeps one activity and one callback and opens PermissionDialog with the
 * PermissionParam serialized into its arguments. Callers use the companion show, because the
 * instance show does nothing until an activity has been stored.
 */
package com.obrelin.permission.ui

import android.app.Activity
import android.os.Bundle

import com.obrelin.permission.core.Define
import com.obrelin.permission.core.PermissionCallBack
import com.obrelin.permission.model.PermissionParam

open class PermissionManager private constructor() : Define {

    companion object {
        val instance: PermissionManager by lazy { PermissionManager() }

        /**
         * Each call replaces the stored callback and activity, so an earlier dialog that is still
         * open reports to the newest callback.
         */
        fun show(activity: Activity, permissionParam: PermissionParam, permissionCallBack: PermissionCallBack) {
            instance.permissionCallBack = permissionCallBack
            instance.activity = activity
            instance.show(permissionParam)
        }

    }

    private var activity: Activity? = null
    /**
     * Read by PermissionDialog for agreement clicks, agree and refuse.
     */
    internal var permissionCallBack: PermissionCallBack? = null

    override fun show(permissionParam: PermissionParam) {
        activity?.apply {
            val dialog = PermissionDialog()
            val bundle = Bundle()
            bundle.putSerializable(PermissionDialog.TAG, permissionParam)
            dialog.arguments = bundle
            // The dialog is added through the platform fragmentManager with an empty tag.
            dialog.show(this.fragmentManager, "")
        }

    }

}
