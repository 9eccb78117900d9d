/*
 * Collects a name, ID number, one date, a unit and photo attachments, fills them from saved data,
 * and on the submit click sends a single DuShengZiNvInfo with the existing attachment files to the
 * hosting TypeBaseInfoActivity. initData binds the lateinit views, initView hooks a date picker to
 * the date field, and refresh casts the host activity and restores saved values through a
 * PersonListCallback. Between refresh and submit, the saved record's id rides on nameInput's tag.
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
import com.vellario.gttax.bean.baseinfo.DuShengZiNvInfo
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File

class OnlyChildStep3Fragment : BaseFragment() {
    /**
     * Set in refresh and needed by submit; using it before refresh throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseInfoActivity:TypeBaseInfoActivity

    private lateinit var dateText:TextView;
    private lateinit var nameInput: EditText;
    private lateinit var idNumberInput: EditText;
    private lateinit var unitInput:EditText;
    override fun getLayoutId(): Int {
        return R.layout.fragment_zylr1_step_3;
    }
    override fun initData() {
        dateText = findView<TextView>(R.id.tv_zylr1_step3_date)
        nameInput = findView<EditText>(R.id.et_zylr1_step3_name);
        idNumberInput = findView<EditText>(R.id.et_zylr1_step3_sfz_number);
        unitInput = findView<EditText>(R.id.et_zylr1_step3_zmdw);

    }

    override fun initView() {
        // The picker is opened from the parent, which has to be a FrameLayout for this cast to
        // succeed; submit reads the date back from dateText.
        val layout = dateText.parent as FrameLayout;
        layout.setOnClickListener { DialogUtils.showDatePicker(dateText,1,null) };
    }

    override fun refresh() {
        baseInfoActivity = mActivity as TypeBaseInfoActivity;

        val uploadPhotoLL = requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL);
        uploadPhotoLL.setBaseActivity(mActivity as BaseActivity);

        // Picking a person changes only name and ID; loading saved data also restores date, unit
        // and the id tag.
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            override fun onPersonSelected(personView: PersonView?) {
                if (personView != null) {
                    nameInput.setText(StringUtils.nullToEmpty(personView.name));
                    idNumberInput.setText(StringUtils.nullToEmpty(personView.idNumber));
                }
            }

            override fun <T> onDataLoaded(list: List<T>?) {
                // Just the first saved record is shown; with an empty list the inputs keep their
                // current text.
                val infoList = list as MutableList<DuShengZiNvInfo>;
                if (infoList.size > 0) {
                    nameInput.setText(StringUtils.nullToEmpty(infoList.get(0).name));
                    idNumberInput.setText(StringUtils.nullToEmpty(infoList.get(0).idNumber));
                    dateText.setText(StringUtils.pickerText(infoList.get(0).proofTime));
                    unitInput.setText(StringUtils.nullToEmpty(infoList.get(0).proofUnit));
                    nameInput.setTag(infoList.get(0).id);
                }
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView();

    }

    override fun onItemClick(view: View, pos: Int) {
        // pos holds a view id here; only the submit button's id does anything.
        when (pos) {
            R.id.btn_submit_invoice ->
                submit();
            else -> {

            }
        }
    }
    private fun submit() {
        val baseInfos = ArrayList<DuShengZiNvInfo>();

        var info = DuShengZiNvInfo();
        info.name = nameInput.text.toString();
        info.idNumber = idNumberInput.text.toString();
        // The placeholder text counts as no date and becomes an empty proofTime.
        val proofTime = if ("请选择" == dateText.text.toString()) {
            ""
        } else {
            dateText.text.toString()
        }
        info.proofTime = proofTime
        info.proofUnit = unitInput.text.toString();
        // 已保存记录的 id 存放在姓名输入框的 tag 中

        val rid = nameInput.getTag();
        // If no saved record was loaded there is no tag and info.id keeps its default.
        if (rid != null) {
            info.id=rid.toString();
        }
        val uploadPhotoLL = requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL);
        var fileList = ArrayList<File>();
        // An empty attachment list shows a toast and returns before anything is built into
        // baseInfos.
        if(uploadPhotoLL.fileList.size==0){
            AppHelper.showToast("请上传图片附件！");
            return;
        }else{
            var fIndex = "";
            // fIndex numbers only the files that exist, in the order they enter fileList: [x
            // missing, y exists] gives "0," and fileList [y].
            for(i in 0 until uploadPhotoLL.fileList.size){
                if(uploadPhotoLL.fileList.get(i).exists()){
                    fIndex += fileList.size.toString() + ",";
                    fileList.add(uploadPhotoLL.fileList.get(i));
                }
            }
            // The trailing comma is cut off; when no file exists fileIndex is never set, yet
            // uploadInvoice is still called with an empty fileList.
            if(fIndex.length>0){
                fIndex = fIndex.substring(0,fIndex.length-1);
                info.fileIndex = fIndex;
            }
            // Ids removed in the photo widget go along with the record.
            info.deleteFileIds = uploadPhotoLL.deleteFileIds;
        }
        baseInfos.add(info);
        // baseInfos always holds exactly this one record.
        baseInfoActivity.uploadInvoice(baseInfos,fileList);
    }

}
