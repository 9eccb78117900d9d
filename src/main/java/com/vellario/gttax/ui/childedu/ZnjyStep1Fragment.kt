/*
 * Shows an editable list of child-education rows inside the item container and saves them through
 * SpecialProofUploader. refresh creates the delete confirmation dialog, wires the pickers of the
 * last row, then loads records and fills one row per record, adding rows when there are not
 * enough. Tapping a row's delete label keeps that label and shows the dialog. Confirming removes
 * the row and adds its record id to deletedIds. Submit reads every row back into ZxZnjyBean
 * objects, turning display labels back into codes, and uploads them with the deleted ids. refresh
 * must run before delete or submit, because it creates both the dialog and the uploader.
 */
package com.vellario.gttax.ui.childedu

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.bean.specialtype.ZxZnjyBean
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog

/**
 * 子女教育，个人信息
 **/
class ZnjyStep1Fragment : BaseFragment() {
    /**
     * Set only in refresh and used by collectItems for upload, so submitting before refresh throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dealWithSpecialType: SpecialProofUploader
    /**
     * Holds the delete label from the click in onItemClick until the dialog confirms, so
     * removeItem knows which row to drop.
     */
    var deleteView: View? = null
    var deleteDialog: CommonDialog? = null
    /**
     * Comma-joined ids of removed rows that came from loaded records, for example "7,9" after
     * deleting rows tagged 7 then 9, sent to upload together with the remaining rows.
     */
    private var deletedIds=""
    /**
     * A label's position plus one is the stored code: "1" shows 男 and "2" shows 女, and
     * collectItems turns the label back with indexOf + 1.
     */
    private val sexArr = arrayOf("男", "女")
    /**
     * refresh and collectItems compare against these exact strings as literals, so changing a
     * label here means changing those literals too.
     */
    private val percentArr = arrayOf("100%(全额扣除)", "50%(平均扣除)")
    /**
     * Codes "1" to "4" map to these labels by position; for example code "3" becomes 高中阶段教育.
     */
    private val sjyjdArr = arrayOf("学前教育阶段", "义务教育", "高中阶段教育","高等教育")
    /**
     * Shared by the single dialog: confirm removes the row held in deleteView and closes the
     * dialog, cancel only closes it.
     */
    private val dialogListener: CommonDialog.Listener = object : CommonDialog.Listener {
        override fun onConfirm() {
            removeItem(deleteView)
            deleteDialog?.dismiss()
        }

        override fun onCancel() {
            deleteDialog?.dismiss()
        }
    }
    override fun getLayoutId()=R.layout.fragment_znjy

    override fun initData() {

    }

    override fun initView() {
        // Finds the first delete label in the fragment's view, the row the layout already holds;
        // rows added later get their listener in appendItemView.
        requireView().findViewById<TextView>(R.id.tv_znjy_step1_delete_item).setOnClickListener(this)
    }

    /**
     * The dialog is created first so any delete click can show it, and the layout's own row gets
     * its pickers before loading; each row added for a record binds its own pickers.
     */
    override fun refresh() {
        //创建确认框对象
        deleteDialog = CommonDialog(activity, arrayOf("是否确定删除?", "确定", "取消"))
        deleteDialog?.setListener(dialogListener)//设置确认框监听器
        bindLastItemPickers()
        dealWithSpecialType = SpecialProofUploader(this)
        dealWithSpecialType.loadData(object : PersonListCallback {
            override fun <T> onDataLoaded(list: List<T>?) {
                // The unchecked cast assumes the uploader returns ZxZnjyBean records; the element
                // type is only checked when each item is read below.
                val dataList = list as MutableList<ZxZnjyBean>
                for (i in 0 until dataList.size) {
                    // Records fill the rows already there (the layout's own, or ones the user added
                    // before they arrived). A record with no row left appends one and binds its
                    // pickers, so child i matches record i.
                    if (i >= requireView().findViewById<LinearLayout>(R.id.llt_item_container).childCount) {
                        appendItemView()
                        bindLastItemPickers()
                    }
                    val itemView =
                            requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(i)
                    val nameET = itemView.findViewById<EditText>(R.id.nameET)
                    val xingbieTV = itemView.findViewById<TextView>(R.id.xingbieTV)
                    val idCardTypeET = itemView.findViewById<EditText>(R.id.idCardTypeET)
                    val et_znjy_step1_sfz_number = itemView.findViewById<EditText>(R.id.et_znjy_step1_sfz_number)
                    val chushengTV = itemView.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
                    val sjyjdTV = itemView.findViewById<TextView>(R.id.sjyjdTV)
                    val sjyjdStartTV = itemView.findViewById<TextView>(R.id.sjyjdStartTV)
                    val sjyjdEndTV = itemView.findViewById<TextView>(R.id.sjyjdEndTV)
                    val znjyzzsjTV = itemView.findViewById<TextView>(R.id.znjyzzsjTV)
                    val countryET = itemView.findViewById<EditText>(R.id.countryET)
                    val schoolET = itemView.findViewById<EditText>(R.id.schoolET)
                    val percentTV = itemView.findViewById<TextView>(R.id.percentTV)
                    val deleteTV = itemView.findViewById<TextView>(R.id.tv_znjy_step1_delete_item)

                    //用于删除数据使用
                    deleteTV.tag = dataList[i].getId()

                    nameET.setText(StringUtils.nullToEmpty(dataList[i].getName()))
                    if (!TextUtils.isEmpty(dataList[i].getSex())) {
                        // The code is turned into an index: sex "2" gives index 1, which is 女; a
                        // non-numeric value or one outside 1..2 throws.
                        xingbieTV.text = sexArr[dataList[i].getSex().toInt() - 1]
                    }
                    idCardTypeET.setText(StringUtils.nullToEmpty(dataList[i].getIdType()))
                    et_znjy_step1_sfz_number.setText(StringUtils.nullToEmpty(dataList[i].getIdNumber()))
                    chushengTV.setText(StringUtils.pickerText(dataList[i].getBirthday()))
                    if (!TextUtils.isEmpty(dataList[i].getEducationStage())) {
                        // Same mapping as sex, code minus one indexes sjyjdArr; a value outside
                        // 1..4 throws.
                        sjyjdTV.text = sjyjdArr[dataList[i].getEducationStage().toInt() - 1]
                    }
                    sjyjdStartTV.setText(StringUtils.pickerText(dataList[i].getEducationStageStart()))
                    sjyjdEndTV.setText(StringUtils.pickerText(dataList[i].getEducationStageEnd()))
                    znjyzzsjTV.setText(StringUtils.pickerText(dataList[i].getEducationEndDate()))
                    countryET.setText(StringUtils.nullToEmpty(dataList[i].getEducationLocation()))
                    schoolET.setText(StringUtils.nullToEmpty(dataList[i].getEducationSchool()))
                    // Only "1" and "0.5" set a label; any other value leaves the row's current
                    // text unchanged.
                    if ("1" == dataList[i].getDeductPercent()) {
                        percentTV.text = "100%(全额扣除)"
                    } else if ("0.5" == dataList[i].getDeductPercent()) {
                        percentTV.text = "50%(平均扣除)"
                    }

                }
            }

            override fun onPersonSelected(person: PersonView?) {

            }
        })

    }

    /**
     * Receives clicks from every view registered with this fragment as listener, dispatched by
     * view id.
     */
    override fun onItemClick(view: View, id: Int) {
        when (id) {
            R.id.btn_add_zn_item ->//单击添加条目按钮事件
            {
                appendItemView()
                bindLastItemPickers()
            }
            R.id.tv_znjy_step1_delete_item -> {
                // Only the clicked label is remembered here; the row is removed later, in the
                // dialog's onConfirm.
                deleteView = view
                deleteDialog?.show()
            }
            R.id.btn_submit_invoice ->//单击提交按钮事件
            {
                //收集数据，填充到model中
                collectItems()
            }

        }
    }

    /**
     *追加一个子女教育填写条目
     */
    private fun appendItemView() {
        // Inflated with attachToRoot false and then added, so the new row becomes the container's
        // last child, which bindLastItemPickers depends on.
        val newChildView = LayoutInflater.from(activity).inflate(
            R.layout.view_znjy_item,
            requireView().findViewById<LinearLayout>(R.id.llt_item_container), false
        )
        requireView().findViewById<LinearLayout>(R.id.llt_item_container).addView(newChildView)
        // Registering the fragment sends this row's delete click to onItemClick with the delete
        // id.
        newChildView.findViewById<TextView>(R.id.tv_znjy_step1_delete_item).setOnClickListener(this)
    }

    /**
     * Removes the clicked label's parent from its own parent, so the label's direct parent is the
     * row being dropped.
     */
    private fun removeItem(view: View?) {
        //记录被删除条目的id
        if (view?.tag != null){
            // Only tagged rows, meaning loaded records, are recorded; the first id is stored alone
            // and later ids are added after a comma, for example "" then "7" then "7,9".
            if ("" == deletedIds) deletedIds = view.tag.toString() else deletedIds = "$deletedIds,${view.tag}"
        }
        (((view?.parent) as View).parent as ViewGroup).removeView(view?.parent as View?)
    }
    /**
     *绑定选择器
     */
    private fun bindLastItemPickers() {
        // Always binds the last child, so it must follow appendItemView to reach the new row; with
        // an empty container getChildAt(-1) returns null and this fails.
        val childCount = requireView().findViewById<LinearLayout>(R.id.llt_item_container).childCount
        val itemView = requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(childCount-1)
        val xingbieTV = itemView.findViewById<TextView>(R.id.xingbieTV)
        // The click goes to the FrameLayout around each TextView, so tapping the whole field area
        // opens its picker; collectItems later reads the TextViews' text.
        val xingbieTVView = xingbieTV.parent as FrameLayout
        val chushengTV = itemView.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
        val chushengTVView = chushengTV.parent as FrameLayout
        val sjyjdTV = itemView.findViewById<TextView>(R.id.sjyjdTV)
        val sjyjdTVView = sjyjdTV.parent as FrameLayout
        val sjyjdStartTV = itemView.findViewById<TextView>(R.id.sjyjdStartTV)
        val sjyjdStartTVView = sjyjdStartTV.parent as FrameLayout
        val sjyjdEndTV = itemView.findViewById<TextView>(R.id.sjyjdEndTV)
        val sjyjdEndTVView = sjyjdEndTV.parent as FrameLayout
        val znjyzzsjTV = itemView.findViewById<TextView>(R.id.znjyzzsjTV)
        val znjyzzsjTVView = znjyzzsjTV.parent as FrameLayout
        val percentTV = itemView.findViewById<TextView>(R.id.percentTV)
        val percentTVView = percentTV.parent as FrameLayout
        xingbieTVView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                DialogUtils.showSingleChoiceDialog(sexArr, "请选择性别", xingbieTV, null)
            }
        })
        chushengTVView.setOnClickListener { DialogUtils.showDatePicker(chushengTV,1,null) }
        sjyjdTVView.setOnClickListener { DialogUtils.showSingleChoiceDialog(sjyjdArr, "请选择当前受教育阶段", sjyjdTV, null) }
        sjyjdStartTVView.setOnClickListener { DialogUtils.showDatePicker(sjyjdStartTV,1,null) }
        sjyjdEndTVView.setOnClickListener { DialogUtils.showDatePicker(sjyjdEndTV,1,null) }
        znjyzzsjTVView.setOnClickListener { DialogUtils.showDatePicker(znjyzzsjTV,1,null) }
        percentTVView.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(percentArr, "请选择本人扣除比例", percentTV, null)
        }
    }

    /**
     *遍历每个填写条目的数据并收集
     */
    private fun collectItems() {
        // Rows are read in container order, so the bean list matches the order shown on screen.
        val list = ArrayList<ZxZnjyBean>()
        val childCount = requireView().findViewById<LinearLayout>(R.id.llt_item_container).childCount
        for (i in 0 until childCount) {
                val itemView =
                        requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(i)
                val zxZnjyBean = ZxZnjyBean()
                val nameET = itemView.findViewById<EditText>(R.id.nameET)
                val xingbieTV = itemView.findViewById<TextView>(R.id.xingbieTV)
                val idCardTypeET = itemView.findViewById<EditText>(R.id.idCardTypeET)
                val et_znjy_step1_sfz_number = itemView.findViewById<EditText>(R.id.et_znjy_step1_sfz_number)
                val chushengTV = itemView.findViewById<TextView>(R.id.tv_znjy_step1_create_date)
                val sjyjdTV = itemView.findViewById<TextView>(R.id.sjyjdTV)
                val sjyjdStartTV = itemView.findViewById<TextView>(R.id.sjyjdStartTV)
                val sjyjdEndTV = itemView.findViewById<TextView>(R.id.sjyjdEndTV)
                val znjyzzsjTV = itemView.findViewById<TextView>(R.id.znjyzzsjTV)
                val countryET = itemView.findViewById<EditText>(R.id.countryET)
                val schoolET = itemView.findViewById<EditText>(R.id.schoolET)
                val percentTV = itemView.findViewById<TextView>(R.id.percentTV)
                zxZnjyBean.setName(nameET.text.toString())
                // "请选择" is the unselected placeholder and becomes ""; for example 女 gives index 1
                // + 1 = "2", and text not found in sexArr gives -1 + 1 = "0".
                zxZnjyBean.setSex(if ("请选择" == xingbieTV.text.toString()) "" else (sexArr.indexOf(xingbieTV.text.toString()) + 1).toString())
                zxZnjyBean.setIdType(idCardTypeET.text.toString())
                zxZnjyBean.setIdNumber(et_znjy_step1_sfz_number.text.toString())
                // Date fields are passed through as the displayed text, with only the placeholder
                // turned into "".
                zxZnjyBean.setBirthday(if ("请选择" == chushengTV.text.toString()) "" else chushengTV.text.toString())
                zxZnjyBean.setEducationStage(if ("请选择" == sjyjdTV.text.toString()) "" else (sjyjdArr.indexOf(sjyjdTV.text.toString()) + 1).toString())
                zxZnjyBean.setEducationStageStart(if ("请选择" == sjyjdStartTV.text.toString()) "" else sjyjdStartTV.text.toString())
                zxZnjyBean.setEducationStageEnd(if ("请选择" == sjyjdEndTV.text.toString()) "" else sjyjdEndTV.text.toString())
                zxZnjyBean.setEducationEndDate(if ("请选择" == znjyzzsjTV.text.toString()) "" else znjyzzsjTV.text.toString())
                zxZnjyBean.setEducationLocation(countryET.text.toString())
                zxZnjyBean.setEducationSchool(schoolET.text.toString())
                // Text that matches none of these three labels leaves the deduct percent unset on
                // the bean.
                when (percentTV.text.toString()) {
                    "请选择" -> zxZnjyBean.setDeductPercent("")
                    "100%(全额扣除)" -> zxZnjyBean.setDeductPercent("1")
                    "50%(平均扣除)" -> zxZnjyBean.setDeductPercent("0.5")
                }
                val deleteTV = itemView.findViewById<TextView>(R.id.tv_znjy_step1_delete_item)
                // Rows the user added have no tag and are sent without an id, while loaded rows
                // keep their id.
                if (deleteTV.tag != null){
                    zxZnjyBean.setId(deleteTV.tag.toString())
                }
                list.add(zxZnjyBean)

        }
        // The current rows and the ids of removed loaded records go out in one call.
        dealWithSpecialType.upload(list,deletedIds)
    }

    /**
     * Only calls the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
