/*
 * Edits two lists of person rows and uploads them. Type "0" rows sit in the step-11 container with
 * birthday and relation pickers; all other rows sit in the step-22 container. refresh builds the
 * delete dialog, binds the pickers of the last step-11 row, creates the uploader and fills rows
 * from the loaded records. The add buttons append rows, and the delete buttons go through the
 * dialog, which removes the row and records its id. Submit reads every row back into beans and
 * uploads them together with the removed ids. A row's record id travels as the tag of its delete
 * text view.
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
import com.vellario.gttax.bean.specialtype.ZxSylrBean
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils
import com.vellario.gttax.widget.CommonDialog

class SpecialTypeFragment : BaseFragment() {
    /**
     * Created in refresh, so before the first refresh a delete click shows no dialog.
     */
    var dialog: CommonDialog? = null
    /**
     * The delete text view last clicked; onItemClick sets it before showing the dialog, and the
     * confirm callback uses it to find the row to remove.
     */
    var clickedView: View? = null
    /**
     * Comma-separated ids of removed rows that carried a tag; deleting rows tagged "7" then "9"
     * gives "7,9". Rows the user added have no tag and add nothing here.
     */
    private var deletedIds = ""
    /**
     * A loaded relationType is a 1-based index into this array, so "2" selects the label at index
     * 1, and submit turns a picked label back into that number.
     */
    private val relationTypes = arrayOf("父亲", "母亲", "其他")
    /**
     * Assigned in refresh, so submitting before any refresh throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dealWithSpecialType: SpecialProofUploader

    private val dialogListener: CommonDialog.Listener = object : CommonDialog.Listener {
        override fun onConfirm() {
            removeItem(clickedView)
            dialog?.dismiss()
        }

        override fun onCancel() {
            dialog?.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.yh_fragment_zylr_step_1
    }

    override fun initView() {
        // Only the delete buttons of the rows already in the layout are bound here; addStep11Item
        // and addStep22Item bind the rows they append.
        requireView().findViewById<TextView>(R.id.tv_zylr_step_11_delete_item)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_zylr_step_22_delete_item)
            .setOnClickListener(this)
    }

    private fun removeItem(v: View?) {
        // The tag is a loaded record's id, so only rows filled from records add to deletedIds.
        val tag = v?.tag
        tag?.let {
            if (deletedIds == "") {
                deletedIds = tag.toString()
            } else {
                deletedIds += "," + tag.toString()
            }
        }
        // The delete button must be a direct child of the row, and the row a direct child of its
        // container, because removal walks exactly two parents up.
        val item = v?.parent as View
        val container = item.parent as ViewGroup
        container.removeView(item)
    }

    override fun initData() {
    }

    override fun refresh() {
        // A new dialog replaces the previous one on each refresh, and the listener is attached to
        // it again.
        this.dialog = CommonDialog(mActivity, arrayOf("是否确定删除?" , "确定" , "取消"))
        this.dialog?.setListener(dialogListener)
        // Binds the pickers of the last step-11 row that exists before any records arrive.
        setupLastItemListeners()

        dealWithSpecialType = SpecialProofUploader(this)
        dealWithSpecialType.loadData(object : PersonListCallback {
            override fun onPersonSelected(personView: PersonView?) {
            }

            // Rows with type "0" fill the step-11 container and all other types fill step 22. Rows
            // already in a container (the layout's own, or ones the user added before the records
            // arrived) are filled first; a row is added only when the container has none left.
            override fun <T> onDataLoaded(list: List<T>?) {
                // Assumes the uploader delivers ZxSylrBean items; they are split by type into zn
                // for step 11 and jh for step 22.
                val dataList = list as MutableList<ZxSylrBean>
                val zn = ArrayList<ZxSylrBean>()
                val jh = ArrayList<ZxSylrBean>()
                for (i in dataList.indices) {
                    if (dataList[i].type == "0") {
                        zn.add(dataList[i])
                    } else {
                        jh.add(dataList[i])
                    }
                }
                for (i in zn.indices) {
                    // With 3 type-0 records and 1 existing row, index 0 reuses that row and
                    // indexes 1 and 2 append rows. Each appended row then gets its pickers bound,
                    // since the binding only reaches the last row.
                    if (i >= requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).childCount) {
                        addStep11Item()
                        setupLastItemListeners()
                    }
                    val view = requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).getChildAt(i)
                    val nameET = view.findViewById<EditText>(R.id.et_zylr_step_11_name)
                    val sfzTypeET = view.findViewById<EditText>(R.id.et_zylr_step_11_sfz_type)
                    val sfzNumberET = view.findViewById<EditText>(R.id.et_zylr_step_11_sfz_number)
                    val birthdayTV = view.findViewById<TextView>(R.id.birthdayTV)
                    val gxTV = view.findViewById<TextView>(R.id.gxTV)
                    val tvDelete = view.findViewById<TextView>(R.id.tv_zylr_step_11_delete_item)
                    // The record id is kept on the delete button so removeItem and collectInputs
                    // can read it back from the row.
                    tvDelete.tag = zn[i].id

                    nameET.setText(StringUtils.nullToEmpty(zn[i].name))
                    sfzTypeET.setText(StringUtils.nullToEmpty(zn[i].idType))
                    sfzNumberET.setText(StringUtils.nullToEmpty(zn[i].idNumber))
                    birthdayTV.text = StringUtils.pickerText(zn[i].birthday)
                    if (!TextUtils.isEmpty(zn[i].relationType)) {
                        // relationType must be a number from 1 to the array length; "1" shows the
                        // first label.
                        gxTV.text = relationTypes[zn[i].relationType.toInt() - 1]
                    }
                }
                for (i in jh.indices) {
                    if (i >= requireView().findViewById<LinearLayout>(R.id.llt_item_22_container).childCount) {
                        // Step-22 rows have no pickers, so only the row is appended.
                        addStep22Item()
                    }
                    val view = requireView().findViewById<LinearLayout>(R.id.llt_item_22_container).getChildAt(i)
                    val nameET = view.findViewById<EditText>(R.id.et_zylr_step_22_name)
                    val sfzTypeET = view.findViewById<EditText>(R.id.et_zylr_step_22_sfz_type)
                    val sfzNumberET = view.findViewById<EditText>(R.id.et_zylr_step_22_sfz_number)
                    val tvDelete = view.findViewById<TextView>(R.id.tv_zylr_step_22_delete_item)
                    tvDelete.tag = jh[i].id

                    nameET.setText(StringUtils.nullToEmpty(jh[i].name))
                    sfzTypeET.setText(StringUtils.nullToEmpty(jh[i].idType))
                    sfzNumberET.setText(StringUtils.nullToEmpty(jh[i].idNumber))
                }
            }
        })
    }

    private fun addStep11Item() {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.yh_view_zylr_step_11_item, requireView().findViewById<LinearLayout>(R.id.llt_item_11_container), false)
        requireView().findViewById<LinearLayout>(R.id.llt_item_11_container)
            .addView(view)
        view.findViewById<TextView>(R.id.tv_zylr_step_11_delete_item).setOnClickListener(this)
    }

    private fun addStep22Item() {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.yh_view_zylr_step_22_item, requireView().findViewById<LinearLayout>(R.id.llt_item_22_container), false)
        requireView().findViewById<LinearLayout>(R.id.llt_item_22_container)
            .addView(view)
        view.findViewById<TextView>(R.id.tv_zylr_step_22_delete_item).setOnClickListener(this)
    }

    override fun onItemClick(v: View, pos: Int) {
        // pos is matched against view resource ids, not list positions.
        when (pos) {
            R.id.btn_11_add_zn_item -> {
                addStep11Item()
                // The new row is now the last one, so this binds its pickers.
                setupLastItemListeners()
            }

            R.id.btn_22_add_zn_item -> {
                addStep22Item()
            }

            R.id.btn_submit_invoice -> {
                collectInputs()
            }

            R.id.tv_zylr_step_11_delete_item -> {
                // The confirm callback needs this view, because the dialog itself does not carry
                // which row was clicked.
                clickedView = v
                dialog?.show()
            }

            R.id.tv_zylr_step_22_delete_item -> {
                clickedView = v
                dialog?.show()
            }
        }
    }

    /**
     * Binds the relation and birthday pickers of the current last step-11 row through the
     * FrameLayouts that wrap their text views. Earlier rows are not touched; with no row left there
     * is nothing to bind.
     */
    private fun setupLastItemListeners() {
        val nodeCount: Int = requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).childCount
        // On an empty container getChildAt(-1) returns null, which ends the method here.
        val lastItem: View = requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).getChildAt(nodeCount - 1) ?: return
        val gxTV: TextView = lastItem.findViewById(R.id.gxTV)
        // Each picker text view must be wrapped directly in a FrameLayout, or these casts throw.
        val gxLayout: FrameLayout = gxTV.parent as FrameLayout
        val birthdayTV: TextView = lastItem.findViewById(R.id.birthdayTV)
        val birthdayLayout: FrameLayout = birthdayTV.parent as FrameLayout
        gxLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtils.showSingleChoiceDialog(
                    relationTypes, "请选择与本人关系", gxTV, null)
            }
        })
        birthdayLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //显示日期选择对话框
                DialogUtils.showDatePicker(birthdayTV, 1, null)
            }
        })
    }

    private fun collectInputs() {
        val zylrList = ArrayList<ZxSylrBean>()

        // Builds a type "0" bean from every step-11 row, in container order.
        run { // step11
            val count = requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).childCount
            for (i in 0 until count) {
                val view = requireView().findViewById<LinearLayout>(R.id.llt_item_11_container).getChildAt(i)
                val currMemberInfoModel = ZxSylrBean()
                val nameET = view.findViewById<EditText>(R.id.et_zylr_step_11_name)
                val sfzTypeET = view.findViewById<EditText>(R.id.et_zylr_step_11_sfz_type)
                val sfzNumberET = view.findViewById<EditText>(R.id.et_zylr_step_11_sfz_number)
                val birthdayTV = view.findViewById<TextView>(R.id.birthdayTV)
                val gxTV = view.findViewById<TextView>(R.id.gxTV)

                currMemberInfoModel.type = "0"
                currMemberInfoModel.name = nameET.getText().toString()
                currMemberInfoModel.idType = sfzTypeET.getText().toString()
                currMemberInfoModel.idNumber = sfzNumberET.getText().toString()
                val birthday = birthdayTV.text.toString()
                // Text still equal to the prompt literal means nothing was picked, so an empty
                // birthday is sent.
                currMemberInfoModel.birthday = if ("请选择" == birthday) "" else birthday
                val gx = gxTV.text.toString()
                // Reverses the load mapping: the label at index 1 becomes "2". Text found neither
                // as a label nor as the prompt gives indexOf -1 and so "0".
                currMemberInfoModel.relationType = if ("请选择" == gx) "" else (relationTypes.indexOf(gx) + 1).toString()
                val tvDelete = view.findViewById<TextView>(R.id.tv_zylr_step_11_delete_item)
                // Only rows filled from loaded records have a tag; appended rows leave the bean's
                // id as constructed.
                tvDelete.tag?.let {
                    currMemberInfoModel.id = it.toString()
                }

                zylrList.add(currMemberInfoModel)
            }
        }

        run { // step22
            val count = requireView().findViewById<LinearLayout>(R.id.llt_item_22_container).childCount
            for (i in 0 until count) {
                val view = requireView().findViewById<LinearLayout>(R.id.llt_item_22_container).getChildAt(i)
                val currMemberInfoModel = ZxSylrBean()
                val nameET = view.findViewById<EditText>(R.id.et_zylr_step_22_name)
                val sfzTypeET = view.findViewById<EditText>(R.id.et_zylr_step_22_sfz_type)
                val sfzNumberET = view.findViewById<EditText>(R.id.et_zylr_step_22_sfz_number)

                // Every step-22 row is sent as type "1", while loading put any non-"0" type here,
                // so another type value returns as "1".
                currMemberInfoModel.type = "1"
                currMemberInfoModel.name = nameET.getText().toString()
                currMemberInfoModel.idType = sfzTypeET.getText().toString()
                currMemberInfoModel.idNumber = sfzNumberET.getText().toString()
                val tvDelete = view.findViewById<TextView>(R.id.tv_zylr_step_22_delete_item)
                tvDelete.tag?.let {
                    currMemberInfoModel.id = it.toString()
                }

                zylrList.add(currMemberInfoModel)
            }
        }
        // The beans of the remaining rows go together with the ids of the removed records;
        // deletedIds is not cleared afterwards.
        dealWithSpecialType.upload(zylrList, deletedIds)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
