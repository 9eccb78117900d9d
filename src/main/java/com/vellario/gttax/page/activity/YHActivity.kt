/*
 * Hosts ZfzjStep1Fragment in a container and routes the back key through the fragment back stack.
 * initData adds that fragment and records it on the back stack, so the stack count starts at 1.
 * onKeyDown reads that count to choose between closing the activity and popping a fragment.
 */
package com.vellario.gttax.page.activity

import android.view.KeyEvent
import android.view.View

import com.vellario.gttax.R
import com.vellario.gttax.base.BaseActivity
import com.vellario.gttax.page.specialtype.ZfzjStep1Fragment
import com.vellario.gttax.utils.LogUtils

class YHActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_submit_invoice_page
    }
    override fun initView() {}
    override fun initData() {
        var fragmentManager = supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        val fragment = ZfzjStep1Fragment()
        beginTransaction.add(R.id.flt_submit_invoice_container,fragment,fragment.className)
        // Recording the first fragment on the back stack sets the count to 1, which onKeyDown
        // treats as the last page.
        beginTransaction.addToBackStack(fragment.className)
        beginTransaction.commit()
    }

    override fun refresh() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            LogUtils.logMessage("supportFragmentManager.backStackEntryCount==" + supportFragmentManager.backStackEntryCount)
            // With only the first fragment left, back finishes the activity rather than popping
            // and leaving the container empty.
            if (supportFragmentManager.backStackEntryCount == 1) {
                finish()
            }
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            }
            // The back key is always consumed here, so the default handling never runs for it.
            return true
        }
        return super.onKeyDown(keyCode, event);
    }


    override fun onItemClick(v: View?, viewId: Int) {}

}
