/*
 * Shows a form for a single YHZFZJEntity record, filling it from the first loaded item and sending
 * the edited values back through SpecialProofUploader. initData binds the views that initView and
 * the callbacks use, so it must run first. refresh creates the uploader, loads data and copies the
 * first record into the fields. It also keeps the record id in the address field's tag. submitForm
 * reads every field back into a new entity and uploads it, so refresh must have run before the
 * submit button is handled.
 */
package com.vellario.gttax.page.specialtype

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.vellario.gttax.R
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.bean.baseinfo.PersonView
import com.vellario.gttax.page.entity.YHZFZJEntity
import com.vellario.gttax.ui.helper.SpecialProofUploader
import com.vellario.gttax.ui.listener.special.PersonListCallback
import com.vellario.gttax.utils.DialogUtils
import com.vellario.gttax.utils.StringUtils

class ZfzjStep1Fragment : BaseFragment() {
    private lateinit var tv_zfzj_step1_start_date_container: TextView
    private lateinit var tv_zfzj_step1_end_date: TextView

    private lateinit var et_zfzj_step1_address: EditText
    private lateinit var et_zfzj_step1_name1: EditText
    private lateinit var et_zfzj_step1_type_number1: EditText
    private lateinit var et_zfzj_step1_sfz_number1: EditText
    private lateinit var et_zfzj_step1_name2: EditText
    private lateinit var et_zfzj_step1_sfz_number2: EditText
    private lateinit var et_zfzj_step1_work_address: EditText
    private lateinit var et_zfzj_zf_number_address: EditText
    /**
     * Assigned only in refresh, so calling submitForm before any refresh throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dealWithSpecialType: SpecialProofUploader

    override fun initData() {
        tv_zfzj_step1_start_date_container = findView<TextView>(R.id.tv_zfzj_step1_start_date_container)
        tv_zfzj_step1_end_date = findView<TextView>(R.id.tv_zfzj_step1_end_date)

        et_zfzj_step1_address = findView<EditText>(R.id.et_zfzj_step1_address)
        et_zfzj_step1_name1 = findView<EditText>(R.id.et_zfzj_step1_name1)
        et_zfzj_step1_type_number1 = findView<EditText>(R.id.et_zfzj_step1_type_number1)
        et_zfzj_step1_sfz_number1 = findView<EditText>(R.id.et_zfzj_step1_sfz_number1)
        et_zfzj_step1_name2 = findView<EditText>(R.id.et_zfzj_step1_name2)
        et_zfzj_step1_sfz_number2 = findView<EditText>(R.id.et_zfzj_step1_sfz_number2)
        et_zfzj_step1_work_address = findView<EditText>(R.id.et_zfzj_step1_work_address)
        et_zfzj_zf_number_address = findView<EditText>(R.id.et_zfzj_zf_number_address)
    }

    override fun initView() {
        // The click targets are the parent containers, so taps anywhere in each date box open the
        // picker; the cast throws if the layout stops wrapping these TextViews in a FrameLayout.
        val startDateContainer = tv_zfzj_step1_start_date_container.parent as FrameLayout
        val endDateContainer = tv_zfzj_step1_end_date.parent as FrameLayout

        startDateContainer.setOnClickListener {
            // The picker is handed the TextView itself, so the chosen date ends up as that view's
            // text, which submitForm later reads back.
            DialogUtils.showDatePicker(tv_zfzj_step1_start_date_container, 1, null)
        }
        endDateContainer.setOnClickListener {
            DialogUtils.showDatePicker(tv_zfzj_step1_end_date, 1, null)
        }
    }

    override fun refresh() {
        // A fresh uploader is built on every refresh, replacing the one used by later submits.
        dealWithSpecialType = SpecialProofUploader(this)
        dealWithSpecialType.loadData(object : PersonListCallback{
            override fun <T> onDataLoaded(dataList: List<T>) {
                // An empty list leaves every field and the address tag untouched, so a submit then
                // sends whatever the user typed with a null id.
                if (dataList.size > 0) {
                    // Only the first record is shown, and the cast throws ClassCastException if
                    // the loader delivers any other type.
                    val entity = dataList.get(0) as YHZFZJEntity
                    et_zfzj_step1_address.setText(entity.fwAddress)
                    et_zfzj_step1_name1.setText(entity.rentPersonName)
                    et_zfzj_step1_type_number1.setText(entity.rentIdType)
                    et_zfzj_step1_sfz_number1.setText(entity.rentIdNumber)
                    et_zfzj_step1_name2.setText(entity.rentUnitName)
                    et_zfzj_step1_sfz_number2.setText(entity.rentUnitCode)
                    et_zfzj_step1_work_address.setText(entity.workCity)
                    et_zfzj_zf_number_address.setText(entity.rentContractNumber)

                    tv_zfzj_step1_start_date_container.text = StringUtils.pickerText(entity.rentStartDate)
                    tv_zfzj_step1_end_date.text = StringUtils.pickerText(entity.rentEndDate)

                    // the record id travels with the address field for the later submit
                    et_zfzj_step1_address.tag = entity.id
                }
            }

            override fun onPersonSelected(personView: PersonView) {
            }
        })
    }

    override fun onItemClick(view: View?, id: Int) {
        // Any other clicked id is ignored.
        if (id == R.id.btn_submit_invoice) {
            submitForm()
        }
    }

    private fun submitForm() {
        // "请选择" is the placeholder shown while no date has been picked
        val jsonData = YHZFZJEntity(et_zfzj_step1_address.getTag()?.toString(), "",
            et_zfzj_step1_address.getText().toString(),
            et_zfzj_step1_name1.getText().toString(),
            et_zfzj_step1_type_number1.getText().toString(),
            et_zfzj_step1_sfz_number1.getText().toString(),
            et_zfzj_step1_name2.getText().toString(),
            et_zfzj_step1_sfz_number2.getText().toString(),
            et_zfzj_step1_work_address.text.toString(),
            et_zfzj_zf_number_address.getText().toString(),
            if (TextUtils.equals("请选择", tv_zfzj_step1_start_date_container.text.toString()))
                "" else tv_zfzj_step1_start_date_container.text.toString(),
            if (TextUtils.equals("请选择", tv_zfzj_step1_end_date.text.toString()))
                "" else tv_zfzj_step1_end_date.text.toString())

        // The record is wrapped in a one-element list because upload takes a list.
        dealWithSpecialType.upload(arrayListOf(jsonData), null)
    }

    override fun getLayoutId() : Int{
        return R.layout.yh_fragment_zfzj_step_1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
