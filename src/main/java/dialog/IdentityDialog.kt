package dialog

import android.app.Activity
import android.app.Dialog
import com.tencent.famliyguardian.R

/**
 * Asks how to capture the identity document: take a photo or pick an image.
 */
class IdentityDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(R.layout.identity_dialog)
    }
}
