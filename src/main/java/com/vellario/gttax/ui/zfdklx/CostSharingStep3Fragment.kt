/*
 * Collects a name, ID number, a start and an end date and photo attachments, fills them from saved
 * data, and on the submit click hands one FenTanXieYiInfo plus the existing attachment files to
 * the hosting TypeBaseInfoActivity. initData binds the lateinit views that initView and refresh
 * then use. refresh also sets baseInfoActivity, which submit needs. The saved record's id travels
 * from refresh to submit as the tag of nameInput.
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
import com.vellario.gttax.bean.baseinfo.FenTanXieYiInfo
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.UploadPhotoLinearLayout
import java.io.File

class CostSharingStep3Fragment : BaseFragment() {
    /**
     * Assigned in refresh; submit calls uploadInvoice on it, so reading it before refresh has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var baseInfoActivity:TypeBaseInfoActivity
    private lateinit var dateStartView:TextView;
    private lateinit var dateEndView:TextView;
    private lateinit var nameInput: EditText;
    private lateinit var idNumberInput: EditText;

    override fun getLayoutId(): Int {
        return R.layout.fragment_zylr2_step_3
    }

    override fun initData() {
        dateStartView = findView<TextView>(R.id.tv_zylr2_step3_date_start)
        dateEndView = findView<TextView>(R.id.tv_znjy_step2_date_end);
        nameInput = findView<EditText>(R.id.et_zylr2_step3_name);
        idNumberInput = findView<EditText>(R.id.et_zylr2_step3_sfz_number);

    }

    override fun initView() {
        // The tap target is the parent container, so each parent must be a FrameLayout or the cast
        // throws; submit later reads the chosen date back from the TextView's text.
        val startDateContainer = dateStartView.parent as FrameLayout;
        val endDateContainer = dateEndView.parent as FrameLayout;
        startDateContainer.setOnClickListener { DialogUtils.showDatePicker(dateStartView,1,null) };
        endDateContainer.setOnClickListener { DialogUtils.showDatePicker(dateEndView,1,null) };
    }

    override fun refresh() {
        baseInfoActivity = mActivity as TypeBaseInfoActivity

        // The same UploadPhotoLinearLayout is looked up again in submit to read its fileList and
        // deleteFileIds.
        val uploadPhotoLL = requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL);
        uploadPhotoLL.setBaseActivity(mActivity as BaseActivity);

        // onPersonSelected fills only name and ID and leaves the dates and tag alone; onDataLoaded
        // restores every field, including the id tag.
        baseInfoActivity.loadSavedData(this, object : PersonListCallback {
            override fun onPersonSelected(personView: PersonView?) {
                if (personView != null) {
                    nameInput.setText(StringUtils.nullToEmpty(personView.name));
                    idNumberInput.setText(StringUtils.nullToEmpty(personView.idNumber));
                }
            }

            override fun <T> onDataLoaded(list: List<T>?) {
                // Only the first element is used; an empty list leaves all fields as they were.
                val infoList = list as MutableList<FenTanXieYiInfo>;
                if (infoList.size > 0) {
                    nameInput.setText(StringUtils.nullToEmpty(infoList.get(0).name));
                    idNumberInput.setText(StringUtils.nullToEmpty(infoList.get(0).idNumber));
                    dateStartView.setText(StringUtils.pickerText(infoList.get(0).shareTimeStart));
                    dateEndView.setText(StringUtils.pickerText(infoList.get(0).shareTimeEnd));
                    nameInput.setTag(infoList.get(0).id);
                }
            }
        })
    }

    /**
     * pos is compared with a view id, so only the submit button's id triggers submit and every
     * other click is ignored.
     */
    override fun onItemClick(view: View, pos: Int) {
        when (pos) {
            R.id.btn_submit_invoice ->
                submit();
            else -> {

            }
        }
    }
    private fun submit() {
        val baseInfos = ArrayList<FenTanXieYiInfo>();

        var info = FenTanXieYiInfo();
        info.name = nameInput.text.toString();
        info.idNumber = idNumberInput.text.toString();
        // A date still showing the placeholder text is sent as an empty string instead of that
        // text.
        val startTime = if ("请选择" == dateStartView.text.toString()) {
            ""
        } else {
            dateStartView.text.toString()
        }
        info.shareTimeStart = startTime;
        val endTime = if ("请选择" == dateEndView.text.toString()) {
            ""
        } else {
            dateEndView.text.toString()
        }
        info.shareTimeEnd = endTime;

        // 已保存记录的 id 存放在姓名输入框的 tag 中

        val rid = nameInput.getTag();
        // Without a tag, info.id is left at whatever FenTanXieYiInfo sets by default.
        if (rid != null) {
            info.id=rid.toString();
        }
        val uploadPhotoLL = requireView().findViewById<UploadPhotoLinearLayout>(R.id.uploadPhotoLL);
        var fileList = ArrayList<File>();
        // With no attachments the method stops after the toast and nothing is uploaded.
        if(uploadPhotoLL.fileList.size==0){
            AppHelper.showToast("请上传图片附件！");
            return;
        }else{
            var fIndex = "";
            // Indices count positions in fileList, not uploadPhotoLL.fileList: with files [a
            // exists, b missing, c exists], fIndex becomes "0,1," and fileList [a, c].
            for(i in 0 until uploadPhotoLL.fileList.size){
                if(uploadPhotoLL.fileList.get(i).exists()){
                    fIndex += fileList.size.toString() + ",";
                    fileList.add(uploadPhotoLL.fileList.get(i));
                }
            }
            // Drops the trailing comma ("0,1," becomes "0,1"); if no file exists, fileIndex stays
            // unset while the upload still goes ahead with an empty fileList.
            if(fIndex.length>0){
                fIndex = fIndex.substring(0,fIndex.length-1);
                info.fileIndex = fIndex;
            }
            info.deleteFileIds = uploadPhotoLL.deleteFileIds;
        }
        baseInfos.add(info);
        // Always sends a list holding exactly one record.
        baseInfoActivity.uploadInvoice(baseInfos,fileList);
    }

}
