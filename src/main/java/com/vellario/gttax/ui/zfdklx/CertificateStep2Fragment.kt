/*
 * Runs the second step of a certificate form. initData binds the seven input views, and initView
 * wires the gender and date pickers to the frames around them. refresh casts the host to
 * TypeBaseInfoActivity, hands it to the upload widget and asks it to prefill the fields from saved
 * data or from a chosen person. On the submit button, submit reads the fields back into one
 * ZiGeZhengShuInfo, gathers the attachment files from UploadPhotoLinearLayout and passes both to
 * the host's uploadInvoice. The saved record's id travels from refresh to submit as the tag on
 * genderView, and refresh must run before submit so that baseInfoActivity is set.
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
import com.vellario.gttax.bean.baseinfo.ZiGeZhengShuInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File
import java.util.ArrayList

class CertificateStep2Fragment : BaseFragment() {

    private lateinit var nameEdit: EditText
    private lateinit var genderView: TextView
    private lateinit var idNumberEdit: EditText
    private lateinit var certNoEdit: EditText
    private lateinit var certNameEdit: EditText
    private lateinit var dateView: TextView
    private lateinit var unitEdit: EditText
    /**
     * Assigned only in refresh; submit calls uploadInvoice on it, so it is uninitialized until
     * refresh has run.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity

    /**
     * Choices offered by the gender dialog; the chosen text is written into genderView and later
     * read back verbatim by submit.
     */
    val genderOptions = arrayOf("男", "女")

    /**
     * Only looks views up; initView and refresh rely on these fields already being assigned here.
     */
    override fun initData() {
        genderView = findView<TextView>(R.id.tv_jxjy_step2_gender)
        dateView = findView<TextView>(R.id.tv_jxjy_step2_date)

        nameEdit = findView<EditText>(R.id.et_jxjy_step2_name)
        idNumberEdit = findView<EditText>(R.id.et_jxjy_step2_sfz_number)
        certNoEdit = findView<EditText>(R.id.et_jxjy_step2_zs_number)
        certNameEdit = findView<EditText>(R.id.et_jxjy_step2_zs_name)
        unitEdit = findView<EditText>(R.id.et_jxjy_dw_name)
    }

    override fun initView() {

        // The click targets are the FrameLayouts that wrap the text views, so the casts assume
        // that layout structure; any other parent type throws ClassCastException.
        val genderLayout = genderView.parent as FrameLayout
        val dateLayout = dateView.parent as FrameLayout

        genderLayout.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(
                genderOptions,
                "请选择性别",
                genderView,
                null
            )
        }

        dateLayout.setOnClickListener {
            // The picker writes its result into dateView, which submit reads back as
            // certificateDate.
            DialogUtils.showDatePicker(
                dateView, 1, null
            )
        }


    }

    override fun refresh() {
        baseInfoActivity = mActivity as TypeBaseInfoActivity
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL)
            .setBaseActivity(mActivity as BaseActivity)
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            // Fills only name, gender and ID number from the chosen person and leaves the
            // certificate fields as they are; a null person changes nothing.
            override fun onPersonSelected(person: PersonView?) {
                if (person != null) {
                    nameEdit.setText(StringUtils.nullToEmpty(person.name))
                    genderView.setText(StringUtils.pickerText(person.sexName))
                    idNumberEdit.setText(StringUtils.nullToEmpty(person.idNumber))


                }
            }


            override fun <T : Any?> onDataLoaded(tList: List<T>?) {
                // Only the first record is used; an empty list leaves every field untouched.
                val infoList = tList as MutableList<ZiGeZhengShuInfo>
                if (infoList.size > 0) {
                    val item = infoList[0]
                    nameEdit.setText(StringUtils.nullToEmpty(item.name))
                    genderView.setText(StringUtils.pickerText(item.sex))
                    idNumberEdit.setText(StringUtils.nullToEmpty(item.idNumber))
                    certNoEdit.setText(StringUtils.nullToEmpty(item.certificateNo))
                    certNameEdit.setText(StringUtils.nullToEmpty(item.certificateName))
                    dateView.setText(StringUtils.pickerText(item.certificateDate))
                    unitEdit.setText(StringUtils.nullToEmpty(item.certificateUnit))
                    // Stores the record id on genderView; submit copies this tag into
                    // personInfo.id.
                    genderView.setTag(item.id)



                }
            }

        })


    }

    override fun onItemClick(v: View, id: Int) {
        when (id) {
            R.id.btn_submit_invoice -> {
                submit()
            }

        }
    }

    /**
     * Builds one record from the fields and the attachments and hands it to the host; nothing is
     * sent if no attachment has been added.
     */
    private fun submit() {
        val dataList: MutableList<ZiGeZhengShuInfo> = ArrayList()

        val personInfo = ZiGeZhengShuInfo()

        personInfo.name = nameEdit.text.toString()
        // Strips the prompt text "请选择", so an unpicked gender is sent as an empty string and a
        // picked one passes through unchanged.
        personInfo.sex = genderView.text.toString().replace("请选择", "")
        personInfo.idNumber = idNumberEdit.text.toString()
        personInfo.certificateNo = certNoEdit.text.toString()
        personInfo.certificateName = certNameEdit.text.toString()
        personInfo.certificateDate = if ("请选择" == dateView.text
                .toString()
        ) ""
        else dateView.text.toString()
        personInfo.certificateUnit = unitEdit.text.toString()
        // Without a tag from loaded data, id stays unset on the record.
        val tag = genderView.tag
        if (tag != null) {
            personInfo.id = (tag.toString())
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
                    // Each index is newFileList's size before the add, so the numbers are
                    // positions in newFileList, not in fileList: with three files where the second
                    // is missing, indexes becomes "0,1," and fileIndex becomes "0,1".
                    indexes += newFileList.size.toString() + ","
                    newFileList.add(requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList[i])
                }
            }
            // If no file exists on disk, fileIndex stays unset and newFileList is empty, but the
            // record is still uploaded.
            if (indexes.length > 0) {
                // Drops the trailing comma.
                fileIndex = indexes.substring(0, indexes.length - 1)
                personInfo.fileIndex = (fileIndex)
            }

            // Forwards the widget's deleteFileIds together with the record.
            personInfo.deleteFileIds = (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).deleteFileIds)

        }
        dataList.add(personInfo)


        // The list holds exactly one record at this point.
        baseInfoActivity.uploadInvoice(
            dataList,
            newFileList
        )
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_jxjy_step_2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
