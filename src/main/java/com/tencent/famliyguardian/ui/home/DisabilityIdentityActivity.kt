/*
 * Collects a name and ID number for the disability certificate and submits them with the stored
 * card number. The card number comes from preferences under a key chosen by the temp-card intent
 * flag, and it is shown masked. The submit button stays disabled until both trimmed inputs are
 * non-empty. Submission goes through the view model, and an emission on mCardStatus closes the
 * screen.
 */
package com.tencent.famliyguardian.ui.home

import android.app.Dialog
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import com.tencent.famliyguardian.R
import com.tencent.famliyguardian.base.BaseActivity
import com.tencent.famliyguardian.base.ObserverWrapper
import com.tencent.famliyguardian.base.UiHelpers
import com.tencent.famliyguardian.databinding.DisabilityIdentityLayoutBinding
import storage.AppPrefs

class DisabilityIdentityActivity : BaseActivity<DisabilityIdentityLayoutBinding>() {

    /**
     * Read lazily from the intent, with false as the default. It chooses which stored card number
     * getCardNo returns.
     */
    private val isTempCard: Boolean by lazy {
        intent.getBooleanExtra(INTENT_FLAG_TEMP_CARD, false)
    }

    var dialog: Dialog? = null

    companion object {
        const val REQUEST_CODE = 0
    }

    override fun initView() {
        UiHelpers.onClick(binding.disabilityBack) {
            finish()
        }

        // 卡号只显示前后各4位（6、7位时各2位），中间以*遮盖
        val certNo = getCardNo()
        // Numbers shorter than 6 are shown unmasked. For example, 12 chars "123456789012" become
        // "1234****9012", and "123456" becomes "12**56".
        val maskedCert = if (certNo.length < 6) {
            certNo
        } else {
            // Numbers of 6 or 7 chars keep 2 on each side, and longer ones keep 4. So "1234567"
            // becomes "12***67", while an 8-char number keeps 4+4 and shows no stars.
            val keep = if (certNo.length < 8) 2 else 4
            val prefix = certNo.substring(0, keep)
            val suffix = certNo.substring(certNo.length - keep)
            val maskLength = certNo.length - 2 * keep
            "$prefix${"*".repeat(maskLength.coerceAtLeast(0))}$suffix"
        }
        binding.certNoText.text = maskedCert

        val certNoDesc = getString(R.string.disability_cert_no_desc)
        val certNoLink = getString(R.string.disability_cert_no_help_link)
        val content = certNoDesc + certNoLink
        val spannableString = SpannableString(content)
        // The span covers only the appended link text, from the end of the description to the end
        // of the string. An empty link string gives an empty span.
        spannableString.setSpan(
            LinkClickSpan(this, 1),
            certNoDesc.length,
            content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.certNoHelpLink.text = spannableString
        binding.certNoHelpLink.movementMethod = LinkMovementMethod.getInstance()
        binding.certNoHelpLink.highlightColor = Color.TRANSPARENT

        binding.nameInput.addTextChangedListener(InputWatcher(this, 0))
        binding.idCardInput.addTextChangedListener(InputWatcher(this, 1))

        UiHelpers.onClick(binding.disabilitySubmitBtn) {
            // Submits the trimmed inputs with the full card number re-read from preferences, not
            // the masked text on screen.
            val name = binding.nameInput.text?.toString()?.trim().orEmpty()
            val idCard = binding.idCardInput.text?.toString()?.trim().orEmpty()
            viewModel.submitDisabilityInfo(
                idCard = idCard,
                name = name,
                certNo = getCardNo()
            )
        }
    }

    override fun createBinding(): DisabilityIdentityLayoutBinding {
        return DisabilityIdentityLayoutBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as DisabilityIdentityLayoutBinding
    }

    override fun showLoading(isLoading: Boolean) {
        binding.loadingView.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Both keys default to an empty string, which the masking above displays unchanged.
     */
    fun getCardNo(): String {
        return if (isTempCard) {
            AppPrefs.getInstance(this).getString("user_config_card_temp", "")!!
        } else {
            AppPrefs.getInstance(this).getString("user_config_card", "")
        }
    }

    fun updateSubmitState() {
        val name = binding.nameInput.text?.toString()?.trim().orEmpty()
        val idCard = binding.idCardInput.text?.toString()?.trim().orEmpty()
        // Whitespace-only input counts as empty after trim. A disabled button is drawn at 30%
        // opacity.
        val readyToSubmit = name.isNotEmpty() && idCard.isNotEmpty()
        binding.disabilitySubmitBtn.apply {
            isEnabled = readyToSubmit
            isClickable = readyToSubmit
            alpha = if (readyToSubmit) 1f else 0.3f
        }
    }

    override fun observeViewModel() {
        // Sets the button's starting state from whatever the fields already hold.
        updateSubmitState()
        // Any open dialog is dismissed and its reference cleared before the screen closes.
        viewModel.mCardStatus.observe(this, ObserverWrapper(6) {
            dialog?.dismiss()
            dialog = null
            finish()
        })
    }
}
