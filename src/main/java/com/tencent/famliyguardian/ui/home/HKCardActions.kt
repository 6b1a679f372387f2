/*
 * Holds HKCardActivity's behaviour as small function objects, each of which keeps the activity and
 * reads or changes its binding, dialog, view model and flags. Clicks show the identity dialog,
 * whose choices dismiss it and start either the camera or the image picker. The captured bitmap
 * goes to a verify task, which sets isVerifying and sends the card through the view model.
 * HKCardResultObserver handles a reply: it ends the wait and, on a pass, enables the finish
 * button. HKCardBtnAction then returns that reply to the caller.
 */
package com.tencent.famliyguardian.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import com.tencent.business.bean.OuterMainlandHKCardOCRResp
import com.tencent.famliyguardian.base.UiHelpers
import dialog.IdentityDialog
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation

/** The ticket that HKCardActivity is started with, sent with the card. */
const val EXTRA_VERIFY_TICKET = "extra_verify_ticket"

/** The passed card's OuterMainlandHKCardOCRResp, in the result of HKCardActivity. */
const val EXTRA_HK_CARD_RESULT = "extra_hk_card_result"

/**
 * Each invoke builds a new IdentityDialog for the activity.
 */
class IdentityDialogInitializer(private val activity: HKCardActivity) : () -> IdentityDialog {
    override fun invoke() = IdentityDialog(activity)
}

/** A passed card enables the button; a refused one shows the server's reason. */
class HKCardResultObserver(private val activity: HKCardActivity) : (OuterMainlandHKCardOCRResp) -> Unit {
    /**
     * A pass sets opacity, clickability and enabled state together. A refusal only shows the toast
     * and leaves the button as it was.
     */
    override fun invoke(result: OuterMainlandHKCardOCRResp) {
        activity.isVerifying = false
        activity.loadingDialog.dismiss()
        if (result.verifyPass) {
            activity.binding.hkCardBtn.alpha = 1F
            activity.binding.hkCardBtn.isClickable = true
            activity.binding.hkCardBtn.isEnabled = true
        } else {
            UiHelpers.showToast(activity, result.verifyFailReason)
        }
    }
}

class HKCardClickAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) = activity.identityDialog.show()
}

class IdentityCancelAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) = activity.identityDialog.dismiss()
}

class IdentityPhotographAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.identityDialog.dismiss()
        activity.takePhoto()
    }
}

/**
 * Opens the system picker on external images; the chosen one comes back through
 * imagePickerLauncher to recognizeBitmap.
 */
class IdentityTakePhotoAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.identityDialog.dismiss()
        activity.imagePickerLauncher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }
}

/** The dialog's close button dismisses it as cancel does. */
typealias IdentityDialogCloseAction = IdentityCancelAction

/** Finishes with the passed card's result. */
class HKCardBtnAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // Sends whatever reply hkCardResult holds at the moment of the click.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_HK_CARD_RESULT, activity.viewModel.hkCardResult.value))
        activity.finish()
    }
}

/**
 * Finishing without setResult gives the caller RESULT_CANCELED.
 */
class HKCardCloseAction(private val activity: HKCardActivity) : (View) -> Unit {
    override fun invoke(view: View) = activity.finish()
}

/** Verifies the newest cached card image; one that can't be decoded ends the wait. */
class LatestImageVerifyTask(
    private val file: File,
    private val activity: HKCardActivity,
    private val isDelayBind: Boolean,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = BitmapFactory.decodeFile(file.path)
        // decodeFile returns null for a missing or undecodable file. isDelayBind comes from the
        // constructor here, whereas BitmapVerifyTask reads it from the intent.
        if (bitmap == null) activity.loadingDialog.dismiss() else verify(activity, bitmap, isDelayBind)
    }
}

/** Verifies a photo or a picked image. */
class BitmapVerifyTask(
    private val activity: HKCardActivity,
    private val bitmap: Bitmap,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showVerifying()
        // The delay-bind flag defaults to false when the intent lacks extra_delay_bind_device.
        verify(activity, bitmap, activity.intent.getBooleanExtra("extra_delay_bind_device", false))
    }
}

/**
 * isVerifying is set before the request and cleared by HKCardResultObserver. A missing ticket is
 * sent as an empty string. The reply is not returned here; it lands in the view model's
 * hkCardResult.
 */
private suspend fun verify(activity: HKCardActivity, bitmap: Bitmap, isDelayBind: Boolean) {
    activity.isVerifying = true
    val ticket = activity.intent.getStringExtra(EXTRA_VERIFY_TICKET).orEmpty()
    activity.viewModel.verifyHKCard(HKCardActivity.scaleBitmap(activity, bitmap), ticket, isDelayBind)
}
