/*
 * Collects a person's name, ID number, city, unit and photo attachments as a WuZhuFangInfo record
 * for the second housing-rent step, and uploads it through the host activity. initData binds the
 * four inputs. refresh assigns the host, fills the fields from a selected person or from the first
 * saved record, and keeps that record's id in nameInput's tag. submitForm rebuilds the record from
 * the field text, requires at least one attachment, indexes the files that still exist and passes
 * the record and files to uploadInvoice.
 */
package com.vellario.gttax.ui.zfdklx

import android.view.View
import android.widget.EditText
import com.vellario.gttax.R
import com.vellario.gttax.base.AppHelper
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.bean.baseinfo.WuZhuFangInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File

/**
 * 住房租金第二步信息界面
 */
class ZfzjStep2Fragment : BaseFragment() {
    private lateinit var nameInput: EditText
    private lateinit var idNumberInput: EditText
    private lateinit var cityInput: EditText
    private lateinit var unitInput: EditText

    lateinit var baseInfoActivity: TypeBaseInfoActivity

    override fun getLayoutId(): Int {
        return R.layout.fragment_zfzj_step_2
    }

    override fun initData() {
        nameInput = findView<EditText>(R.id.et_zfzj_step2_name)
        idNumberInput = findView<EditText>(R.id.et_zfzj_step2_sfz_number)
        cityInput = findView<EditText>(R.id.et_zfzj_step2_cd_city)
        unitInput = findView<EditText>(R.id.et_zfzj_step2_dw)
    }

    override fun initView() {

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun refresh() {
        // This cast is unconditional, so the fragment only works inside TypeBaseInfoActivity and
        // throws a ClassCastException under any other host.
        baseInfoActivity = mActivity as TypeBaseInfoActivity
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).setBaseActivity(mActivity as BaseActivity?);
        baseInfoActivity.loadSavedData(this,object :PersonListCallback{
            override fun onPersonSelected(selectedPerson: PersonView?) {
                // A null selection leaves the name and ID fields untouched.
                if(null!=selectedPerson){
                    nameInput.setText(StringUtils.nullToEmpty(selectedPerson.name))
                    idNumberInput.setText(StringUtils.nullToEmpty(selectedPerson.idNumber))

                }
            }

            override fun <T> onDataLoaded(data: MutableList<T>?) {
                // Unchecked cast relying on the host sending WuZhuFangInfo items. Only the first
                // record fills the form, and an empty list leaves it blank and the tag null.
                val infoList = data as MutableList<WuZhuFangInfo>
                if(infoList.size>0){
                    nameInput.setText(StringUtils.nullToEmpty(infoList[0].name))
                    idNumberInput.setText(StringUtils.nullToEmpty(infoList[0].idNumber))
                    cityInput.setText(StringUtils.nullToEmpty(infoList[0].city))
                    unitInput.setText(StringUtils.nullToEmpty(infoList[0].unit))


                    nameInput.tag = infoList[0].id //用于判断点击保存按钮时是更新还是新增

                }
            }

        })
    }

    override fun onItemClick(itemView: View?, actionId: Int) {
        // Only the submit button triggers saving; other action ids do nothing.
        when (actionId) {
            R.id.btn_submit_invoice -> submitForm()
        }
    }

    private fun submitForm() {
        val infoList: MutableList<WuZhuFangInfo> = ArrayList()
        val info = WuZhuFangInfo()
        info.idNumber=idNumberInput.text.toString()
        info.name=nameInput.text.toString()
        info.city=cityInput.text.toString()
        info.unit=unitInput.text.toString()

        // Set only when a saved record was loaded; otherwise id stays unset on the outgoing
        // record.
        if(nameInput.tag!=null){
            info.id=nameInput.tag.toString()
        }

        // This counts all listed entries, existing or not, and stops the submit with a toast when
        // there are none.
        if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.size==0){
            AppHelper.showToast("请上传图片附件！")
            return
        }
        //计算索引
        val newFileList:MutableList<File> = ArrayList()
        // Indexes refer to newFileList order. For example, with [a, b, missing c] the loop builds
        // "0,1,", which is trimmed to "0,1".
        var fileListIndex=""
        for(index in 0..<requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.size){
            if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.get(index).exists()){
                fileListIndex+=newFileList.size.toString()+","
                newFileList.add(requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.get(index))
            }
        }
        // Left unset when no listed file exists on disk.
        if(fileListIndex.length>0){
            info.fileIndex=fileListIndex.substring(0,fileListIndex.length-1);
        }
        // Removed-attachment ids go in the same record as the new files.
        info.deleteFileIds=requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).getDeleteFileIds()

        infoList.add(info)
        baseInfoActivity.uploadInvoice(infoList,newFileList);
    }
}
