/*
 * Shows a non-cancelable permission dialog built from a PermissionParam that PermissionManager
 * puts in the fragment arguments under TAG. onViewCreated reads that argument, then initView looks
 * up the views, builds the agreement sentence with one clickable name per agreementList entry,
 * sets the title, wires the two buttons and fills the list. Agreement clicks, agree and refuse all
 * report through PermissionManager.instance.permissionCallBack, so that callback must be set
 * before the dialog is shown.
 */
package com.obrelin.permission.ui

import android.app.DialogFragment
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.obrelin.permission.adapter.MyAdapter
import com.obrelin.permission.framework_permission.R
import com.obrelin.permission.model.ChangeModel
import com.obrelin.permission.model.ClickItem
import com.obrelin.permission.model.PermissionParam

open class PermissionDialog : DialogFragment() {

    private var rootView: View? = null
    private var permissionParam: PermissionParam? = null
    private var listView: ListView? = null
    private var title: TextView? = null
    private var agree: TextView? = null
    private var refused: TextView? = null
    private var content: TextView? = null

    companion object {
        /**
         * Bundle key that PermissionManager.show uses to store the PermissionParam.
         */
        const val TAG = "TAG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.PERMISSION_Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.layout_permission, container)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            val data = getSerializable(TAG)
            // Anything other than a PermissionParam is ignored, leaving permissionParam null, so
            // the layout's default title and no agreement names are shown.
            if (data != null && data is PermissionParam) {
                permissionParam = data
            }
        }
        initView()
    }

    /**
     * Flattens each permission's permissionKey map into ChangeModel pairs and collects the
     * non-null titles separately, so the two lists can differ in length when one permission has
     * several keys.
     */
    private fun initListView() {
        val changeModels = ArrayList<ChangeModel>()
        val titles = ArrayList<String>()
        permissionParam?.permissionList?.forEach {
            if (it.permissionKey != null) {
                it.permissionKey?.entries?.forEach { e ->
                    changeModels.add(ChangeModel(e.key, e.value))
                }
            }
            if (it.title != null) {
                titles.add(it.title!!)
            }
        }

        // The adapter is only attached while the fragment has an activity.
        activity?.apply {
            val adapter = MyAdapter(titles, this, changeModels)
            listView?.adapter = adapter
        }
    }


    private fun initView() {
        // Back and outside touches cannot close the dialog, so it only closes through agree or
        // refuse, which always report a result.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        listView = rootView?.findViewById(R.id.listView)
        title = rootView?.findViewById(R.id.title)
        agree = rootView?.findViewById(R.id.agree)
        refused = rootView?.findViewById(R.id.refused)
        content = rootView?.findViewById(R.id.content)

        //阅读协议
        if (permissionParam?.agreementList != null) {
            permissionParam?.agreementList?.keys?.forEach { k ->


            }
        }


        val clickItems = ArrayList<ClickItem>()

        // Each agreementList value must be a String, or the cast throws ClassCastException.
        if (permissionParam?.agreementList != null) {
            permissionParam?.agreementList?.keys?.forEach { key ->
                clickItems.add(ClickItem(key, permissionParam?.agreementList?.get(key) as String))
            }
        }

        val ssb = SpannableStringBuilder()

        val head = activity!!.getString(R.string.ex_1)
        ssb.append(head)
        // start is the offset in ssb where the current agreement name begins.
        var start = head.length

        for (i in clickItems.indices) {
            val key = clickItems[i].permissionKey
            val keyLength = key!!.length
            ssb.append(clickItems[i].permissionKey)
            if (i != clickItems.size - 1) {
                ssb.append("、")
            }

            // A click passes that item's content to agreementClick and does nothing when content
            // is null.
            val cs: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {

                    clickItems[i].content?.apply {
                        PermissionManager.instance.permissionCallBack?.agreementClick(this)
                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Drops the default link underline; the colour comes from colorSpan.
                    ds.isUnderlineText = false
                }
            }
            val colorSpan = ForegroundColorSpan(Color.parseColor("#2962FF"))
            // Every name except the last is followed by "、", which is inside its span; with a head
            // of 10 characters and the names "A" and "BC", the spans are 10–12 and 12–14.
            val end = if (i != clickItems.size - 1) keyLength + start + 1 else keyLength + start
            ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val end1 = if (i != clickItems.size - 1) keyLength + start + 1 else keyLength + start
            ssb.setSpan(cs, start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start += if (i != clickItems.size - 1) keyLength + 1 else keyLength
        }


        ssb.append(activity!!.getString(R.string.ex_2))
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        content?.movementMethod = LinkMovementMethod.getInstance()
        content?.text = ssb

        //标题
        if (permissionParam?.title != null) {
            title?.text = permissionParam?.title
        }

        //同意
        agree?.setOnClickListener {
            // Reports consent before the dialog closes.
            PermissionManager.instance.permissionCallBack?.succeed()
            dismiss()
        }
        //拒绝
        refused?.setOnClickListener {
            PermissionManager.instance.permissionCallBack?.fail()
            dismiss()
        }

        // Runs last so listView has already been looked up.
        initListView()
    }


}
