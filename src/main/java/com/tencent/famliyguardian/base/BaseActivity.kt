/*
 * Subclasses supply createBinding and override the open hooks. onCreate calls the hooks in a fixed
 * order and then forwards the view model's loading flag to showLoading. A photo takes the path
 * takePhoto, then a permission request when needed, then openCamera, then the preview launcher. A
 * picked image comes back through imagePickerLauncher and is decoded from its content URI. Both
 * paths end in recognizeBitmap, which is where a subclass receives the image.
 */
package com.tencent.famliyguardian.base

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.tencent.famliyguardian.ui.home.IdentityViewModel

/**
 * Base of the identity screens: inflates the binding, wires the view model's loading state to
 * [showLoading], and hands a photo from the camera or an image from the picker to
 * [recognizeBitmap].
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Set in onCreate before any hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    /**
     * ViewModelProvider returns the same instance for this activity across configuration changes.
     * The Android factory is needed because the constructor takes an Application.
     */
    val viewModel: IdentityViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(IdentityViewModel::class.java)
    }

    val loadingDialog: ProgressDialog by lazy { ProgressDialog(this) }

    val cameraPermissionRequestCode = 1001

    private var cameraOpen = false

    /**
     * Registered in a field initializer, so it happens before the activity starts, as the result
     * API requires. The preview bitmap is null when the user backs out, and recognizeBitmap still
     * receives that null. Clearing cameraOpen lets the next openCamera launch again.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) {
        cameraOpen = false
        recognizeBitmap(it)
    }

    /**
     * A cancelled pick has no data URI and calls nothing. A file that won't decode passes null on.
     */
    val imagePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.data?.let { uri ->
                recognizeBitmap(contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream))
            }
        }

    abstract fun createBinding(): VB

    open fun initView() {}

    open fun initEvents() {}

    open fun observeViewModel() {}

    open fun showVerifying() {}

    open fun recognizeBitmap(bitmap: Bitmap?) {}

    open fun showLoading(isLoading: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding()
        setContentView(binding.root)
        initView()
        initEvents()
        observeViewModel()
        viewModel.loading.observe(this) { showLoading(it) }
    }

    /** Opens the camera, asking for its permission first when it isn't granted. */
    fun takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
        }
    }

    /** Opens the camera; a call while it is open does nothing, so a grant opens it once. */
    fun openCamera() {
        if (cameraOpen) return
        cameraOpen = true
        cameraLauncher.launch(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grant array, as when the request is interrupted, counts as a denial.
        if (requestCode == cameraPermissionRequestCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        }
    }
}
