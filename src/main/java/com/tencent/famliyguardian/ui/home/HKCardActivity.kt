/*
 * Runs a verification screen that starts with its confirm button disabled and observes the view
 * model's hkCardResult. It wires click actions from its own layout and from a lazily built
 * identity dialog. On start it either opens the system image picker or verifies the newest cached
 * file in the private "faceimage" directory in a coroutine. Bitmaps given to recognizeBitmap are
 * checked by a separate task. scaleBitmap limits image size.
 */
package com.tencent.famliyguardian.ui.home

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tencent.famliyguardian.R
import com.tencent.famliyguardian.base.BaseActivity
import com.tencent.famliyguardian.base.UiHelpers
import com.tencent.famliyguardian.databinding.HkCardLayoutBinding
import dialog.IdentityDialog
import kotlinx.coroutines.launch
import storage.AppPrefs

class HKCardActivity : BaseActivity<HkCardLayoutBinding>() {

    var isVerifying = false

    /**
     * IdentityDialogInitializer builds the dialog on first read of identityDialog. A null lock
     * makes the Lazy synchronize on itself.
     */
    val identityDialogLazy = lazy(null, IdentityDialogInitializer(this))

    val identityDialog: IdentityDialog
        get() = identityDialogLazy.value

    /**
     * inflate is static, so it is invoked with a null receiver. If the method is renamed, this
     * fails at runtime, not at compile time.
     */
    override fun createBinding(): HkCardLayoutBinding {
        // The binding's inflate method is resolved by name at runtime
        return HkCardLayoutBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as HkCardLayoutBinding
    }

    /**
     * The loading view is hidden for every request code, but only the camera request is acted on.
     * An empty grantResults, as when the request is cancelled, is treated as a denial and shows
     * the toast.
     */
    override fun onRequestPermissionsResult( requestCode: Int,  permissions:  Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        showLoading(false)
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                openCamera()
            } else {
                UiHelpers.showToast(this, "相机权限被用户拒绝过,请自行去设置页开启!")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This preference is reset to false each time the activity returns to the foreground.
        AppPrefs.getInstance(this).putBoolean("identity_type", false)
    }

    override fun initEvents() {
        // The confirm button starts dimmed to 30% opacity and ignores taps. Nothing in this class
        // turns it back on.
        binding.hkCardBtn.alpha = 0.3F
        binding.hkCardBtn.isClickable = false
        binding.hkCardBtn.isEnabled = false

        viewModel.hkCardResult.observe(this, Observer(HKCardResultObserver(this)))

        UiHelpers.onClick(binding.hkCard, HKCardClickAction(this))
        // Reading identityDialog here creates the dialog, so its child views exist for
        // findViewById.
        UiHelpers.onClick(identityDialog.findViewById(R.id.identity_cancel), IdentityCancelAction(this))
        UiHelpers.onClick(identityDialog.findViewById(R.id.identity_photograph), IdentityPhotographAction(this))
        UiHelpers.onClick(identityDialog.findViewById(R.id.identity_take_photo), IdentityTakePhotoAction(this))
        UiHelpers.onClick(identityDialog.findViewById(R.id.identity_dialog_close), IdentityDialogCloseAction(this))
        UiHelpers.onClick(binding.hkCardBtn, HKCardBtnAction(this))

        UiHelpers.onClick(binding.hkCardClose, HKCardCloseAction(this))

        val isDelayBind = getIntent().getBooleanExtra(
            "extra_delay_bind_device", false
        )

        val openPicker = getIntent().getBooleanExtra("extra_open_image_picker", false)

        // When the picker extra is set, the cached image is not checked at all.
        if (openPicker) {
            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            this.imagePickerLauncher.launch(pickPhoto)
        } else {
            var cachedImageFile: java.io.File? = null
            try {
                val faceImageDir = java.io.File(this.filesDir, "faceimage")
                if (faceImageDir.exists() && faceImageDir.isDirectory) {
                    // Any name containing ".tmp" is skipped, wherever it appears, not only as a
                    // suffix.
                    val latestFiles = faceImageDir.listFiles { pathname -> pathname.isFile && !pathname.name.contains(".tmp") }
                    if (!latestFiles.isNullOrEmpty()) {
                        // The newest file wins. For example, files modified at 100 and 250 give
                        // the one at 250.
                        cachedImageFile = latestFiles.maxByOrNull { it.lastModified() }
                        Log.d("HKCardActivity", "找到最新图片: ${cachedImageFile?.absolutePath}")
                        
                        this.loadingDialog.setMessage(getString(R.string.hk_card_verifying))
                        this.loadingDialog.show()
                    } else {
                        Log.e("HKCardActivity", "faceimage 目录中没有图片文件")
                    }
                } else {
                    Log.e("HKCardActivity", "faceimage 目录不存在")
                }
            } catch (e: Exception) {
                Log.e("HKCardActivity", "获取最新图片失败: ${e.message}")
            }

            // With no file, no task is launched, and the loading dialog was never shown.
            if (cachedImageFile != null) {
                lifecycleScope.launch(
                    block = LatestImageVerifyTask(cachedImageFile, this, isDelayBind, null))
            }
        }
    }

    override fun initView() {
        // nothing
    }

    override fun showVerifying() {
        this.loadingDialog.setMessage(getString(R.string.hk_card_verifying))
        this.loadingDialog.show()
    }

    override fun recognizeBitmap(bitmap: Bitmap?) {
        // A null bitmap is ignored without any message.
        if (bitmap != null) {
            lifecycleScope.launch(
                block = BitmapVerifyTask(this, bitmap, null))
        }
    }

    override fun showLoading(isLoading:  Boolean) {
        if (isLoading) {
            binding.loadingView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            binding.loadingView.visibility = View.INVISIBLE
        }
    }

    companion object {
        const val REQUEST_NONE = 0

        /**
         * Only the larger edge decides the scale. For example, 4000x3000 gives a scale of 0.27,
         * which becomes 1080x810. A bitmap with both edges at most 1080 is returned as the same
         * instance, not copied.
         */
        @JvmStatic
        fun scaleBitmap( activity: HKCardActivity,  originalBitmap: Bitmap): Bitmap {
            val width = originalBitmap.width
            val height = originalBitmap.height
            val maxEdge = 1080
            return if (width > maxEdge || height > maxEdge) {
                // For a square bitmap, the height branch runs, which gives the same result.
                val scale = if (width > height) maxEdge / width.toFloat() else maxEdge / height.toFloat()
                Bitmap.createScaledBitmap(
                    originalBitmap,
                    (width * scale).toInt(),
                    (height * scale).toInt(),
                    true
                )
            } else {
                originalBitmap
            }
        }
    }
}
