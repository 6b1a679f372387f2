/*
 * Shows the age-not-qualified screen and starts the disability certificate flow from it. initView
 * styles two strings, a clickable blue link inside the disability note and a bold age range in the
 * main description, and wires the buttons. The identity link opens IdentityDialog, whose two photo
 * buttons dismiss it and call takePhoto. A bitmap handed to recognizeBitmap is uploaded through
 * the view model, and when mDisabilityCertStatus emits, DisabilityIdentityActivity opens with the
 * same temp-card flag this screen was started with.
 */
package com.tencent.famliyguardian.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tencent.famliyguardian.R
import com.tencent.famliyguardian.base.BaseActivity
import com.tencent.famliyguardian.base.ObserverWrapper
import com.tencent.famliyguardian.base.UiHelpers
import com.tencent.famliyguardian.databinding.AgeNotQualifiedLayoutBinding
import dialog.IdentityDialog
import kotlinx.coroutines.launch

/**
 * 年龄不符合资格页面
 */
class AgeNotQualifiedActivity : BaseActivity<AgeNotQualifiedLayoutBinding>() {

    /**
     * Read once on first use from the launching intent. It is false when the extra is missing, and
     * it is passed on unchanged in observeViewModel.
     */
    private val tempCardFlag: Boolean by lazy {
        intent.getBooleanExtra(INTENT_FLAG_TEMP_CARD, false)
    }

    /**
     * Created on first access in initView, so every handler below works on one dialog instance.
     * The JVM getter is renamed so it does not clash with the public getIdentityDialog method.
     */
    @get:JvmName("identityDialogLazy")
    private val identityDialog by lazy {
        IdentityDialog(this)
    }

    override fun initView() {
        UiHelpers.onClick(binding.ageNotQualifiedBack) {
            finish()
        }

        // 残障认证提示，链接部分可点击
        val hkDisabilityDesc = getString(R.string.age_not_qualified_disability_desc)
        val link = getString(R.string.age_not_qualified_disability_link)
        // If the link text is not inside the description, indexOf gives -1 and the plain string is
        // shown with no spans.
        val start = hkDisabilityDesc.indexOf(link)
        if (start < 0) {
            binding.ageNotQualifiedDisabilityDesc.text = hkDisabilityDesc
        } else {
            val end = start + link.length
            val spannable = SpannableString(hkDisabilityDesc).apply {
                // Both spans cover exactly the link substring. For example, a link found at index
                // 10 with length 4 covers [10, 14).
                setSpan(ForegroundColorSpan(0xFF1D73FB.toInt()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(LinkClickSpan(this@AgeNotQualifiedActivity, 0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.ageNotQualifiedDisabilityDesc.text = spannable
            // Without LinkMovementMethod the TextView does not dispatch taps to LinkClickSpan. A
            // transparent highlightColor hides the tap highlight.
            binding.ageNotQualifiedDisabilityDesc.movementMethod = LinkMovementMethod.getInstance()
            binding.ageNotQualifiedDisabilityDesc.highlightColor = Color.TRANSPARENT
        }

        // 加粗年龄范围说明
        val desc = getString(R.string.age_not_qualified_desc)
        val ownerDescSpannable = SpannableString(desc)
        val keyText = "22\u5c81\u4ee5\u4e0b\u548c55\u5c81\u4ee5\u4e0a"
        // Only the fixed key text is bolded. A description that lacks it is shown unstyled.
        val lowerAgeIndex = desc.indexOf(keyText)
        if (lowerAgeIndex >= 0) {
            val end = lowerAgeIndex + keyText.length
            // API 33 and above use a TypefaceSpan built from a bold default typeface. Older
            // versions use StyleSpan(BOLD).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ownerDescSpannable.setSpan(
                    TypefaceSpan(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)),
                    lowerAgeIndex,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                ownerDescSpannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    lowerAgeIndex,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        binding.ageNotQualifiedDesc.text = ownerDescSpannable

        UiHelpers.onClick(binding.identityHkLink) {
            identityDialog.show()
        }

        UiHelpers.onClick(identityDialog.findViewById<View>(R.id.identity_cancel)) {
            identityDialog.dismiss()
        }

        UiHelpers.onClick(identityDialog.findViewById<View>(R.id.identity_photograph)) {
            identityDialog.dismiss()
            takePhoto()
        }

        UiHelpers.onClick(identityDialog.findViewById<View>(R.id.identity_take_photo)) {
            identityDialog.dismiss()
            takePhoto()
        }

        UiHelpers.onClick(identityDialog.findViewById<View>(R.id.identity_dialog_close)) {
            identityDialog.dismiss()
        }

        UiHelpers.onClick(binding.ageNotQualifiedGoMapBtn) {
            finish()
        }
    }

    /**
     * Calls the binding's static inflate(LayoutInflater) through reflection with a null receiver.
     * A missing method or a wrong return type fails at runtime, not at compile time.
     */
    override fun createBinding(): AgeNotQualifiedLayoutBinding =
        AgeNotQualifiedLayoutBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as AgeNotQualifiedLayoutBinding

    override fun observeViewModel() {
        viewModel.mDisabilityCertStatus.observe(this, ObserverWrapper(2) {
            identityDialog.dismiss()
            startActivity(
                Intent(this, DisabilityIdentityActivity::class.java)
                    .putExtra(INTENT_FLAG_TEMP_CARD, tempCardFlag)
            )
        })
    }

    /**
     * A null bitmap is ignored. The upload runs in lifecycleScope, so it is cancelled if the
     * activity is destroyed.
     */
    override fun recognizeBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            lifecycleScope.launch {
                viewModel.uploadDisabilityCertImage(bitmap)
            }
        }
    }

    override fun showLoading(isLoading: Boolean) {
    }

    fun getIdentityDialog() = identityDialog

    fun isTempCard() = tempCardFlag

    companion object {
        const val REQUEST_CODE = 0
    }
}
