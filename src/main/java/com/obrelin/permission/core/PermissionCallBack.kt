/*
 * Listener for the outcome of a permission request and for clicks on agreements.
 */
package com.obrelin.permission.core

interface PermissionCallBack {


    /**
     * 同意权限
     */
    fun succeed()


    /**
     * 如果没有同意
     */
    fun fail()

    /**
     * 只要用户点击了就会回调引用
     */
    fun agreementClick(agreementTag: String?)

}
