/*
 * Lets the user enter one or more identity rows (name, ID number, gender, birth date and photo
 * attachments), fills them from saved data and submits them. refresh() creates the delete dialog,
 * binds the pickers and asks TypeBaseInfoActivity to load saved data; its callback adds rows and
 * fills them. onItemClick sends add, delete and submit taps to addItem, the dialog and
 * collectData. Removing a saved row adds its id, kept as the delete button's tag, to deletedIds,
 * and collectData hands that to uploadInvoice along with the rows and one flat list of new files.
 * Rows are found by position in llt_item_container: the fragment layout supplies row 0, and each
 * added row must be followed by bindItemPickers, which binds only the last row.
 */
package com.vellario.gttax.ui.zfdklx

import android.net.Uri
import android.text.TextUtils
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
import com.vellario.gttax.bean.baseinfo.IdentityInfo
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DateUtils
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog
import com.vellario.gttax.widget.UploadPhotoLinearLayout

class IdentityStepFragment : BaseFragment() {

    /**
     * Confirmation dialog for deleting a row; it stays null until refresh runs with a
     * TypeBaseInfoActivity host.
     */
    var dialog: CommonDialog? = null
    /**
     * Delete button last tapped, kept between showing the dialog and onConfirm, because the dialog
     * listener receives no view.
     */
    var clickedView: View? = null
    val genderOptions = arrayOf("男", "女")
    /**
     * Comma-joined ids of removed saved rows: removing rows tagged 12 and then 15 gives "12,15".
     * It starts empty, so the first id gets no leading comma.
     */
    private var deletedIds = ""
    /**
     * Set from the "belongType" argument in refresh. Only "0" lets a picked person fill row 0, and
     * the value is copied into every submitted IdentityInfo.
     */
    var belongType: String? = "0"
    /**
     * Assigned in refresh; collectData uses it, so submitting before refresh has run with a
     * TypeBaseInfoActivity host throws UninitializedPropertyAccessException.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity

    override fun getLayoutId(): Int {
        return R.layout.fragment_zylr1_step_1
    }

    override fun initView() {
        // Only the first delete button in the fragment view, the row from the layout, is bound
        // here; addItem binds the buttons of added rows.
        requireView().findViewById<TextView>(R.id.tv_delete_item).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun refresh() {
        baseInfoActivity = mActivity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).setBaseActivity(mActivity as BaseActivity?)
        dialog = CommonDialog(
            mActivity,
            arrayOf<String?>("是否确定删除?", "确定", "取消")
        )
        dialog?.setListener(dialogListener)
        // Falls back to "0" when there are no arguments or the key is absent.
        belongType = this.arguments?.getString("belongType") ?: "0"
        // At this point row 0 is the only child, so this binds its gender and date pickers.
        bindItemPickers()
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            override fun onPersonSelected(personView: PersonView?) {
                // A picked person fills only row 0, and only for belongType "0"; other types
                // ignore the pick.
                if ("0" == belongType) {
                    if (personView != null) {
                        val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
                        val itemView = container.getChildAt(0)
                        val etZylrStep1Name = itemView.findViewById<EditText>(R.id.et_zylr1_step1_name)
                        val etZylrStep1SfzNumber = itemView.findViewById<EditText>(R.id.et_zylr1_step1_sfz_number)
                        val tvZylrStep1Gender = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_gender)
                        val tvZylrStep1Date = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_date)
                        etZylrStep1Name.setText(StringUtils.nullToEmpty(personView.name))
                        etZylrStep1SfzNumber.setText(StringUtils.nullToEmpty(personView.idNumber))
                        tvZylrStep1Gender.text = StringUtils.pickerText(personView.sexName)
                        tvZylrStep1Date.text = StringUtils.pickerText(personView.birthday)
                    }
                }
            }

            override fun <T : Any> onDataLoaded(mDataList: MutableList<T>) {
                val mDataList = mDataList as MutableList<IdentityInfo>
                for (i in mDataList.indices) {
                    // Row 0 already exists, so each later entry first appends and binds a row,
                    // keeping child i matched to entry i. Three entries give two added rows,
                    // children 0 to 2.
                    if (i > 0) {
                        addItem()
                        bindItemPickers()
                    }
                    val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
                    val itemView = container.getChildAt(i)
                    val etZylrStep1Name = itemView.findViewById<EditText>(R.id.et_zylr1_step1_name)
                    val etZylrStep1SfzNumber = itemView.findViewById<EditText>(R.id.et_zylr1_step1_sfz_number)
                    val tvZylrStep1Gender = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_gender)
                    val tvZylrStep1Date = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_date)
                    val tvDeleteItem = itemView.findViewById<TextView>(R.id.tv_delete_item)
                    // The saved id on the delete button marks the row as saved; removeItem and
                    // collectData both read it.
                    tvDeleteItem.tag = mDataList[i].id
                    etZylrStep1Name.setText(StringUtils.nullToEmpty(mDataList[i].name))
                    etZylrStep1SfzNumber.setText(StringUtils.nullToEmpty(mDataList[i].idNumber))
                    tvZylrStep1Gender.text = StringUtils.pickerText(mDataList[i].sex)
                    tvZylrStep1Date.text = StringUtils.pickerText(mDataList[i].birthday)
                    val uploadPhotoLL = itemView.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
                    val urlPaths: MutableList<Uri> = ArrayList<Uri>()
                    // Stored attachment URLs are parsed into Uris and shown in this row's photo
                    // layout.
                    for (url in mDataList[i].fileUrlList) {
                        urlPaths.add(Uri.parse(url))
                    }
                    uploadPhotoLL.addImages(urlPaths)
                }
            }
        })
    }

    // Remembers the id of a saved item (kept as the delete button's tag) and removes the item row.
    private fun removeItem(clickedView: View?) {
        // Rows that were never saved have no tag, so they are removed without recording an id.
        if (clickedView?.tag != null) {
            deletedIds = if ("" == deletedIds) {
                clickedView.tag.toString()
            } else {
                deletedIds + "," + clickedView.tag.toString()
            }
        }
        // Expects the delete button to sit directly in the row view and the row directly in the
        // container.
        val item = clickedView?.parent as View
        val container = item.parent as ViewGroup
        container.removeView(item)
    }

    override fun onItemClick(v: View, id: Int) {
        when (id) {
            R.id.btn_add_zn_item -> {
                addItem()
                bindItemPickers()
            }
            R.id.btn_submit_invoice -> collectData()
            R.id.tv_delete_item -> {
                // The view is kept because the confirmation arrives later through dialogListener.
                clickedView = v
                dialog?.show()
            }
        }
    }

    /**
     * Confirm removes the stored row; cancel only dismisses and leaves clickedView as it was.
     */
    private var dialogListener: CommonDialog.Listener = object : CommonDialog.Listener {
        override fun onConfirm() {
            removeItem(clickedView)
            dialog?.dismiss()
        }

        override fun onCancel() {
            dialog?.dismiss()
        }
    }

    private fun bindItemPickers() {
        val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        // Always binds the last child, so it must run right after addItem for the new row to get
        // pickers.
        val lastItemIndex = container.childCount - 1
        val newItem = requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(
            lastItemIndex
        )
        val tvZylrStep1Gender = newItem.findViewById<TextView>(R.id.tv_zylr1_step1_gender)
        val tvZylrStep1Date = newItem.findViewById<TextView>(R.id.tv_zylr1_step1_date)
        // The listeners go on the parent FrameLayout, so a tap anywhere in the frame opens the
        // picker; the cast requires that the parent is a FrameLayout.
        val flStep1Gender = tvZylrStep1Gender.parent as FrameLayout
        val flStep1Date = tvZylrStep1Date.parent as FrameLayout
        // The chosen gender is written into this row's gender TextView.
        flStep1Gender.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogUtils.showSingleChoiceDialog(
                    genderOptions,
                    "请选择性别",
                    tvZylrStep1Gender,
                    null
                )
            }
        })
        val dateClickListener: View.OnClickListener = DateClickListener(tvZylrStep1Date)
        flStep1Date.setOnClickListener(dateClickListener)
    }

    /**
     * Holds the target TextView and opens the DialogUtils date picker on it when clicked.
     */
    private class DateClickListener(textView: TextView?) : View.OnClickListener {
        private val textView: TextView? = textView

        override fun onClick(v: View) {
            DialogUtils.showDatePicker(textView, 1, null)
        }
    }

    private fun addItem() {
        // Inflating with the container as parent but attachToRoot false resolves layout params;
        // the row is then added explicitly below.
        val view = LayoutInflater.from(mActivity).inflate(
            R.layout.view_zylr1_step_1_item,
            requireView().findViewById<LinearLayout>(R.id.llt_item_container),
            false
        )
        requireView().findViewById<LinearLayout>(R.id.llt_item_container).addView(view)
        val tvDeleteItem = view.findViewById<TextView>(R.id.tv_delete_item)
        // Sends the new row's delete taps to onItemClick like the first row's.
        tvDeleteItem.setOnClickListener(this)
        view.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).setBaseActivity(mActivity as BaseActivity?)
    }

    /**
     * Builds one IdentityInfo per row in container order and uploads all rows in a single call.
     */
    private fun collectData() {
        val filesToUpload = ArrayList<java.io.File>()
        val identityInfoList = ArrayList<IdentityInfo>()
        val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        val itemCount = container.childCount
        for (i in 0 until itemCount) {
            val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
            val itemView = container.getChildAt(i)
            val identityInfo = IdentityInfo()

            val etZylrStep1Name = itemView.findViewById<EditText>(R.id.et_zylr1_step1_name)
            val etZylrStep1SfzNumber = itemView.findViewById<EditText>(R.id.et_zylr1_step1_sfz_number)
            val tvZylrStep1Gender = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_gender)
            val tvZylrStep1Date = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_date)

            identityInfo.name = etZylrStep1Name.text.toString()
            identityInfo.idNumber = etZylrStep1SfzNumber.text.toString()
            // Removes the placeholder text, so an unpicked gender is sent as "". The birthday is
            // cleared only when it equals the placeholder exactly.
            identityInfo.sex = tvZylrStep1Gender.text.toString().replace("请选择", "")
            identityInfo.birthday =
                if ("请选择" == tvZylrStep1Date.text.toString()) "" else tvZylrStep1Date.text.toString()
            identityInfo.belongType = belongType
            val tvDeleteItem = itemView.findViewById<TextView>(R.id.tv_delete_item)
            // A tagged row is sent with its saved id; untagged rows go without an id.
            if (tvDeleteItem.getTag() != null) {
                identityInfo.id = tvDeleteItem.getTag().toString()
            }

            val uploadPhotoLL = itemView.findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
            // A row with no attachments stops the whole submission with a toast, and nothing is
            // uploaded, including rows already read.
            if (uploadPhotoLL.fileList.size==0) {
                AppHelper.showToast("请上传图片附件！")
                return
            } else {
                // Comma-separated positions of this item's new files within filesToUpload
                var fileIndex = ""
                // Only files that exist on disk are added. If filesToUpload holds 2 files and this
                // row has three of which the second is missing, the indices are "2,3".
                for (j in uploadPhotoLL.fileList.indices) {
                    if (uploadPhotoLL.fileList.get(j).exists()) {
                        fileIndex += filesToUpload.size.toString() + ","
                        filesToUpload.add(uploadPhotoLL.fileList.get(j))
                    }
                }
                // Drops the trailing comma; when no file exists, fileIndex is left unset on the
                // IdentityInfo.
                if (fileIndex.length > 0) {
                    fileIndex = fileIndex.substring(0, fileIndex.length - 1)
                    identityInfo.fileIndex = fileIndex
                }
                // Ids of attachments removed in the photo layout are passed along with the row.
                identityInfo.deleteFileIds = uploadPhotoLL.deleteFileIds
                identityInfoList.add(identityInfo)
            }
        }
        // All rows, the flat file list and the ids of deleted rows go to the host activity
        // together.
        baseInfoActivity.uploadInvoice(identityInfoList, filesToUpload, deletedIds)
    }

    /**
     * Fills the row at index, which must be an existing child; each empty argument leaves its
     * field unchanged.
     */
    fun fillItem(index: Int, name: String, xingbie: String, chusheng: String, idNumber: String) {
        val container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        val itemView = container.getChildAt(index)
        if (!TextUtils.isEmpty(name)) {
            val etName = itemView.findViewById<EditText>(R.id.et_zylr1_step1_name)
            etName.setText(StringUtils.nullToEmpty(name))
        }
        if (!TextUtils.isEmpty(xingbie)) {
            val tvGender = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_gender)
            tvGender.text = StringUtils.pickerText(xingbie)
        }
        if (!TextUtils.isEmpty(chusheng)) {
            val tvDate = itemView.findViewById<TextView>(R.id.tv_zylr1_step1_date)
            // The birth date is converted by DateUtils.parseChineseDate before it is shown.
            tvDate.text = StringUtils.pickerText(DateUtils.parseChineseDate(chusheng))
        }
        if (!TextUtils.isEmpty(idNumber)) {
            val etSfzNumber = itemView.findViewById<EditText>(R.id.et_zylr1_step1_sfz_number)
            etSfzNumber.setText(StringUtils.nullToEmpty(idNumber))
        }
    }
}
