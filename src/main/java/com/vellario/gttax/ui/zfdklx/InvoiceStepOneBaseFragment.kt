/*
 * Connects the shared step-one invoice layout to a TypeBaseInfoActivity host. refresh casts the
 * host and hands it to the photo upload view, and a click on the submit button id is routed to
 * submit.
 */
package com.vellario.gttax.ui.zfdklx

import android.view.View
import com.vellario.gttax.R
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.base.BaseFragment
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity
import kotlinx.android.synthetic.main.fragment_dbyl_step_1.*

class InvoiceStepOneBaseFragment : BaseFragment() {
    lateinit var baseInfoActivity: TypeBaseInfoActivity
    override fun getLayoutId(): Int {
        return R.layout.fragment_dbyl_step_1
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun refresh() {
        // The cast throws if the host is any other activity, and baseInfoActivity stays
        // uninitialised until refresh runs.
        baseInfoActivity = activity as TypeBaseInfoActivity
        uploadPhotoLL.setBaseActivity(activity as BaseActivity)
    }

    // Only the submit button id triggers submit, and every other id is ignored.
    override fun onItemClick(view: View?, i: Int) {
        if(i == R.id.btn_submit_invoice){
            submit()
        }
    }
    private fun submit(){

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
