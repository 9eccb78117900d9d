/*
 * Manages a repeating list of expense rows inside llt_item_container, each with name, gender,
 * payee, amount, pay date, remark, a photo upload area and a delete control. refresh wires up the
 * host TypeBaseInfoActivity and the delete dialog, then asks the activity for saved data: row 0 is
 * filled in place and one new row is inflated for each further record. New rows come from addItem
 * followed by bindLastItemClicks, which attaches the gender and date pickers to the newest row.
 * Deleting a row goes through a confirmation dialog and records the row's saved id in deleteIds.
 * submit collects every row and one shared file list and hands them, with deleteIds, to the
 * activity.
 */
package com.vellario.gttax.ui.zfdklx

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.base.AppHelper
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.bean.baseinfo.ZhiChuPiaojuInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File
import java.util.ArrayList

class ExpenseListStep2Fragment : BaseFragment() {

    /**
     * Set in refresh and used by submit, so refresh has to run before any submit or the lateinit
     * access throws.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity
    var dialog: CommonDialog? = null
    /**
     * Holds the delete control that opened the dialog, so onConfirm knows which row to remove.
     */
    var clickedView: View? = null
    /**
     * Choices offered by the gender dialog that bindLastItemClicks attaches.
     */
    val genders = arrayOf("男", "女")
    /**
     * Comma-joined saved ids of removed rows. For example, removing rows tagged 12 and then 34
     * gives "12,34"; rows with no tag add nothing.
     */
    private var deleteIds: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_znjy_step_2

    override fun initView() {
        // findViewById returns the first match, so this hooks only the delete control of the row
        // already in the layout; addItem does the same for each inflated row.
        requireView().findViewById<TextView>(R.id.tv_znjy_step2_delete_item)
            .setOnClickListener(this)
    }

    override fun refresh() {
        baseInfoActivity = activity as TypeBaseInfoActivity
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
            .setBaseActivity(activity as BaseActivity)
        // The dialog is rebuilt on each refresh and then reused for every delete confirmation.
        dialog = CommonDialog(
            activity,
            arrayOf("是否确定删除?", "确定", "取消")
        )
        dialog?.setListener(dialogListener)

        // 为最后一项绑定点击事件
        bindLastItemClicks()

        // The activity calls back either with a person, which fills only the first row, or with
        // saved records, one per row.
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            override fun onPersonSelected(person: PersonView?) {
                person?.let {
                    val itemView = requireView().findViewById<LinearLayout>(
                        R.id.llt_item_container
                    ).getChildAt(0)
                    itemView.findViewById<EditText>(R.id.et_znjy_step2_name).setText(
                        StringUtils.nullToEmpty(
                            it.name
                        )
                    )
                    itemView.findViewById<TextView>(R.id.xingbieTV).setText(
                        StringUtils.pickerText(
                            it.sexName
                        )
                    )
                }
            }

            override fun <T> onDataLoaded(list: List<T>?) {
                val dataList = list as MutableList<ZhiChuPiaojuInfo>
                // Record i goes into child i. Index 0 reuses the existing row, and each later
                // index first inflates and wires a new row; an empty list leaves the layout
                // untouched.
                for (i in dataList.indices) {
                    if (i > 0) {
                        addItem()
                        bindLastItemClicks() // 每次添加后绑定事件
                    }

                    val itemView = requireView().findViewById<LinearLayout>(
                        R.id.llt_item_container
                    ).getChildAt(i)
                    val etName = itemView.findViewById<EditText>(R.id.et_znjy_step2_name)
                    val tvGender = itemView.findViewById<TextView>(R.id.xingbieTV)
                    val etPayee = itemView.findViewById<EditText>(R.id.et_znjy_step2_address)
                    val etPayAmount = itemView.findViewById<EditText>(R.id.et_znjy_step2_sfz_number)
                    val tvPayDate = itemView.findViewById<TextView>(R.id.tv_znjy_step2_relation)
                    val etRemark = itemView.findViewById<EditText>(R.id.et_znjy_step2_mz)

                    val tvDeleteItem = itemView.findViewById<TextView>(R.id.tv_znjy_step2_delete_item)
                    // The saved id is carried on the delete control's tag; submit reads it back as
                    // info.id, and removeItem appends it to deleteIds.
                    tvDeleteItem.tag = dataList[i].id

                    etName.setText(StringUtils.nullToEmpty(dataList[i].name))
                    tvGender.setText(StringUtils.pickerText(dataList[i].sex))
                    etPayee.setText(StringUtils.nullToEmpty(dataList[i].payeeName))
                    etPayAmount.setText(StringUtils.nullToEmpty(dataList[i].payAmount))
                    tvPayDate.setText(StringUtils.pickerText(dataList[i].payDate))
                    etRemark.setText(StringUtils.nullToEmpty(dataList[i].remark))

                    val uploadPhotoLayout = itemView.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
                    // Stored URL strings are parsed into Uris for the row's upload area.
                    val photoUrls = dataList[i].fileUrlList.map {
                        Uri.parse(it)
                    }.toMutableList()
                    uploadPhotoLayout.addImages(photoUrls)
                }
            }
        })
    }

    /**
     * Confirm removes the row of the remembered delete control; both buttons close the dialog.
     */
    private val dialogListener = object : CommonDialog.Listener {
        override fun onConfirm() {
            removeItem(clickedView)
            dialog?.dismiss()
        }

        override fun onCancel() {
            dialog?.dismiss()
        }
    }

    override fun onItemClick(view: View?, id: Int) {
        when (id) {
            R.id.btn_add_zn_item -> {
                addItem()
                bindLastItemClicks() // 添加新项后绑定事件
            }

            R.id.btn_submit_invoice -> {
                submit()
            }

            R.id.tv_znjy_step2_delete_item -> {
                // Deletion is not immediate: the clicked view is kept until the dialog answers.
                clickedView = view
                dialog?.show()
            }
        }
    }

    /**
     * Records the tag id if there is one, then removes the delete control's parent from its own
     * parent, which is the row holding that control.
     */
    private fun removeItem(view: View?) {
        val dId = view?.tag
        if (dId != null) {
            if ("" == deleteIds)
                deleteIds = dId.toString()
            else
                deleteIds += "," + dId.toString()
        }
        (view?.parent as View).parent.let {
            (it as ViewGroup).removeView(view?.parent as View)
        }
    }

    /**
     * Only the newest child gets listeners, so calling this after every addItem, and once for the
     * initial row, wires each row once.
     */
    private fun bindLastItemClicks() {
        val lastItemIndex = requireView().findViewById<LinearLayout>(
            R.id.llt_item_container
        ).childCount - 1
        val lastItemView = requireView().findViewById<LinearLayout>(
            R.id.llt_item_container
        ).getChildAt(lastItemIndex)

        val tvGender = lastItemView.findViewById<TextView>(R.id.xingbieTV)
        val tvPayDate = lastItemView.findViewById<TextView>(R.id.tv_znjy_step2_relation)

        // The listeners go on the FrameLayout around each text view, so a click anywhere in the
        // cell opens the chooser.
        var parent = tvGender.parent as FrameLayout
        parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogUtils.showSingleChoiceDialog(
                    genders,
                    "请选择性别",
                    tvGender,
                    null
                )
            }
        })

        parent = tvPayDate.parent as FrameLayout
        parent.setOnClickListener(DatePickerClickListener(tvPayDate))
    }

    private fun addItem() {
        // The row is inflated against the container for its layout params but not attached
        // (false); it is then added at the end explicitly.
        val view = LayoutInflater.from(activity).inflate(
            R.layout.view_znjy_step_2_item,
            requireView().findViewById<LinearLayout>(R.id.llt_item_container),
            false
        )
        requireView().findViewById<LinearLayout>(R.id.llt_item_container).addView(view)
        // Picker listeners are not set here; callers follow up with bindLastItemClicks.
        view.findViewById<TextView>(R.id.tv_znjy_step2_delete_item).setOnClickListener(this)
        val uploadPhotoLayout = view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
        uploadPhotoLayout.setBaseActivity(activity as BaseActivity)
    }

    private fun submit() {
        val infoList = ArrayList<ZhiChuPiaojuInfo>()
        // files is shared across all rows, and each row's fileIndex lists positions in it.
        val files = ArrayList<File>()
        for (i in 0 until requireView().findViewById<LinearLayout>(
            R.id.llt_item_container
        ).childCount) {
            val view = requireView().findViewById<LinearLayout>(
                R.id.llt_item_container
            ).getChildAt(i)
            val info = ZhiChuPiaojuInfo()
            val etName = view.findViewById<EditText>(R.id.et_znjy_step2_name)
            val tvGender = view.findViewById<TextView>(R.id.xingbieTV)
            val etPayee = view.findViewById<EditText>(R.id.et_znjy_step2_address)
            val etPayAmount = view.findViewById<EditText>(R.id.et_znjy_step2_sfz_number)
            val tvPayDate = view.findViewById<TextView>(R.id.tv_znjy_step2_relation)
            val etRemark = view.findViewById<EditText>(R.id.et_znjy_step2_mz)
            info.name = etName.text.toString()
            // Any 请选择 text is stripped from the gender, whereas the date is emptied only when its
            // whole text equals 请选择.
            info.sex = tvGender.text.toString().replace("请选择", "")
            info.payeeName = etPayee.text.toString()
            info.payAmount = etPayAmount.text.toString()
            info.payDate = if ("请选择" == tvPayDate.text.toString()) "" else tvPayDate.text.toString()
            info.remark = etRemark.text.toString()

            val tvDeleteItem = view.findViewById<TextView>(R.id.tv_znjy_step2_delete_item)
            tvDeleteItem.tag?.let {
                info.id = it.toString()
            }

            val uploadPhotoLayout = view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
            // A row with an empty photo list stops the whole submit after a toast, so nothing is
            // uploaded. The check counts list entries, not existing files.
            if (uploadPhotoLayout.fileList.size == 0) {
                AppHelper.showToast("请上传图片附件！")
                return
            }
            var fileIndex = ""
            // Only files that exist are appended. For example, row 0 with two files gets "0,1",
            // and a following row with one file gets "2".
            for (k in 0 until uploadPhotoLayout.fileList.size) {
                if (uploadPhotoLayout.fileList[k].exists()) {
                    fileIndex += "${files.size}" + ","
                    files.add(uploadPhotoLayout.fileList[k])
                }
            }
            if (fileIndex.isNotEmpty()) {
                // Drops the trailing comma; a row with no existing file leaves fileIndex unset.
                fileIndex = fileIndex.substring(0, fileIndex.length - 1)
                info.fileIndex = fileIndex
            }

            info.deleteFileIds = uploadPhotoLayout.deleteFileIds

            infoList.add(info)
        }
        // Called once, and only after every row has passed the photo check.
        baseInfoActivity.uploadInvoice(infoList, files, deleteIds)
    }

    override fun initData() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
