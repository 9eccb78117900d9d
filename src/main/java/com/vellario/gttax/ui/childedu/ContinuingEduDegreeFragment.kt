/*
 * Loads and submits one degree-stage continuing-education record. initView makes each row's parent
 * frame open a date picker or single-choice dialog that writes into its text view. refresh creates
 * the SpecialProofUploader and fills the views from the first loaded ZxJxjyBean. The submit click
 * rebuilds a type "1" bean from the views and uploads it. The record id is kept in jxjyJieDuanTV's
 * tag between load and submit, and submitForm relies on the uploader that refresh created.
 */
package com.vellario.gttax.ui.childedu

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.bean.specialtype.ZxJxjyBean
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils

class ContinuingEduDegreeFragment : BaseFragment() {
    /**
     * Entry order matters: stages are stored as position plus one, so reordering entries would
     * change what saved numbers mean.
     */
    private val degreeLevels = arrayOf("专科", "本科", "硕士研究生", "博士研究生", "其他")
    private lateinit var jxjyJieDuanTV: TextView
    private lateinit var jxjyStartTV: TextView
    private lateinit var jxjyEndTV: TextView
    private lateinit var dealWithSpecialType: SpecialProofUploader

    override fun getLayoutId(): Int = R.layout.fragment_jxjy_xl

    override fun initData() {
        jxjyStartTV = findView<TextView>(R.id.jxjyStartTV)
        jxjyEndTV = findView<TextView>(R.id.jxjyEndTV)
        jxjyJieDuanTV = findView<TextView>(R.id.jxjyJieDuanTV)
    }

    override fun initView() {

        // The casts require each text view's parent to be a FrameLayout; listening on the parent
        // makes the whole frame tappable.
        val startParent = jxjyStartTV.parent as FrameLayout
        val endParent = jxjyEndTV.parent as FrameLayout
        val jdParent = jxjyJieDuanTV.parent as FrameLayout
        startParent.setOnClickListener {
            DialogUtils.showDatePicker(
                jxjyStartTV,
                1,
                null
            )
        }
        endParent.setOnClickListener {
            DialogUtils.showDatePicker(
                jxjyEndTV, 1, null
            )
        }

        jdParent.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(
                degreeLevels,
                "请选择学历(学位)继续教育阶段",
                jxjyJieDuanTV,
                null
            )
        }
    }

    override fun refresh() {
        dealWithSpecialType = SpecialProofUploader(this@ContinuingEduDegreeFragment)
        dealWithSpecialType.loadData(object : PersonListCallback {
            override fun <T : Any?> onDataLoaded(list: MutableList<T>?) {
                // Only the first record is read; an empty list leaves the views unchanged.
                val dataList = list as MutableList<ZxJxjyBean>
                if (dataList.size > 0) {
                    if (!TextUtils.isEmpty(dataList[0].xlStage)) {
                        // xlStage is stored as a 1-based index into degreeLevels
                        val stage = dataList[0].xlStage
                        jxjyJieDuanTV.text = degreeLevels[stage.toInt() - 1]
                    }
                    jxjyStartTV.text = StringUtils.pickerText(dataList[0].xlStartDate)
                    jxjyEndTV.text = StringUtils.pickerText(dataList[0].xlEndDate)
                    // Keeping the loaded id on the view lets submitForm attach it to the upload;
                    // with nothing loaded the tag stays null and no id is set.
                    jxjyJieDuanTV.tag = dataList[0].id
                }
            }

            override fun onPersonSelected(person: PersonView?) {}
        })
    }

    override fun onItemClick(view: View?, position: Int) {
        // position is matched against a view id, and any other value does nothing.
        when (position) {
            R.id.btn_submit_invoice -> {
                submitForm()
            }
        }
    }


    private fun submitForm() {
        val list = ArrayList<ZxJxjyBean>()
        val degreeBean = ZxJxjyBean()
        degreeBean.type = "1"
        // Text equal to "请选择" means nothing was chosen and is sent as empty; otherwise a label
        // maps to its index plus one, e.g. "本科" at index 1 becomes "2".
        degreeBean.xlStage = if ("请选择" == jxjyJieDuanTV.text.toString()) {
            ""
        } else {
            (degreeLevels.indexOf(jxjyJieDuanTV.text.toString()) + 1).toString()
        }
        // Unset dates follow the same empty-string rule.
        degreeBean.xlStartDate = if ("请选择" == jxjyStartTV.text.toString()) {
            ""
        } else {
            jxjyStartTV.text.toString()
        }
        degreeBean.xlEndDate = if ("请选择" == jxjyEndTV.text.toString()) {
            ""
        } else {
            jxjyEndTV.text.toString()
        }
        jxjyJieDuanTV.tag?.let { degreeBean.id = it.toString() }
        list.add(degreeBean)
        dealWithSpecialType.upload(list, null)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
