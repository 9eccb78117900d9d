/*
 * Manages a repeatable list of person rows inside llt_item_container. refresh loads saved records
 * through SpecialProofUploader and writes each one into a row, adding rows when it runs out. Users
 * can add rows, delete them after a confirm dialog, and pick a relation from a choice dialog.
 * collectAndSubmit reads every row back into YHDBYLEntity objects and uploads them together with
 * the ids of deleted rows. The tag on each row's delete TextView carries the record id that links
 * loading, deleting and submitting, and refresh must run first because it creates the uploader.
 */
package com.vellario.gttax.page.specialtype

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
import com.vellario.gttax.page.entity.YHDBYLEntity
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog

class DbylStep1Fragment : BaseFragment(){
    /**
     * Created only in refresh; calling collectAndSubmit before refresh throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dealWithSpecialType: SpecialProofUploader
    /**
     * Comma-separated ids of deleted saved rows; an empty string means nothing has been deleted
     * yet.
     */
    private var deletedIds : String = ""
    /**
     * Relations are stored as 1-based positions in this array, so "本人" becomes "1" and "未成年子女"
     * becomes "3".
     */
    private val relationOptions = arrayOf("本人", "配偶", "未成年子女")
    var deleteDialog: CommonDialog? = null
    override fun initView() {
        // This reaches only the row that comes with the layout; rows added later get their
        // listener in addItemView.
        val tvDeleteItem = requireView().findViewById<TextView>(R.id.tv_dbyl_step1_delete_item)
        tvDeleteItem.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_fragment_dbyl_step_1
    }

    override fun initData() {}

    override fun refresh() {
        // The dialog and its listener are rebuilt on every refresh, and the last row's relation
        // click is wired again each time.
        deleteDialog = CommonDialog(mActivity, arrayOf<String>("是否确定删除?", "确定", "取消"))
        deleteDialog?.setListener(itemListener)
        setRelationClickListener()
        dealWithSpecialType = SpecialProofUploader(this)
        dealWithSpecialType.loadData(object :PersonListCallback {
            override fun <T : Any?> onDataLoaded(dataList: List<T>) {
                // Unchecked cast: every loaded entry is assumed to be a YHDBYLEntity.
                val data = dataList as MutableList<YHDBYLEntity>
                // Records fill the rows already there (the layout's own, or ones the user added
                // before they arrived); a row is added only when none is left.
                for (i in data.indices) {
                    // 添加新的项
                    if (i >= requireView().findViewById<LinearLayout>(R.id.llt_item_container).childCount) {
                        addItemView()
                        setRelationClickListener()
                    }
                    // 循环遍历子元素
                    val childView = requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(i)
                    // 找到这个子元素下的那可以输出框
                    val nameET: EditText = childView.findViewById(R.id.et_dbyl_step1_name)
                    val cardTypeET: EditText = childView.findViewById(R.id.et_dbyl_step1_sfz_type)
                    val cardNumET:EditText = childView.findViewById(R.id.et_dbyl_step1_sfz_number)
                    val yyzjeET:EditText = childView.findViewById(R.id.et_dbyl_step1_yyzje)
                    val grjeET:EditText = childView.findViewById(R.id.et_dbyl_step1_grje)
                    val gxTV:TextView = childView.findViewById(R.id.gxTV)
                    val deleteTV:TextView = childView.findViewById(R.id.tv_dbyl_step1_delete_item)
                    // The saved id is kept as the tag so that removeItem and collectAndSubmit can
                    // tell loaded rows from rows the user added.
                    deleteTV.tag = data[i].id
                    nameET.setText(StringUtils.nullToEmpty(data[i].name))
                    cardTypeET.setText(StringUtils.nullToEmpty(data[i].idType))
                    cardNumET.setText(StringUtils.nullToEmpty(data[i].idNumber))
                    yyzjeET.setText(StringUtils.nullToEmpty(data[i].totalMedicalAmount))
                    grjeET.setText(StringUtils.nullToEmpty(data[i].selfMedicalAmount))
                    if(!TextUtils.isEmpty(data[i].relationType)){
                        // "2" gives index 1, which is "配偶"; a value outside 1..3, or one that is
                        // not a number, throws.
                        gxTV.setText(relationOptions[data[i].relationType!!.toInt()-1])
                    }
                }
            }

            override fun onPersonSelected(personView: PersonView) {}
        })



    }

    override fun onItemClick(v: View?, viewId: Int) {
        when (viewId) {
            R.id.btn_add_zn_item -> {
                addItemView();
                setRelationClickListener()
            }
            R.id.btn_submit_invoice -> {collectAndSubmit()}
            R.id.tv_dbyl_step1_delete_item -> {
                // Remembers the clicked delete view so that the dialog's confirm callback knows
                // which row to remove.
                currentView = v
                deleteDialog?.show()
            }
        }

    }

    var currentView: View? = null
    private var itemListener: CommonDialog.Listener = object : CommonDialog.Listener {
        override fun onConfirm() {
            removeItem(currentView)
            if (deleteDialog != null) {
                deleteDialog!!.dismiss()
            }
        }
        override fun onCancel() {
            if (deleteDialog != null) {
                deleteDialog!!.dismiss()
            }
        }
    }

    private fun removeItem(currentView: View?) {
        // Only loaded rows carry a tag, so rows the user added are removed from the view without
        // being recorded.
        val itemId = currentView?.tag
        if(itemId != null) {
            if("" == deletedIds) {
                deletedIds = itemId.toString()
            } else {
                // For example, deleting ids "5" and then "8" leaves "5,8".
                deletedIds = deletedIds+","+itemId.toString()
            }
        }
        // Assumes the delete TextView is a direct child of the row, and the row a direct child of
        // the container; a null parent makes the cast throw.
        val itemView = currentView?.parent as View
        val container = itemView.parent as ViewGroup
        container.removeView(itemView);
    }
    /**
     * 添加子元素
     */
    private fun addItemView() {
        // 找到父布局
        val inflater = LayoutInflater.from(mActivity)
        // Passing the container gives the row its layout params, while false defers attaching
        // until addView below.
        val view = inflater.inflate(R.layout.yh_view_dbyl_step_1_item, requireView().findViewById(R.id.llt_item_container), false)
        val parent = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        parent.addView(view)

        view.findViewById<TextView>(R.id.tv_dbyl_step1_delete_item).setOnClickListener(this)
    }

    /**
     * Wires only the last row, so callers call it right after adding a row; if the container is
     * empty, getChildAt returns null and the findViewById call fails.
     */
    private fun setRelationClickListener() {
        val llt_container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        val childCount = llt_container.getChildCount()
        val childView = requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(childCount-1)

        // 设置与本人的关系的值
        val gxTV:TextView = childView.findViewById(R.id.gxTV)
        val relationFrame = gxTV.getParent() as FrameLayout
        relationFrame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The chosen option is written into gxTV, and collectAndSubmit later maps that
                // text back to a number.
                DialogUtils.showSingleChoiceDialog(
                    relationOptions, "请选择与本人关系",
                    gxTV, null)
            }
        })
    }
    private fun collectAndSubmit() {
        val llt_container = requireView().findViewById<LinearLayout>(R.id.llt_item_container)
        val childCount = llt_container.getChildCount()

        val dataList = mutableListOf<YHDBYLEntity>()

        // 遍历所有个人信息项目
        for (i in 0 until childCount) {
            val childView = requireView().findViewById<LinearLayout>(R.id.llt_item_container).getChildAt(i)

            val nameET: EditText = childView.findViewById(R.id.et_dbyl_step1_name)
            val cardTypeET: EditText = childView.findViewById(R.id.et_dbyl_step1_sfz_type)
            val cardNumET: EditText = childView.findViewById(R.id.et_dbyl_step1_sfz_number)
            val yyzjeET: EditText = childView.findViewById(R.id.et_dbyl_step1_yyzje)
            val grjeET: EditText = childView.findViewById(R.id.et_dbyl_step1_grje)
            val gxTV: TextView = childView.findViewById(R.id.gxTV)

            // Rows added by the user have no tag, so they are sent with a null id.
            val id: String? = childView.findViewById<TextView>(R.id.tv_dbyl_step1_delete_item).tag?.toString()
            // zxId is always sent as an empty string.
            val zxId: String? = ""
            val name: String = nameET.text.toString()
            val idType: String = cardTypeET.text.toString()
            val idNumber: String = cardNumET.text.toString()
            val totalAmount: String = yyzjeET.text.toString()
            val personalAmount: String = grjeET.text.toString()
            // 关系类型的值
            var relationType: String = if ("请选择" == gxTV.text.toString()) "" else  (relationOptions.indexOf(gxTV.text.toString()) + 1).toString()

            val item = YHDBYLEntity(id, zxId, name, idType, idNumber, totalAmount, personalAmount, relationType)

            dataList.add(item)
        }

        // Every current row is sent in screen order, along with all ids deleted since the fragment
        // was created.
        dealWithSpecialType.upload(dataList, deletedIds)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
