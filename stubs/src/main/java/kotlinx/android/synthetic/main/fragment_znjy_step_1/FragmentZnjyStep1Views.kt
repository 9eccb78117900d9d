// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_znjy_step_1: the views of
// that layout the code reaches by id inside a Fragment, looked up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_znjy_step_1

import android.support.v4.app.Fragment
import android.widget.LinearLayout
import android.widget.TextView
import com.vellario.gttax.R
import com.vellario.gttax.widget.UploadPhotoLinearLayout

val Fragment.llt_item_container: LinearLayout
    get() = view!!.findViewById(R.id.llt_item_container)

val Fragment.tv_znjy_step1_delete_item: TextView
    get() = view!!.findViewById(R.id.tv_znjy_step1_delete_item)

val Fragment.uploadPhotoLL: UploadPhotoLinearLayout
    get() = view!!.findViewById(R.id.uploadPhotoLL)
