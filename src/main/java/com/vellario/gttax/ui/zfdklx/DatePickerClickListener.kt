/*
 * Click listener that opens the DialogUtils date picker for the TextView it was built with,
 * whichever view was clicked.
 */
package com.vellario.gttax.ui.zfdklx

import android.view.View
import android.widget.TextView
import com.vellario.gttax.utils.DialogUtils

class DatePickerClickListener(private val dateView: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtils.showDatePicker(dateView, 1, null)
    }
}
