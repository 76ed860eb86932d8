/*
 * Robolectric tests of the permission dialog opened by PermissionManager.show. show builds a param
 * with two permissions and one agreement, opens it on a fresh activity, checks the title and the
 * second list row, and returns the dialog. The callback records each call as text in calls, which
 * each test compares after tapping. The tests check that back does not dismiss the dialog, that
 * agree gives succeed, that refuse gives fail, and that the agreement link reports its tag.
 */
package com.obrelin.permission.ui

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.obrelin.permission.core.PermissionCallBack
import com.obrelin.permission.ex.PermissionKey
import com.obrelin.permission.framework_permission.R
import com.obrelin.permission.model.PermissionParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    /**
     * Holds "succeed", "fail" or "link:" plus the tag, one entry per callback call; JUnit makes a
     * new instance per test, so each test starts with an empty list.
     */
    private val calls = ArrayList<String>()

    private fun show(): Dialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = PermissionParam.Builder().setTitle("需要以下权限")
            .addPermission(PermissionKey.PERMISSION_STORAGE, "存储", "保存游戏资源")
            .addPermission(PermissionKey.PERMISSION_PHONE, "电话", "识别设备")
            .addAgreement("用户协议", "user")
            .build()
        PermissionManager.show(activity, param, object : PermissionCallBack {
            override fun succeed() { calls.add("succeed") }
            override fun fail() { calls.add("fail") }
            override fun agreementClick(agreementTag: String?) { calls.add("link:$agreementTag") }
        })
        // Pending fragment transactions are run and the main looper idled so whatever show queued
        // has happened before ShadowDialog.getLatestDialog is read.
        activity.fragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("需要以下权限", dialog.requireViewById<TextView>(R.id.title).text.toString())
        val list = dialog.requireViewById<ListView>(R.id.listView)
        assertEquals(2, list.adapter.count)
        // Position 1 is the second permission added, PERMISSION_PHONE, so its row must show 电话 and
        // 识别设备; a null convertView makes the adapter build a new row.
        val row = list.adapter.getView(1, null, list)
        assertEquals("电话", row.requireViewById<TextView>(R.id.title).text.toString())
        assertEquals("识别设备", row.requireViewById<TextView>(R.id.content).text.toString())
        return dialog
    }

    private fun tap(dialog: Dialog, id: Int) {
        dialog.requireViewById<View>(id).performClick()
        // Idling after the click lets anything the click posted, such as the callback and
        // dismissal, run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeSucceedsAndCloses() {
        val dialog = show()
        // Back is tried before the tap; the dialog still showing proves back does not dismiss it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        tap(dialog, R.id.agree)
        assertEquals(listOf("succeed"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun refuseFailsAndCloses() {
        val dialog = show()
        tap(dialog, R.id.refused)
        assertEquals(listOf("fail"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun agreementLinkGivesItsTag() {
        // the rows of the list hold a "content" too: take the dialog's own one
        val root = show().requireViewById<View>(R.id.listView).parent as ViewGroup
        // Only direct children of the list's parent are searched, which skips the content views
        // inside the list rows.
        val content = (0 until root.childCount).map { root.getChildAt(it) }.first { it.id == R.id.content } as TextView
        assertEquals("请阅读并同意用户协议后开始游戏", content.text.toString())
        // single() fails unless the text holds exactly one ClickableSpan, the agreement link;
        // calling its onClick replaces a real tap on the link text.
        val spans = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        spans.single().onClick(content)
        assertEquals(listOf("link:user"), calls)
    }
}
