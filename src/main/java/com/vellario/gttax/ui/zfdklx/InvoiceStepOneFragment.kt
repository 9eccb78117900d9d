/*
 * Fills in and submits one medical-expense invoice record on the shared step-one layout. initData
 * looks up the text and edit views into lateinit fields, and initView makes each date frame open a
 * date picker. When the host is TypeBaseInfoActivity, refresh loads any saved record into those
 * views. The submit button reads the views back into a single YiYaoFeiYongInfo and pairs it with
 * the photo files that still exist, then passes both to the host's uploadInvoice. initData must
 * run before initView and refresh because both read its fields, and refresh must run before submit
 * because submit uses baseInfoActivity.
 */
package com.vellario.gttax.ui.zfdklx

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.base.AppHelper
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.bean.baseinfo.YiYaoFeiYongInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import kotlinx.android.synthetic.main.fragment_dbyl_step_1.*
import java.io.File

class InvoiceStepOneFragment : BaseFragment() {

    lateinit var baseInfoActivity: TypeBaseInfoActivity
    override fun getLayoutId(): Int {
        return R.layout.fragment_dbyl_step_1
    }

    override fun initData() {
        hospitalDateView = findView<TextView>(R.id.tv_dbyl_step1_zy_date_container)
        paymentDateView = findView<TextView>(R.id.tv_dbyl_step1_jf_date)

        nameEdit = findView<EditText>(R.id.et_dbyl_step1_name)
        businessNumberEdit = findView<EditText>(R.id.et_dbyl_step1_ywlsh)
        amountEdit = findView<EditText>(R.id.et_dbyl_step1_money)
        issuingOfficeEdit = findView<EditText>(R.id.et_dbyl_step1_kpdw)
        billNumberEdit = findView<EditText>(R.id.et_dbyl_step1_pj_number)
    }

    override fun initView() {
        // Each date text must sit directly in a FrameLayout, or the cast throws. Tapping anywhere
        // in that frame opens the picker bound to the text view.
        val hospitalDateContainer = hospitalDateView.parent as FrameLayout
        val paymentDateContainer = paymentDateView.parent as FrameLayout
        hospitalDateContainer.setOnClickListener {
            DialogUtils.showDatePicker(hospitalDateView, 1, null)
        }
        paymentDateContainer.setOnClickListener {
            DialogUtils.showDatePicker(paymentDateView, 1, null)
        }
    }

    override fun refresh() {
        baseInfoActivity = activity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        uploadPhotoLL.setBaseActivity(activity as BaseActivity)
        // onPersonSelected fills only the name and ignores a null person. onDataLoaded fills every
        // field from the saved data.
        baseInfoActivity.loadSavedData(this, object: PersonListCallback{
            override fun onPersonSelected(person: PersonView?) {
                if(person != null) {
                    nameEdit.setText(StringUtils.nullToEmpty(person.name))
                }
            }
            override fun <T> onDataLoaded(list: MutableList<T>?) {
                // Only the first record is used, and an empty list leaves the form untouched.
                val infoList = list as MutableList<YiYaoFeiYongInfo>
                if(infoList.size > 0){
                    nameEdit.setText(StringUtils.nullToEmpty(infoList[0].name))
                    businessNumberEdit.setText(StringUtils.nullToEmpty(infoList[0].businessNumber))
                    hospitalDateView.setText(StringUtils.pickerText(infoList[0].hospitalDate))
                    paymentDateView.setText(StringUtils.pickerText(infoList[0].paymentDate))
                    amountEdit.setText(StringUtils.nullToEmpty(infoList[0].amount))
                    issuingOfficeEdit.setText(StringUtils.nullToEmpty(infoList[0].issuingOffice))
                    billNumberEdit.setText(StringUtils.nullToEmpty(infoList[0].billNumber))
                    // The record id travels on the hospital date view's tag
                    hospitalDateView.tag = infoList[0].id
                }
            }

        })
    }

    /**
     * Only the submit button id leads to submit.
     */
    override fun onItemClick(view: View?, i: Int) {
        if(i == R.id.btn_submit_invoice){
            submit()
        }
    }
    private fun submit(){
        val infoList: MutableList<YiYaoFeiYongInfo> = java.util.ArrayList()
        val info = YiYaoFeiYongInfo()
        info.name = nameEdit.text.toString()
        info.businessNumber = businessNumberEdit.text.toString()
        // The placeholder text means no date was chosen
        info.hospitalDate = if ("请选择" == hospitalDateView.text.toString()
        ) "" else hospitalDateView.text.toString()
        info.paymentDate = if ("请选择" == paymentDateView.text.toString()
        ) "" else paymentDateView.text.toString()
        info.amount = amountEdit.text.toString()
        info.issuingOffice = issuingOfficeEdit.text.toString()
        info.billNumber = billNumberEdit.text.toString()
        // Without a tag from loaded data, info.id keeps whatever YiYaoFeiYongInfo starts with.
        // With a tag, the saved record's id goes back with it.
        if (null != hospitalDateView.tag) {
            info.id = hospitalDateView.tag.toString()
        }
        // Shows a toast and stops before anything is built for upload when the photo view holds no
        // files.
        if(uploadPhotoLL.fileList.size == 0){
            AppHelper.showToast("请上传图片附件！")
            return
        }

        val uploadPicList: MutableList<File> = java.util.ArrayList()
        // Comma-separated positions of the existing files
        var indexes = ""
        // Each index is the size of uploadPicList just before its add. For example, with three
        // files where the second is missing on disk, the first and third are added as 0 and 1, and
        // indexes becomes "0,1,".
        for (i in uploadPhotoLL.fileList.indices) {
            if (uploadPhotoLL.fileList[i].exists()) {
                indexes += uploadPicList.size.toString() + ","
                uploadPicList.add(uploadPhotoLL.fileList[i])
            }
        }
        // Trimming drops the trailing comma, so "0,1," becomes "0,1". When no file exists,
        // fileIndex is left unset and the picture list goes up empty.
        if (indexes.isNotEmpty()) {
            indexes = indexes.substring(0, indexes.length - 1)
            info.fileIndex = indexes
        }
        // deleteFileIds is taken from the photo view as it stands when submit runs.
        info.deleteFileIds = uploadPhotoLL.deleteFileIds
        infoList.add(info)
        // The list always holds exactly this one record.
        baseInfoActivity.uploadInvoice(infoList, uploadPicList)
    }
    /**
     * All of these are set in initData, and reading any of them earlier throws
     * UninitializedPropertyAccessException. hospitalDateView also carries the saved record id in
     * its tag.
     */
    private lateinit var hospitalDateView: TextView
    private lateinit var paymentDateView: TextView
    private lateinit var nameEdit: EditText
    private lateinit var businessNumberEdit: EditText
    private lateinit var amountEdit: EditText
    private lateinit var issuingOfficeEdit: EditText
    private lateinit var billNumberEdit: EditText

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
