/*
 * Fragment form that edits one loan record through text fields, yes/no choice dialogs and date
 * pickers. initData binds the lateinit views, so it has to run before initView and refresh, which
 * read them. refresh builds the uploader and fills the form from the first loaded record, and it
 * keeps that record's id in jkrTV's tag. submit reads the form back into a single bean, carries
 * that id, and hands it to the same uploader. So refresh must have run before submit.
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
import com.vellario.gttax.bean.specialtype.ZxZfdklxBean
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils

class SpecialLoanTypeFragment : BaseFragment() {

    private lateinit var jkrTV: TextView
    private lateinit var firstAndHalfTV: TextView
    private lateinit var gjjSchkDateTV: TextView
    private lateinit var sydkSchkDateTV: TextView

    private lateinit var addressET: EditText
    private lateinit var zsNumET: EditText
    private lateinit var gjjHeTongCodeET: EditText
    private lateinit var gjjDkqxET: EditText
    private lateinit var sydkHeTongCodeET: EditText
    private lateinit var dkyhET: EditText
    private lateinit var sydkDkqxET: EditText

    /**
     * Position in this array encodes the stored answer as position plus one: "是" is "1" and "否" is
     * "2".
     */
    private val options = arrayOf("是", "否")

    /**
     * Assigned only in refresh and read by submit, so a submit before any refresh throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dealWithSpecialType: SpecialProofUploader

    override fun getLayoutId(): Int {
        return R.layout.fragment_zfdklx
    }

    override fun initData() {
        jkrTV = findView<TextView>(R.id.jkrTV)
        firstAndHalfTV = findView<TextView>(R.id.firstAndHalfTV)
        gjjSchkDateTV = findView<TextView>(R.id.gjjSchkDateTV)
        sydkSchkDateTV = findView<TextView>(R.id.sydkSchkDateTV)

        addressET = findView<EditText>(R.id.addressET)
        zsNumET = findView<EditText>(R.id.zsNumET)
        gjjHeTongCodeET = findView<EditText>(R.id.gjjHeTongCodeET)
        gjjDkqxET = findView<EditText>(R.id.gjjDkqxET)
        sydkHeTongCodeET = findView<EditText>(R.id.sydkHeTongCodeET)
        dkyhET = findView<EditText>(R.id.dkyhET)
        sydkDkqxET = findView<EditText>(R.id.sydkDkqxET)
    }

    override fun initView() {

        // The parent FrameLayout of each picker text view is the tap target; the cast throws
        // ClassCastException if the layout gives the view a different parent.
        val jkrLO = jkrTV.parent as FrameLayout
        val firstAndHalfLO = firstAndHalfTV.parent as FrameLayout
        val gjjSchkDateLO = gjjSchkDateTV.parent as FrameLayout
        val sydkSchkDateLO= sydkSchkDateTV.parent as FrameLayout

        jkrLO.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(options, "本人是否借款人？", jkrTV, null)
        }

        firstAndHalfLO.setOnClickListener {
            DialogUtils.showSingleChoiceDialog(options, "是否婚前各自首套贷款，且婚后分别扣除50%？", firstAndHalfTV, null)
        }

        gjjSchkDateLO.setOnClickListener {
            DialogUtils.showDatePicker(gjjSchkDateTV, 1, null)
        }

        sydkSchkDateLO.setOnClickListener {
            DialogUtils.showDatePicker(sydkSchkDateTV, 1, null)
        }
    }

    override fun refresh() {
        // Each refresh builds a new uploader, replacing the one that submit will use.
        dealWithSpecialType = SpecialProofUploader(this)
        dealWithSpecialType.loadData(object : PersonListCallback {
            override fun <T : Any?> onDataLoaded(data: List<T>?) {
                // The loaded list is cast unchecked to beans, and a null list makes this cast
                // throw. Only the first element is read, and an empty list leaves every field as
                // it was.
                var data = data as MutableList<ZxZfdklxBean>
                if (data.size > 0) {
                    addressET.setText(StringUtils.nullToEmpty(data[0].fwAddress))
                    zsNumET.setText(StringUtils.nullToEmpty(data[0].fwContractNumber))
                    // Yes/no answers are stored as 1-based indexes into options
                    if (!TextUtils.isEmpty(data[0].fdIsDebt))
                        // For example, a stored "2" gives index 1 and shows "否"; text that is not
                        // a number throws NumberFormatException here.
                        jkrTV.text = options[data[0].fdIsDebt.toInt() - 1]
                    if (!TextUtils.isEmpty(data[0].fdIsFirst))
                        firstAndHalfTV.text = options[data[0].fdIsFirst.toInt() - 1]
                    gjjHeTongCodeET.setText(StringUtils.nullToEmpty(data[0].fdGjjContractNumber))
                    gjjDkqxET.setText(StringUtils.nullToEmpty(data[0].fdGjjLimitMonth))
                    gjjSchkDateTV.text = StringUtils.pickerText(data[0].fdGjjFirstPayDate)
                    sydkHeTongCodeET.setText(StringUtils.nullToEmpty(data[0].fdSydContractNumber))
                    dkyhET.setText(StringUtils.nullToEmpty(data[0].fdSydBankName))
                    sydkDkqxET.setText(StringUtils.nullToEmpty(data[0].fdSydLimitMonth))
                    sydkSchkDateTV.text = StringUtils.pickerText(data[0].fdSydFirstPayDate)

                    // The tag is the only place the loaded record's id is kept between refresh and
                    // submit; it stays null when nothing was loaded.
                    jkrTV.tag = data[0].id
                }
            }

            override fun onPersonSelected(person: PersonView?) {
            }

        })
    }

    override fun onItemClick(v: View?, viewId: Int) {
        // Only the submit button id acts; any other id is ignored.
        when (viewId) {
            R.id.btn_submit_invoice -> {
                submit()
            }
        }
    }

    private fun submit() {
        var beanList = mutableListOf<ZxZfdklxBean>()
        var bean = ZxZfdklxBean()
        bean.fwAddress = addressET.text.toString()
        bean.fwContractNumber = zsNumET.text.toString()
        // "请选择" is the placeholder shown while nothing has been chosen
        bean.fdIsDebt = if ("请选择" == jkrTV.text.toString()) "" else (options.indexOf(jkrTV.text.toString()) + 1).toString()
        bean.fdIsFirst = if ("请选择" == firstAndHalfTV.text.toString()) "" else (options.indexOf(firstAndHalfTV.text.toString()) + 1).toString()
        bean.fdGjjContractNumber = gjjHeTongCodeET.text.toString()
        bean.fdGjjLimitMonth = gjjDkqxET.text.toString()
        // A chosen date is sent exactly as the picker displayed it; only the placeholder becomes
        // an empty string.
        bean.fdGjjFirstPayDate = if ("请选择" == gjjSchkDateTV.text.toString()) "" else gjjSchkDateTV.text.toString()
        bean.fdSydContractNumber = sydkHeTongCodeET.text.toString()
        bean.fdSydBankName = dkyhET.text.toString()
        bean.fdSydLimitMonth = sydkDkqxET.text.toString()
        bean.fdSydFirstPayDate = if ("请选择" == sydkSchkDateTV.text.toString()) "" else sydkSchkDateTV.text.toString()

        // With a loaded record, the bean reuses its id; otherwise id is left as the bean's
        // default.
        if (null != jkrTV.tag)
            bean.id = jkrTV.tag.toString()

        beanList.add(bean)
        // The list always holds exactly one bean built from the current form contents.
        dealWithSpecialType.upload(beanList, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
