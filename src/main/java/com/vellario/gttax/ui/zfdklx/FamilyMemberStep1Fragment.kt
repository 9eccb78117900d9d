/*
 * Shows an editable list of household-member rows, fills them from records the host activity
 * loads, and sends them back to it as one batch. `refresh` wires the delete dialog and the first
 * row, then asks `TypeBaseInfoActivity` for saved data, adding one row per extra record. Each
 * row's delete button carries the record id in its tag. That tag is read again when building
 * `HuJiInfo` items and when collecting removed ids. Rows are added by the add button or on load,
 * and `bindLastRowClicks` must follow every added row because it only wires the newest one.
 */
package com.vellario.gttax.ui.zfdklx

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.base.AppHelper
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.HuJiInfo
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import kotlinx.android.synthetic.main.fragment_znjy_step_1.*
import java.io.File
import java.util.ArrayList

class FamilyMemberStep1Fragment() : BaseFragment() {
    /**
     * Set only in `refresh`, after the host-type check, so `collectItemsAndSubmit` relies on
     * `refresh` having reached that point.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity
    var confirmDialog: CommonDialog? = null
    /**
     * The delete button tapped last, kept while the confirm dialog is open so `onConfirm` knows
     * which row to drop.
     */
    var pendingDeleteView: View? = null
    val genderOptions = arrayOf("男", "女")  // 选项数组

    override fun initView() {
        tv_znjy_step1_delete_item.setOnClickListener(this)
    }

    /**
     * Example: deleting saved rows tagged 12 and then 34 leaves "12,34"; rows without a tag add
     * nothing.
     */
    private var deletedIds = ""  //需要删除的成员通过“,”拼接改字符串
    /**
     * Read from the fragment arguments in `refresh`, defaulting to "0". It is stamped on every
     * submitted item and gates `onPersonSelected`.
     */
    var belongType = "0"

    /**
     * An early return on a different host also skips creating the dialog, so a later delete tap
     * finds `confirmDialog` null and does nothing.
     */
    override fun refresh() {
        baseInfoActivity = activity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        uploadPhotoLL.setBaseActivity(activity as BaseActivity)
        confirmDialog = CommonDialog(
            activity,
            arrayOf("是否确定删除?", "确定", "取消")
        )
        confirmDialog?.setListener(confirmListener)

        belongType = arguments?.getString("belongType") ?: "0"

        // Wires the gender and date pickers of the row already in the layout, which becomes row 0
        // when data loads.
        bindLastRowClicks()
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            override fun <T> onDataLoaded(data: List<T>?) {
                // Record i goes into container child i; row 0 already exists, so only records
                // after it inflate a new row before being filled.
                val list = data as MutableList<HuJiInfo>
                for (i in 0 until list.size) {
                    if (i > 0) {
                        inflateItemRow()
                        bindLastRowClicks()
                    }
                    val view: View = llt_item_container.getChildAt(i)
                    val et_name = view.findViewById<EditText>(R.id.et_znjy_step1_name)
                    val genderView = view.findViewById<TextView>(R.id.xingbieTV)
                    val tv_createDate = view.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
                    val et_address = view.findViewById<EditText>(R.id.et_znjy_step1_address)
                    val et_sfzNumber = view.findViewById<EditText>(R.id.et_znjy_step1_sfz_number)
                    val et_jg = view.findViewById<EditText>(R.id.et_znjy_step1_jg)
                    val et_mz = view.findViewById<EditText>(R.id.et_znjy_step1_mz)
                    val et_relation = view.findViewById<EditText>(R.id.et_znjy_step1_relation)

                    val btn_delete = view.findViewById<TextView>(R.id.tv_znjy_step1_delete_item)
                    val uploadPhotoLL = view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)

                    // The saved id rides on the delete button so submission can send it as
                    // `item.id` and deletion can add it to `deletedIds`.
                    btn_delete.tag = list[i].id

                    et_name.setText(StringUtils.nullToEmpty(list[i].name))
                    genderView.setText(StringUtils.nullToEmpty(list[i].sex))
                    tv_createDate.setText(StringUtils.nullToEmpty(list[i].birthday))
                    et_address.setText(StringUtils.nullToEmpty(list[i].address))
                    et_sfzNumber.setText(StringUtils.nullToEmpty(list[i].idNumber))
                    et_jg.setText(StringUtils.nullToEmpty(list[i].nativePlace))
                    et_mz.setText(StringUtils.nullToEmpty(list[i].nation))
                    et_relation.setText(StringUtils.nullToEmpty(list[i].relation))
                    var photoUris = ArrayList<Uri>()
                    // Each stored URL becomes a `Uri` so the row's photo strip can show the
                    // existing attachments.
                    for (url in list[i].fileUrlList) {
                        photoUris.add(Uri.parse(url))
                    }
                    uploadPhotoLL.addImages(photoUris)

                }
            }

            override fun onPersonSelected(person: PersonView?) {
                // Only for `belongType` "0", and only the first row is filled. The address, native
                // place, ethnicity and relation fields are left untouched.
                if ("0" == belongType && person != null) {
                    val view: View = llt_item_container.getChildAt(0)
                    val et_name = view.findViewById<EditText>(R.id.et_znjy_step1_name)
                    val genderView = view.findViewById<TextView>(R.id.xingbieTV)
                    val tv_createDate = view.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
                    val et_sfzNumber = view.findViewById<EditText>(R.id.et_znjy_step1_sfz_number)
                    et_name.setText(StringUtils.nullToEmpty(person.name))
                    genderView.setText(StringUtils.nullToEmpty(person.sexName))
                    tv_createDate.setText(StringUtils.nullToEmpty(person.birthday))
                    et_sfzNumber.setText(StringUtils.nullToEmpty(person.idNumber))
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_znjy_step_1
    }

    override fun initData() {

    }

    /**
     * Opens the date picker on the row's date text, which then holds the chosen date or the "请选择"
     * placeholder that submission turns into "".
     */
    class PickerClickListener internal constructor(private val dateView: TextView) : View.OnClickListener {
        override fun onClick(v: View?) {
            DialogUtils.showDatePicker(dateView, 1,null)
        }
    }

    override fun onItemClick(view: View, id: Int) {
        when (id) {
            // Inflate must come first, because `bindLastRowClicks` always targets the last child
            // of the container.
            R.id.btn_add_zn_item -> {
                inflateItemRow()
                bindLastRowClicks()
            }

            R.id.btn_submit_invoice -> {
                collectItemsAndSubmit()
            }

            R.id.tv_znjy_step1_delete_item -> {
                // `view` is the delete button itself; its parent is the row that will be removed.
                pendingDeleteView = view
                confirmDialog?.show()
            }
        }
    }

    private fun removeItemRowView(view: View?) {
        val tag= view?.tag
        if (tag != null) {
            // The comma joins only start after the first id, so the string never begins with a
            // separator.
            deletedIds = if ("" == deletedIds) tag.toString() else deletedIds + "," + tag.toString()
        }
        // This assumes the delete button is a direct child of the row's root view, and that root
        // is removed from the container.
        val itemRowView = view?.parent as View
        (itemRowView.parent as ViewGroup).removeView(itemRowView)
    }

    /**
     * Listeners go on the FrameLayout parents so a tap anywhere in the box opens the picker, not
     * only on the text.
     */
    private fun bindLastRowClicks() { // 为最后一行的性别和出生日期选择框绑定点击事件
        val count: Int = llt_item_container.childCount
        val view: View = llt_item_container.getChildAt(count - 1)
        val genderView = view.findViewById<TextView>(R.id.xingbieTV)
        val tv_createDate = view.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
        val genderLayout = genderView.parent as FrameLayout
        val layoutCreateDate = tv_createDate.parent as FrameLayout

        genderLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtils.showSingleChoiceDialog(
                    genderOptions,
                     "请选择性别",
                     genderView,null
                )
            }
        })
        layoutCreateDate.setOnClickListener(
            PickerClickListener(
                tv_createDate
            )
        )
    }

    /**
     * The row is inflated with `attachToRoot` false and then added, so it is always appended at
     * the end of the container.
     */
    private fun inflateItemRow() {
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.view_znjy_step_1_item, llt_item_container, false)
        llt_item_container.addView(view)
        val delBtn = view.findViewById<TextView>(R.id.tv_znjy_step1_delete_item)
        // New rows send delete taps to the fragment like the first row, whose button is wired in
        // `initView`.
        delBtn.setOnClickListener(this)
        val uploadPhotoLL = view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
        uploadPhotoLL.setBaseActivity(activity as BaseActivity)
    }

    /**
     * Walks every row in order and builds one `HuJiInfo` per row, plus one flat list of all
     * attachment files for a single upload call.
     */
    private fun collectItemsAndSubmit() {
        val fileList = ArrayList<File>()
        val hujiList = ArrayList<HuJiInfo>()

        val count: Int = llt_item_container.childCount
        for (i in 0 until count) {
            val view: View = llt_item_container.getChildAt(i)
            val item = HuJiInfo()
            val et_name = view.findViewById<EditText>(R.id.et_znjy_step1_name)
            val genderView = view.findViewById<TextView>(R.id.xingbieTV)
            val tv_createDate = view.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
            val et_address = view.findViewById<EditText>(R.id.et_znjy_step1_address)
            val et_sfzNumber = view.findViewById<EditText>(R.id.et_znjy_step1_sfz_number)
            val et_jg = view.findViewById<EditText>(R.id.et_znjy_step1_jg)
            val et_mz = view.findViewById<EditText>(R.id.et_znjy_step1_mz)
            val et_relation = view.findViewById<EditText>(R.id.et_znjy_step1_relation)

            item.name= et_name.text.toString()
            // Strips the "请选择" placeholder, so an untouched gender field is submitted as an empty
            // string.
            item.sex= genderView.text.toString().replace("请选择", "")

            val birthday = if ("请选择" == tv_createDate.text.toString()) "" else tv_createDate.text.toString()
            item.birthday=birthday
            item.address = et_address.text.toString()
            item.idNumber = et_sfzNumber.text.toString()
            item.nativePlace = et_jg.text.toString()
            item.nation = et_mz.text.toString()
            item.relation = et_relation.text.toString()
            item.belongType = belongType

            val delBtn = view.findViewById<TextView>(R.id.tv_znjy_step1_delete_item)
            val tag = delBtn.tag
            // Rows added in this session have no tag and go out without an id; loaded rows keep
            // the saved id.
            if (tag != null) {
                item.id = tag.toString()
            }

            val uploadPhotoLinearLayout = view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)

            // One row without attachments aborts the whole submission after the toast. Nothing is
            // uploaded, even for rows already checked.
            if (uploadPhotoLinearLayout.fileList.size == 0) {
                AppHelper.showToast("请上传图片附件！")
                return
            }

            val perSize = uploadPhotoLinearLayout.fileList.size //当前成员的附件数量
            var fileIndex = ""
            // Indexes point into the shared `fileList`. Example: row 0 with two files gets "0,1",
            // and row 1 with one file gets "2". Missing files are skipped and get no index.
            for (j in 0 until perSize) {
                if (uploadPhotoLinearLayout.fileList[j].exists()) {
                    fileIndex += fileList.size.toString() + ","
                    fileList.add(uploadPhotoLinearLayout.fileList[j])
                }
            }
            // Drops the trailing comma. If no file existed, `fileIndex` is left unset on the item.
            if (fileIndex.length > 0) {
                item.fileIndex = fileIndex.substring(0, fileIndex.length - 1)
            }
            // Attachments removed from a saved record's photo strip are reported per item,
            // separately from whole deleted members in `deletedIds`.
            item.deleteFileIds = uploadPhotoLinearLayout.getDeleteFileIds()
            hujiList.add(item)
        }
        // Sends the items, the files their `fileIndex` values point into, and the comma-joined ids
        // of deleted saved rows.
        baseInfoActivity.uploadInvoice(hujiList, fileList, deletedIds)
    }

    private var confirmListener: CommonDialog.Listener = object : CommonDialog.Listener {
        override fun onConfirm() {
            // The row is removed before the dialog closes. On cancel, `pendingDeleteView` stays
            // set until the next delete tap replaces it.
            removeItemRowView(pendingDeleteView)
            confirmDialog?.dismiss()
        }

        override fun onCancel() {
            confirmDialog?.dismiss()
        }
    }
}
