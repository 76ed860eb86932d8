/*
 * Describes a permission request: a title, the permissions with their explanations, and agreement
 * titles mapped to tags. Builder gathers these through chained calls, and build() creates the
 * PermissionParam.
 */
package com.obrelin.permission.model

import com.obrelin.permission.ex.PermissionKey

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * 权限对外提供api接口
 */
open class PermissionParam(builder: PermissionParam.Builder) : Serializable {

    internal var permissionList: ArrayList<PermissionItem> = ArrayList()
    internal var agreementList: HashMap<String, String> = HashMap()
    internal var title: String? = null

    /**
     * These are plain reference assignments, so the new object shares its list and map with the
     * Builder. Anything added to the Builder after build() also appears in PermissionParams that
     * were already built.
     */
    init {
        permissionList = builder.permissionList
        title = builder.titleInfo
        agreementList = builder.agreementList

    }


    class Builder : Serializable {

        internal var titleInfo: String? = null
        internal val permissionList = ArrayList<PermissionItem>()
        internal val agreementList: HashMap<String, String> = HashMap()


        /**
         * The map is keyed by title, so adding the same title twice keeps only the last tag.
         */
        fun addAgreement(title: String, tag: String): PermissionParam.Builder {
            this.agreementList[title] = tag
            return this
        }

        /**
         * Each call appends a new item, even for a key that was already added, so duplicates stay
         * as separate entries.
         */
        fun addPermission(
            permissionKey: PermissionKey,
            title: String,
            explain: String,
        ): PermissionParam.Builder {
            val item = PermissionItem()
            item.title = title
            val map = HashMap<PermissionKey, String>()
            map[permissionKey] = explain
            item.permissionKey = map
            permissionList.add(item)
            return this
        }

        fun build(): PermissionParam {
            return PermissionParam(this)
        }

        fun setTitle(title: String): Builder {
            this.titleInfo = title
            return this
        }
    }
}
