/*
 * Collects one person's ID number, name, gender, proof date and proof unit plus photo attachments,
 * and hands them to the host activity for upload. initData binds the views and initView wires the
 * gender and date pickers. refresh binds the host, then fills the form through a callback, either
 * from a saved record or from a person the user picks. submitForm builds a single ShouTaoFangInfo
 * and passes it with the attachment files that still exist to uploadInvoice. The saved record's id
 * is kept in genderView's tag between loading and submitting.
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
import com.vellario.gttax.bean.baseinfo.ShouTaoFangInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import kotlinx.android.synthetic.main.fragment_zfdklx_step_2.*
import java.io.File

class FirstHomeStep2Fragment : BaseFragment() {
    private lateinit var genderView: TextView
    private lateinit var dateView: TextView
    private lateinit var nameEdit: EditText
    private lateinit var sfzNumberEdit: EditText
    private lateinit var zmdwEdit: EditText
    /**
     * Choices offered by the gender dialog; the chosen text ends up in genderView and is read back
     * as sex on submit.
     */
    val genders = arrayOf("男", "女")
    lateinit var baseInfoActivity: TypeBaseInfoActivity
    override fun getLayoutId(): Int {
        return R.layout.fragment_zfdklx_step_2
    }
    override fun initData() {
        genderView = findView<TextView>(R.id.tv_zfdklx_step2_gender)
        dateView = findView<TextView>(R.id.tv_zfdklx_step2_date)
        sfzNumberEdit = findView<EditText>(R.id.et_zfdklx_step2_sfz_number)
        nameEdit = findView<EditText>(R.id.et_zfdklx_step2_name)
        zmdwEdit = findView<EditText>(R.id.et_zfdklx_step2_zmdw)
    }

    override fun initView() {
        // 处理性别和日期选择
        val genderLayout = genderView.parent as FrameLayout
        val dateLayout = dateView.parent as FrameLayout

        genderLayout.setOnClickListener { DialogUtils.showSingleChoiceDialog(genders, "请选择性别", genderView, null) }
        dateLayout.setOnClickListener { DialogUtils.showDatePicker(dateView, 1, null) }
    }

    override fun refresh() {
        // The host must be a TypeBaseInfoActivity, and submitForm depends on baseInfoActivity being set
        // here first.
        baseInfoActivity = mActivity as TypeBaseInfoActivity
        uploadPhotoLL.setBaseActivity(mActivity as BaseActivity)
        baseInfoActivity.loadSavedData(this,object : PersonListCallback {
            override fun <T> onDataLoaded(data: List<T>?) {
                // Only the first loaded record is used; an empty list leaves the form as it is.
                val infoList = data as MutableList<ShouTaoFangInfo>
                if (infoList.size>0){
                    sfzNumberEdit.setText(StringUtils.nullToEmpty(infoList.get(0).idNumber))
                        nameEdit.setText(StringUtils.nullToEmpty(infoList.get(0).name))
                    genderView.setText(StringUtils.pickerText(infoList.get(0).sex))
                    dateView.setText(StringUtils.pickerText(infoList.get(0).proofTime))
                    zmdwEdit.setText(StringUtils.nullToEmpty(infoList.get(0).proofUnit))
                    // The tag carries the saved record's id so submitForm can copy it into id.
                    genderView.tag=infoList.get(0).id
                }
            }

            // A picked person fills only ID number, name and gender; the date, the unit and the
            // stored id tag keep their values.
            override fun onPersonSelected(person: PersonView?) {
               if (person!=null){
                   sfzNumberEdit.setText(StringUtils.nullToEmpty(person.idNumber))
                   nameEdit.setText(StringUtils.nullToEmpty(person.name))
                   genderView.setText(StringUtils.pickerText(person.sexName))
               }
            }

        })

    }

    override fun onItemClick(view: View, position: Int) {
        if (position == R.id.btn_submit_invoice) {
            // 提交表单
            submitForm()
        }
    }

    private fun submitForm() {
            // 实现表单提交逻辑
        val dataList= mutableListOf<ShouTaoFangInfo>()
        val shouTaoFangInfo=ShouTaoFangInfo().apply {
            idNumber=sfzNumberEdit.text.toString()
            name=nameEdit.text.toString()
            // Clears the picker placeholder, so an untouched picker submits an empty string; sex
            // removes the text wherever it occurs, while the date is cleared only on an exact
            // match.
            sex=genderView.text.toString().replace("请选择", "")
            proofTime= if (dateView.text.toString() == "请选择") "" else dateView.text.toString()

            proofUnit=zmdwEdit.text.toString()
            genderView.tag?.let {
                id=genderView.tag.toString()
            }
        }

        // At least one attachment is required; the form is not sent without one.
        if (uploadPhotoLL.fileList.size == 0){
            AppHelper.showToast("请上传图片附件！")
            return
        }
        val newFileList=ArrayList<File>()
        var fileIndex=""
        // Keeps only files that still exist, numbering them by their new position; e.g. [a exists,
        // b missing, c exists] gives newFileList [a, c] and fileIndex "0,1,".
        for(i in 0 until uploadPhotoLL.fileList.size){
            val file=  uploadPhotoLL.fileList.get(i)
            if (file.exists()) {
                fileIndex+=newFileList.size.toString()+","
                newFileList.add(uploadPhotoLL.fileList.get(i) )
            }
        }
       // Drops the trailing comma ("0,1," becomes "0,1"); if no file exists, fileIndex stays unset
       // and an empty file list is still uploaded.
       if (fileIndex.length>0){
           shouTaoFangInfo.fileIndex=fileIndex.substring(0,fileIndex.length-1)
       }
        // Passes along the ids of attachments the user removed, together with the new files.
        shouTaoFangInfo.deleteFileIds=  uploadPhotoLL.deleteFileIds
        dataList.add(shouTaoFangInfo)
        baseInfoActivity.uploadInvoice(dataList,newFileList)
    }
}
