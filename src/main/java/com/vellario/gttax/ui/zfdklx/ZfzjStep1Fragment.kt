/*
 * Collects the rental-contract details of a housing-rent entry (both parties' names and ID
 * numbers, address, start and end dates, amount and photo attachments) and hands them to the host
 * activity for upload. initData binds the input views, initView wires the two date pickers, and
 * refresh fills the form from the host's saved data or from a selected person. A submit action
 * goes through onItemClick to submitForm, which rebuilds a ZuLinHeTongInfo from the current field
 * text and passes it, with the attachment files that still exist, to uploadInvoice. The record id
 * kept in name1Input's tag is the only state carried from loading to saving.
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
import com.vellario.gttax.bean.baseinfo.ZuLinHeTongInfo
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File

/**
 * 住房租金第一步：租赁合同信息界面
 */
class ZfzjStep1Fragment : BaseFragment() {
    private lateinit var rentStartDateView: TextView
    private lateinit var rentEndDateView: TextView
    private lateinit var name2Input: EditText
    private lateinit var idNumber2Input: EditText
    private lateinit var name1Input: EditText
    private lateinit var idNumber1Input: EditText
    private lateinit var addressInput: EditText
    private lateinit var moneyInput: EditText

    /**
     * Assigned only in refresh, and submitForm calls uploadInvoice on it, so refresh has to assign
     * it before a submit can run.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity

    override fun getLayoutId(): Int {
        return R.layout.fragment_zfzj_step_1
    }

    /**
     * Every other method reads these lateinit views, so this binding has to happen first.
     */
    override fun initData() {
        rentStartDateView = findView<TextView>(R.id.tv_zfzj_step1_zy_date_container)
        rentEndDateView = findView<TextView>(R.id.tv_zfzj_step1_end_date)
        name2Input = findView<EditText>(R.id.et_zfzj_step1_name2)
        idNumber2Input = findView<EditText>(R.id.et_zfzj_step1_sfz_number2)
        name1Input = findView<EditText>(R.id.et_zfzj_step1_name1)
        idNumber1Input = findView<EditText>(R.id.et_zfzj_step1_sfz_number1)
        addressInput = findView<EditText>(R.id.et_zfzj_step1_address)
        moneyInput = findView<EditText>(R.id.et_zfzj_step1_money)
    }

    override fun initView() {
        // The click targets are the parent FrameLayouts, so a tap anywhere in a date row opens its
        // picker; these casts throw if the layout wraps the labels in any other container type.
        val startDateContainer = rentStartDateView.parent as FrameLayout
        val endDateContainer = rentEndDateView.parent as FrameLayout
        startDateContainer.setOnClickListener {
            DialogUtils.showDatePicker(rentStartDateView, 1,null)
        }
        endDateContainer.setOnClickListener {
            DialogUtils.showDatePicker(rentEndDateView, 1,null)
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun refresh() {
        // With any other host, refresh stops here, so the form stays unfilled and baseInfoActivity
        // stays unassigned.
        baseInfoActivity = mActivity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).setBaseActivity(mActivity as BaseActivity?);
        baseInfoActivity.loadSavedData(this,object :PersonListCallback{
            override fun onPersonSelected(selectedPerson: PersonView?) {
                // A null selection leaves the party-B fields as they are.
                if(null!=selectedPerson){
                    name2Input.setText(StringUtils.nullToEmpty(selectedPerson.name))
                    idNumber2Input.setText(StringUtils.nullToEmpty(selectedPerson.idNumber))
                }
            }

            override fun <T> onDataLoaded(data: MutableList<T>?) {
                // Unchecked cast that relies on the host delivering ZuLinHeTongInfo items for this
                // fragment. Only the first record is shown, and an empty list leaves the form
                // blank and the tag null.
                val contractList = data as MutableList<ZuLinHeTongInfo>
                if(contractList.size>0){
                    name1Input.setText(StringUtils.nullToEmpty(contractList[0].aname))
                    idNumber1Input.setText(StringUtils.nullToEmpty(contractList[0].aidNumber))
                    name2Input.setText(StringUtils.nullToEmpty(contractList[0].bname))
                    idNumber2Input.setText(StringUtils.nullToEmpty(contractList[0].bidNumber))
                    addressInput.setText(StringUtils.nullToEmpty(contractList[0].rentHouseAddress))
                    rentStartDateView.setText(StringUtils.pickerText(contractList[0].rentTimeStart))
                    rentEndDateView.setText(StringUtils.pickerText(contractList[0].rentTimeEnd))
                    moneyInput.setText(StringUtils.nullToEmpty(contractList[0].rentAmount))
                    name1Input.tag = contractList[0].id //用于判断点击保存按钮时是更新还是新增

                }
            }

        })
    }

    /**
     * Only the submit button id is handled; every other action id is ignored.
     */
    override fun onItemClick(itemView: View?, actionId: Int) {
        when (actionId) {
            R.id.btn_submit_invoice -> submitForm()
        }
    }

    private fun submitForm() {
        val infoList: MutableList<ZuLinHeTongInfo> = ArrayList()
        val info = ZuLinHeTongInfo()
        info.aname=name1Input.text.toString()//甲方姓名
        info.aidNumber=idNumber1Input.text.toString()//甲方身份证件号码
        info.bname=name2Input.text.toString()//乙方姓名
        info.bidNumber=idNumber2Input.text.toString()//乙方身份证件号码
        info.rentHouseAddress=addressInput.text.toString()
        // A label that still reads 请选择 means no date was picked, so an empty string is sent
        // instead of that text.
        info.rentTimeStart=if("请选择"==rentStartDateView.text.toString()) "" else rentStartDateView.text.toString();
        info.rentTimeEnd=if("请选择"==rentEndDateView.text.toString()) "" else rentEndDateView.text.toString();
        info.rentAmount=moneyInput.text.toString()
        // The tag is non-null only after a saved record was loaded; otherwise id stays unset on
        // the outgoing record.
        if(name1Input.tag!=null){
            info.id=name1Input.tag.toString()
        }

        // This counts every entry in the widget's list, including entries whose file no longer
        // exists; the toast ends the submit before anything is built or sent.
        if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.size==0){
            AppHelper.showToast("请上传图片附件！")
            return
        }
        //计算索引
        val newFileList:MutableList<File> = ArrayList()
        // fileIndex lists positions in newFileList, not in the widget's list. For example, with
        // files [a, missing b, c] the loop yields "0,1,", and the trailing comma is cut to give
        // "0,1".
        var fileListIndex=""
        for(index in 0..<requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.size){
            if (requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.get(index).exists()){
                fileListIndex+=newFileList.size.toString()+","
                newFileList.add(requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).fileList.get(index))
            }
        }
        // Skipped when none of the listed files exists, which leaves fileIndex unset while
        // newFileList is empty.
        if(fileListIndex.length>0){
            info.fileIndex=fileListIndex.substring(0,fileListIndex.length-1);
        }
        // Ids of attachments removed in the widget travel in the same record as the new files.
        info.deleteFileIds=requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL).getDeleteFileIds()

        infoList.add(info)
        baseInfoActivity.uploadInvoice(infoList,newFileList);
    }
}
