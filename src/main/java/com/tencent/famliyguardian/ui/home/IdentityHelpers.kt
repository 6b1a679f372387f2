package com.tencent.famliyguardian.ui.home

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.tencent.famliyguardian.R

/** Tells DisabilityIdentityActivity to read the card number under its temp-card key. */
const val INTENT_FLAG_TEMP_CARD = "intent_flag_temp_card"

/**
 * The links in the identity screens' texts. Type 0: AgeNotQualifiedActivity's disability link
 * shows the identity dialog. Type 1: DisabilityIdentityActivity's help link shows the help dialog.
 */
class LinkClickSpan(private val activity: Activity, private val type: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (type == 0) {
            (activity as AgeNotQualifiedActivity).getIdentityDialog().show()
        } else {
            (activity as DisabilityIdentityActivity).dialog = AlertDialog.Builder(activity)
                .setMessage(R.string.disability_cert_no_help)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}

/**
 * Watches the name (field 0) and ID (field 1) inputs and updates the submit button.
 */
class InputWatcher(private val activity: DisabilityIdentityActivity, val field: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = activity.updateSubmitState()
}
