/*
 * Runs the second step of an expense-receipt form without cached view fields, so each access looks
 * its view up again through requireView().findViewById. initView routes the gender and date
 * containers to the fragment's own click listener, and onItemClick dispatches them, along with the
 * submit button, by view id. refresh prefills the form from saved data only when the host is a
 * TypeBaseInfoActivity. submit builds one ZhiChuPiaojuInfo from the fields and the attachments and
 * passes it to that host's uploadInvoice, and the record id is carried as the tag on the name
 * field.
 */
package com.vellario.gttax.ui.zfdklx

import android.view.View
import android.widget.EditText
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
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File
import java.util.ArrayList

class ExpenseStep2Fragment : BaseFragment() {
    /**
     * Assigned only in refresh, and only when the host is a TypeBaseInfoActivity; submit needs it
     * to be set.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity

    private val genderOptions = arrayOf("男", "女")

    /**
     * Nothing to bind here, because views are looked up at each use.
     */
    override fun initData() {

    }

    override fun initView() {
        // Registers the fragment itself as listener; onItemClick has a case for each container id
        // registered here.
        requireView().findViewById<LinearLayout>(R.id.llt_znjy_step2_gender_container)
            .setOnClickListener(this)


        requireView().findViewById<LinearLayout>(R.id.llt_znjy_step2_relation_container)
            .setOnClickListener(this)


    }

    override fun refresh() {
        baseInfoActivity = mActivity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
            .setBaseActivity(mActivity as BaseActivity)
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            // A selected person fills nothing on this form.
            override fun onPersonSelected(person: PersonView?) {

            }


            override fun <T : Any?> onDataLoaded(tList: List<T>?) {
                // Only the first saved record is shown; an empty list leaves the form as it is.
                val infoList = tList as MutableList<ZhiChuPiaojuInfo>
                if (infoList.size > 0) {
                    val item = infoList[0]
                    requireView().findViewById<EditText>(R.id.et_znjy_step2_name)
                        .setText(StringUtils.nullToEmpty(item.name))
                    requireView().findViewById<TextView>(R.id.xingbieTV)
                        .setText(StringUtils.pickerText(item.sex))
                    // The pairing of fields and views here mirrors submit, which reads each view
                    // back into the same property.
                    requireView().findViewById<EditText>(R.id.et_znjy_step2_address)
                        .setText(StringUtils.nullToEmpty(item.payeeName))
                    requireView().findViewById<EditText>(R.id.et_znjy_step2_sfz_number)
                        .setText(StringUtils.nullToEmpty(item.payAmount))
                    requireView().findViewById<TextView>(R.id.tv_znjy_step2_relation)
                        .setText(StringUtils.pickerText(item.payDate))
                    requireView().findViewById<EditText>(R.id.et_znjy_step2_mz)
                        .setText(StringUtils.nullToEmpty(item.remark))
                    // The record id is kept as the name field's tag; submit copies it into
                    // personInfo.id.
                    requireView().findViewById<EditText>(R.id.et_znjy_step2_name)
                        .setTag(item.id)



                }
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Dispatches by view id: the two containers open pickers that write into their text views, and
     * the submit button sends the form.
     */
    override fun onItemClick(v: View, id: Int) {
        when (id) {
            R.id.llt_znjy_step2_gender_container -> {
                DialogUtils.showSingleChoiceDialog(
                    genderOptions,
                    "请选择性别",
                    requireView().findViewById(R.id.xingbieTV),
                    null
                )
            }

            // The date picker writes into tv_znjy_step2_relation, which submit reads back as
            // payDate.
            R.id.llt_znjy_step2_relation_container -> {
                DialogUtils.showDatePicker(
                    requireView().findViewById(R.id.tv_znjy_step2_relation), 1, null
                )
            }

            R.id.btn_submit_invoice -> {
                submit()
            }

        }
    }

    /**
     * Follows the certificate form's flow: with no attachments it shows a toast and uploads
     * nothing; otherwise one record plus the files that exist goes to the host.
     */
    private fun submit() {
        val dataList: MutableList<ZhiChuPiaojuInfo> = ArrayList()

        val personInfo = ZhiChuPiaojuInfo()

        personInfo.name = requireView().findViewById<EditText>(R.id.et_znjy_step2_name).text.toString()
        // Removes the prompt text, so an unpicked gender is sent as an empty string.
        personInfo.sex = requireView().findViewById<TextView>(R.id.xingbieTV).text.toString().replace("请选择", "")
        personInfo.payeeName = requireView().findViewById<EditText>(R.id.et_znjy_step2_address).text.toString()
        personInfo.payAmount = requireView().findViewById<EditText>(R.id.et_znjy_step2_sfz_number).text.toString()
        // A date that still shows the prompt text is sent as an empty string.
        personInfo.payDate = if ("请选择" == requireView().findViewById<TextView>(R.id.tv_znjy_step2_relation).text
                .toString()
        ) ""
        else requireView().findViewById<TextView>(R.id.tv_znjy_step2_relation).text.toString()
        personInfo.remark = requireView().findViewById<EditText>(R.id.et_znjy_step2_mz).text.toString()

        val idTag = requireView().findViewById<EditText>(R.id.et_znjy_step2_name).tag
        if (idTag != null) {
            personInfo.id = (idTag.toString())
        }

        val fileIndex: String
        val newFileList: MutableList<File> = ArrayList()
        if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.size == 0) {
            AppHelper.showToast("请上传图片附件！")
            return
        } else {
            var indexes = ""

            // Collect the positions of files that exist locally, as a comma-separated list
            for (i in (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.indices)) {
                if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList[i].exists()) {
                    // With four files where only the first and last exist, indexes becomes "0,1,",
                    // which are positions in newFileList and not the original 0 and 3.
                    indexes += newFileList.size.toString() + ","
                    newFileList.add(requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList[i])
                }
            }
            // When no file exists, fileIndex stays unset and the record is still sent with an
            // empty file list.
            if (indexes.length > 0) {
                fileIndex = indexes.substring(0, indexes.length - 1)
                personInfo.fileIndex = (fileIndex)
            }

            // Sends the widget's deleteFileIds along with the record.
            personInfo.deleteFileIds = (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).deleteFileIds)

        }
        dataList.add(personInfo)


        baseInfoActivity.uploadInvoice(
            dataList,
            newFileList
        )
    }


    /**
     * This layout has to supply every id looked up in this class, including uploadPhotoLL and
     * btn_submit_invoice.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_jxjy_step_1
    }
}
