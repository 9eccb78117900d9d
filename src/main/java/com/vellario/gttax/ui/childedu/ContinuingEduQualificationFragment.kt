/*
 * Loads and submits one professional-qualification continuing-education record. initView makes the
 * type and date rows' parent frames open a single-choice dialog or a date picker that writes into
 * the text view, while the three certificate fields are typed into EditTexts. refresh creates the
 * SpecialProofUploader and fills every field from the first loaded ZxJxjyBean. The submit click
 * rebuilds a type "2" bean from the fields and uploads it. The record id is kept in jxjyTypeTV's
 * tag between load and submit, and submitForm relies on the uploader that refresh created.
 */
package com.vellario.gttax.ui.childedu

import android.text.TextUtils
import android.view.View
import android.widget.EditText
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

/**
 *
 * @desc 职业资格类
 */
class ContinuingEduQualificationFragment : BaseFragment() {
    /**
     * Order matters: zgType is stored as position plus one, so "技能人员" is "1" and "专业技术人员" is "2".
     */
    private val workTypes = arrayOf("技能人员", "专业技术人员")
    private lateinit var jxjyTypeTV: TextView
    private lateinit var fzDateTV: TextView
    private lateinit var zsNameET: EditText
    private lateinit var zsNumET: EditText
    private lateinit var fzjgET: EditText
    private lateinit var dealWithSpecialType: SpecialProofUploader
    override fun getLayoutId(): Int = R.layout.fragment_jxjy_zyzg

    override fun initData() {
        jxjyTypeTV = findView<TextView>(R.id.jxjyTypeTV)
        fzDateTV = findView<TextView>(R.id.fzDateTV)
        zsNameET = findView<EditText>(R.id.zsNameET)
        zsNumET = findView<EditText>(R.id.zsNumET)
        fzjgET = findView<EditText>(R.id.fzjgET)
    }

    override fun initView() {
        // Both parents must be FrameLayouts for these casts; the click listeners go on the frames,
        // not on the text views.
        val typeParent = jxjyTypeTV.parent as FrameLayout
        val dateParent = fzDateTV.parent as FrameLayout
        typeParent.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(
                workTypes,
                "请选择职业资格继续教育类型",
                jxjyTypeTV,
                null
            )
        }
        dateParent.setOnClickListener {
            DialogUtils.showDatePicker(
                fzDateTV,
                1,
                null
            )
        }

    }

    override fun refresh() {
        dealWithSpecialType = SpecialProofUploader(this@ContinuingEduQualificationFragment)
        dealWithSpecialType.loadData(object : PersonListCallback {
            override fun <T : Any?> onDataLoaded(list: MutableList<T>?) {
                //职业资格
                val dataList = list as MutableList<ZxJxjyBean>
                // Only the first record is read; an empty list leaves every field unchanged.
                if (dataList.size > 0) {
                    if (!TextUtils.isEmpty(dataList[0].zgType)) {
                        // zgType is stored as a 1-based index into workTypes
                        jxjyTypeTV.text = workTypes[dataList[0].zgType.toInt() - 1]
                    }
                    zsNameET.setText(StringUtils.nullToEmpty(dataList[0].zgCertName))
                    zsNumET.setText(StringUtils.nullToEmpty(dataList[0].zgCertNumber))
                    fzjgET.setText(StringUtils.nullToEmpty(dataList[0].zgCertUnit))
                    fzDateTV.text = StringUtils.pickerText(dataList[0].zgCertDate)
                    // The id stored on the type view is attached to the submitted bean; with
                    // nothing loaded no id is set.
                    jxjyTypeTV.tag = dataList[0].id
                }
            }

            override fun onPersonSelected(person: PersonView?) {}
        })
    }

    override fun onItemClick(view: View?, position: Int) {
        // position holds a view id, and only the submit button triggers submitForm.
        when (position) {
            R.id.btn_submit_invoice -> {
                submitForm()
            }
        }
    }

    private fun submitForm() {
        val list = ArrayList<ZxJxjyBean>()
        val zyBean = ZxJxjyBean()
        zyBean.type = "2"
        // Text equal to "请选择" becomes empty; a chosen label becomes its index plus one, matching
        // the minus one applied in refresh.
        zyBean.zgType = if ("请选择" == jxjyTypeTV.text.toString()) {
            ""
        } else {
            (workTypes.indexOf(jxjyTypeTV.text.toString()) + 1).toString()
        }
        // Typed text is sent as it is, empty fields included, with no placeholder check.
        zyBean.zgCertName = zsNameET.text.toString()
        zyBean.zgCertNumber = zsNumET.text.toString()
        zyBean.zgCertUnit = fzjgET.text.toString()
        // An unset date is sent as an empty string, otherwise the picker's text is sent.
        zyBean.zgCertDate = if ("请选择" == fzDateTV.text.toString()) {
            ""
        } else {
            fzDateTV.text.toString()
        }
        jxjyTypeTV.tag?.let { zyBean.id = it.toString() }
        list.add(zyBean)
        dealWithSpecialType.upload(list, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
