/*
 * Edits one loan contract record (number, borrower, bank, location, balance, interest, two dates)
 * as a form step. initData binds the fields, initView hooks date pickers to the two date rows, and
 * refresh fills the form from the first record the hosting TypeBaseInfoActivity loads. On the
 * submit button the fields are copied into a new AnJieHeTongInfo, attachments still on disk are
 * gathered with their positions, and both go to that activity's uploadInvoice. The loaded record's
 * id travels from refresh to submit in the start-date view's tag.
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
import com.vellario.gttax.bean.baseinfo.AnJieHeTongInfo
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.toDateText
import com.vellario.gttax.utils.toDisplayText
import kotlinx.android.synthetic.main.fragment_zfdklx_step_1.*
import java.io.File
import java.util.ArrayList

class LoanStep1Fragment : BaseFragment() {

    private lateinit var startDate: TextView

    private lateinit var endDate: TextView

    private lateinit var agreementNumber: EditText

    private lateinit var borrowerName: EditText

    private lateinit var bank: EditText

    private lateinit var address: EditText

    private lateinit var money: EditText

    private lateinit var interestMoney: EditText

    /**
     * Assigned only in refresh, and only when the host is a TypeBaseInfoActivity; submit reads it,
     * so submitting before such a refresh throws UninitializedPropertyAccessException.
     */
    lateinit var baseInfoActivity: TypeBaseInfoActivity

    override fun initData() {
        // The lateinit view fields are bound here, and initView, refresh and submit all read them,
        // so this must run before any of those.
        startDate = findView<TextView>(R.id.tv_zfdklx_step1_start_date_container)
        endDate = findView<TextView>(R.id.tv_zfdklx_step1_end_date)
        agreementNumber = findView<EditText>(R.id.et_zfdklx_step1_agreement_number)
        borrowerName = findView<EditText>(R.id.et_zfdklx_step1_name)
        bank = findView<EditText>(R.id.et_zfdklx_step1_bank)
        address = findView<EditText>(R.id.et_zfdklx_step1_address)
        money = findView<EditText>(R.id.et_zfdklx_step1_money)
        interestMoney = findView<EditText>(R.id.lxMoneyET)
    }

    override fun initView() {
        (startDate.parent as FrameLayout).setOnClickListener {
            DialogUtils.showDatePicker(startDate,1,null)
        }
        (endDate.parent as FrameLayout).setOnClickListener {
            DialogUtils.showDatePicker(endDate,1,null)
        }
    }

    override fun refresh() {
        baseInfoActivity = mActivity as? TypeBaseInfoActivity ?: return  // the older host SubmitInvoiceActivity shows the form only
        uploadPhotoLL.setBaseActivity(mActivity as BaseActivity?)
        // loadSavedData gets this callback; a picked person only overwrites the borrower name,
        // while loaded data fills every field.
        baseInfoActivity.loadSavedData(this,
        object : PersonListCallback {
            override fun onPersonSelected(personView: PersonView?) {
                if (personView != null) {
                    borrowerName.setText(personView.name.toDisplayText())
                }
            }

            override fun <T> onDataLoaded(list: List<T>?) {
                val infoList = list as MutableList<AnJieHeTongInfo>
                // Only the first record is shown; an empty list leaves the form untouched.
                if (infoList.isNotEmpty()) {
                    agreementNumber.setText(infoList[0].contractNo.toDisplayText())
                    borrowerName.setText(infoList[0].borrower.toDisplayText())
                    bank.setText(infoList[0].lendingBank.toDisplayText())
                    address.setText(infoList[0].houseLocation.toDisplayText())
                    money.setText(infoList[0].borrowingBalance.toDisplayText())
                    interestMoney.setText(infoList[0].interestAmount.toDisplayText())
                    // Dates are put into the TextViews as display text, and the record id is then
                    // kept on startDate's tag so submit can send it back.
                    startDate.text = infoList[0].loanTime.toDateText()
                    endDate.text = infoList[0].loanTimeLimit.toDateText()
                    //id
                    startDate.tag = infoList[0].id
                }
            }
        })
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_zfdklx_step_1


    override fun onItemClick(v: View?, i: Int) {
        when (i) {
            R.id.btn_submit_invoice -> {
               submit()
            }
        }

    }

    private fun submit(){
        val list: MutableList<AnJieHeTongInfo> = ArrayList()
        val anJieHeTongInfo = AnJieHeTongInfo()
        anJieHeTongInfo.contractNo = agreementNumber.text.toString()
        anJieHeTongInfo.borrower = borrowerName.text.toString()
        anJieHeTongInfo.lendingBank = bank.text.toString()
        anJieHeTongInfo.houseLocation = address.text.toString()
        anJieHeTongInfo.borrowingBalance = money.text.toString()
        anJieHeTongInfo.interestAmount = interestMoney.text.toString()
        // A date view still showing the literal 请选择 counts as unset and is sent as an empty string
        // rather than that text.
        anJieHeTongInfo.loanTime = if ("请选择" == startDate.text.toString()) { "" } else { startDate.text.toString()}
        anJieHeTongInfo.loanTimeLimit = if ("请选择" == endDate.text.toString()) { "" } else { endDate.text.toString()}
        // Only a record loaded in refresh leaves a tag; a fresh form leaves id unset.
        if(startDate.tag != null) {
            anJieHeTongInfo.id = startDate.tag.toString()
        }
        // At least one attachment is required; otherwise a toast is shown and nothing is sent.
        if(uploadPhotoLL.fileList.size == 0){
            AppHelper.showToast("请上传图片附件！")
            return
        }
        val newFileList: MutableList<File> = ArrayList()
        var fileIndex = ""
        // Files missing on disk are dropped, and fileIndex records each kept file's position in
        // newFileList, not in fileList: A exists, B missing, C exists gives "0,1,".
        for (i in 0 until uploadPhotoLL.fileList.size) {
            val file = uploadPhotoLL.fileList[i]
            if (file.exists()) {
                fileIndex += newFileList.size.toString() + ","
                newFileList.add(uploadPhotoLL.fileList[i])
            }
        }
        if (fileIndex.isNotEmpty()) {
            // Strips the trailing comma ("0,1," becomes "0,1"); when no file exists, fileIndex
            // stays unset and newFileList is empty.
            fileIndex = fileIndex.substring(0, fileIndex.length - 1)
            anJieHeTongInfo.fileIndex = fileIndex
        }
        // Ids the upload view collected for removed attachments go along with the record.
        anJieHeTongInfo.deleteFileIds = uploadPhotoLL.deleteFileIds
        list.add(anJieHeTongInfo)
        // Both dates are passed separately as well as inside the record.
        baseInfoActivity.uploadInvoice(list, newFileList,anJieHeTongInfo.loanTime,anJieHeTongInfo.loanTimeLimit)
    }

    override fun onDestroyView() {


        super.onDestroyView()
    }
}
