// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_zfdklx_step_2: the views of
// that layout the code reaches by id inside a Fragment, looked up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_zfdklx_step_2

import android.support.v4.app.Fragment
import com.vellario.gttax.R
import com.vellario.gttax.widget.UploadPhotoLinearLayout

val Fragment.uploadPhotoLL: UploadPhotoLinearLayout
    get() = view!!.findViewById(R.id.uploadPhotoLL)
