/*
 * Drives the age-not-qualified, disability-identity and HK card screens under Robolectric against
 * a local FamilyServer that is started before each test and stopped after it. Screens are built
 * with start, tapped with click and clickLink, and results that arrive later are awaited with
 * waitFor, which idles the main looper between polls. takeCertPhoto walks the identity dialog, the
 * camera permission and the camera result on the age screen. It returns the intent that screen
 * launched, so the disability test builds its activity from exactly that intent. The server's
 * fixed identity supplies the values the HK card assertions expect.
 */
package com.tencent.famliyguardian

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.business.bean.OuterMainlandHKCardOCRResp
import com.tencent.business.bean.QueryDisabilityCertStatusReq
import com.tencent.business.source.remote.FamilyApi
import com.tencent.business.source.remote.FamilyServer
import com.tencent.famliyguardian.base.BaseActivity
import com.tencent.famliyguardian.ui.home.AgeNotQualifiedActivity
import com.tencent.famliyguardian.ui.home.DisabilityIdentityActivity
import com.tencent.famliyguardian.ui.home.EXTRA_HK_CARD_RESULT
import com.tencent.famliyguardian.ui.home.EXTRA_VERIFY_TICKET
import com.tencent.famliyguardian.ui.home.HKCardActivity
import com.tencent.famliyguardian.ui.home.INTENT_FLAG_TEMP_CARD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.AppPrefs
import java.io.File
import java.time.LocalDate
import java.time.Period

@RunWith(RobolectricTestRunner::class)
class IdentityScreensTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Shared with the server so the expected age can be recomputed the same way the server derives
     * it.
     */
    private val birthDate = LocalDate.of(1950, 3, 1)
    private lateinit var server: FamilyServer

    @Before
    fun startServer() {
        // Port 0 lets the JDK choose a free port. The server answers any decodable card image with
        // this name, card number "A1234563", birth date and gender 1.
        server = FamilyServer(0, "陈大文", "A1234563", birthDate, 1)
        // Uses server.port, which is only known once the server is bound, so this must follow the
        // construction above.
        AppPrefs.getInstance(app).putString(FamilyApi.SERVER_URL_KEY, "http://localhost:${server.port}")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls every 10 ms and fails the test after 10 seconds. Each pass idles the main looper so
     * that work posted to it meanwhile runs and can make done() true.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The extras lambda fills the
     * launching intent first.
     */
    private fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().get()

    /**
     * The !! turns an id missing from the layout into an immediate failure rather than a silent
     * no-op.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * single() fails unless the text carries exactly one ClickableSpan, so a second link in the
     * same TextView would break these tests.
     */
    private fun clickLink(text: TextView) = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(text)

    /** Takes a photo from the identity dialog, granting the camera when asked; returns the next screen's intent. */
    private fun takeCertPhoto(activity: AgeNotQualifiedActivity): Intent {
        activity.click(R.id.identity_hk_link)
        activity.getIdentityDialog().findViewById<View>(R.id.identity_photograph)!!.performClick()
        // The permission request is also queued as a started-for-result activity under its request
        // code. Reading it here removes it from the queue, so the next read returns the camera
        // intent.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(activity.cameraPermissionRequestCode, shadowOf(activity).nextStartedActivityForResult.requestCode)
        // Robolectric does not deliver the permission callback itself. The test grants the
        // permission and then calls onRequestPermissionsResult with the captured request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(activity).nextStartedActivityForResult
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // Returns the photo as a thumbnail bitmap in the "data" extra, the form the camera returns
        // for ACTION_IMAGE_CAPTURE without an output Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        var next: Intent? = null
        // the permission and camera intents come first
        waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }
        return next!!
    }

    @Test
    fun ageNotQualifiedLinksDialogAndPhoto() {
        val activity = start(AgeNotQualifiedActivity::class.java) { putExtra(INTENT_FLAG_TEMP_CARD, true) }
        val desc = activity.findViewById<TextView>(R.id.age_not_qualified_desc)!!.text as Spanned
        // Exactly one bold or typeface span must exist in the description, and its range must
        // cover the age range text.
        val bold = desc.getSpans(0, desc.length, Any::class.java).single { it is StyleSpan || it is TypefaceSpan }
        assertEquals("22岁以下和55岁以上", desc.substring(desc.getSpanStart(bold), desc.getSpanEnd(bold)))
        // The dialog is fetched once and reused. The later show and dismiss checks rely on each
        // link showing this same instance.
        val dialog = activity.getIdentityDialog()
        clickLink(activity.findViewById(R.id.age_not_qualified_disability_desc)!!)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.identity_cancel)!!.performClick()
        assertFalse(dialog.isShowing)
        activity.click(R.id.identity_hk_link)
        dialog.findViewById<View>(R.id.identity_dialog_close)!!.performClick()
        assertFalse(dialog.isShowing)

        val next = takeCertPhoto(activity)
        assertEquals(DisabilityIdentityActivity::class.java.name, next.component!!.className)
        // The temp-card flag set when the age screen was launched must be carried on to the next
        // screen.
        assertTrue(next.getBooleanExtra(INTENT_FLAG_TEMP_CARD, false))
        activity.click(R.id.age_not_qualified_go_map_btn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disabilityIdentitySubmitsWithThePhoto() {
        // This 14-digit value is read back both masked on screen and as certNo on the server.
        AppPrefs.getInstance(app).putString("user_config_card_temp", "12345678901234")
        val age = start(AgeNotQualifiedActivity::class.java) { putExtra(INTENT_FLAG_TEMP_CARD, true) }
        val next = takeCertPhoto(age)
        age.click(R.id.age_not_qualified_back)
        assertTrue(age.isFinishing)

        val activity = Robolectric.buildActivity(DisabilityIdentityActivity::class.java, next).setup().get()
        // Keeps the first and last four digits and stars the rest: 14 − 8 = 6 stars, giving
        // "1234******1234".
        assertEquals("1234******1234", activity.findViewById<TextView>(R.id.cert_no_text)!!.text.toString())
        val submit = activity.findViewById<View>(R.id.disability_submit_btn)!!
        activity.findViewById<EditText>(R.id.name_input)!!.setText("张三")
        // A name plus a whitespace-only ID card must leave submit disabled.
        activity.findViewById<EditText>(R.id.id_card_input)!!.setText("  ")
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.id_card_input)!!.setText("110101195001011234")
        assertTrue(submit.isEnabled)
        clickLink(activity.findViewById(R.id.cert_no_help_link)!!)
        assertTrue(activity.dialog!!.isShowing)

        submit.performClick()
        // The loading view shows while the upload is in flight. It turns INVISIBLE, not GONE, once
        // the activity finishes.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_view)!!.visibility)
        waitFor { activity.isFinishing }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loading_view)!!.visibility)
        // The server stores each upload keyed by ID card. A non-empty frontImage shows the camera
        // photo travelled with the request.
        val cert = server.getCert("110101195001011234")
        assertEquals("张三", cert.name)
        assertEquals("12345678901234", cert.certNo)
        assertTrue(cert.frontImage!!.isNotEmpty())
        // Goes straight through FamilyApi on the test thread. The server reports exists only for
        // ID cards it has stored.
        assertTrue(FamilyApi(app).queryDisabilityCertStatus(QueryDisabilityCertStatusReq("110101195001011234")).exists)
    }

    @Test
    fun hkCardVerifiesTheNewestCachedImage() {
        var activity = start(HKCardActivity::class.java) { putExtra(EXTRA_VERIFY_TICKET, "ticket-1") }
        // With no cached image, the verify button starts disabled and dimmed to 0.3 alpha, and no
        // dialog is shown.
        assertFalse(activity.findViewById<View>(R.id.hk_card_btn)!!.isEnabled)
        assertEquals(0.3f, activity.findViewById<View>(R.id.hk_card_btn)!!.alpha)
        assertNull(ShadowDialog.getLatestDialog())

        val dir = File(app.filesDir, "faceimage").apply { mkdirs() }
        File(dir, "card.jpg").outputStream().use { Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A non-image file dated a minute later sits next to the JPEG. The server refuses bytes
        // that don't decode as an image, so the card number in the result shows the JPEG was sent.
        File(dir, "newer.tmp").apply { writeText("partial") }.setLastModified(System.currentTimeMillis() + 60_000)
        // A second launch is needed because the cached files are only picked up when the screen
        // starts.
        activity = start(HKCardActivity::class.java) { putExtra(EXTRA_VERIFY_TICKET, "ticket-1") }
        assertSame(activity.loadingDialog, ShadowDialog.getLatestDialog())
        assertEquals(activity.getString(R.string.hk_card_verifying), shadowOf(activity.loadingDialog).message)
        waitFor { activity.viewModel.hkCardResult.value != null }
        assertFalse(activity.loadingDialog.isShowing)
        activity.click(R.id.hk_card_btn)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra(EXTRA_HK_CARD_RESULT) as OuterMainlandHKCardOCRResp
        assertEquals("A1234563", result.idNum)
        // Recomputed exactly as the server does. For a birth date of 1950-03-01, the age is the
        // whole years up to today.
        assertEquals(Period.between(birthDate, LocalDate.now()).years, result.age)

        val large = HKCardActivity.scaleBitmap(activity, Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888))
        // Width is capped at 1080 with the aspect ratio kept: 3000 × 1080 / 4000 = 810.
        assertEquals(1080 to 810, large.width to large.height)
        val small = Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)
        // A bitmap whose width is exactly 1080 comes back as the same instance, unscaled.
        assertSame(small, HKCardActivity.scaleBitmap(activity, small))
    }

    @Test
    fun hkCardPickerRefusalAndIdentityDialog() {
        // This extra makes the screen open the image picker as soon as it starts.
        val activity = start(HKCardActivity::class.java) { putExtra("extra_open_image_picker", true) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // No verify ticket was passed, so the server refuses the image with INVALID_TICKET. Its
        // reason text appears as the toast, and the button stays disabled.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { activity.viewModel.hkCardResult.value != null }
        assertEquals("核验票据无效，请重新进入", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<View>(R.id.hk_card_btn)!!.isEnabled)

        val dialog = activity.identityDialog
        activity.click(R.id.hk_card)
        dialog.findViewById<View>(R.id.identity_photograph)!!.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Consumes the permission-request intent, so the null check after the denial refers only
        // to a camera intent.
        assertEquals(activity.cameraPermissionRequestCode, shadowOf(activity).nextStartedActivityForResult.requestCode)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("相机权限被用户拒绝过,请自行去设置页开启!", ShadowToast.getTextOfLatestToast())
        // After a denial, a toast is shown and no camera intent is started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        activity.click(R.id.hk_card)
        dialog.findViewById<View>(R.id.identity_photograph)!!.performClick()
        // Discards the second permission-request intent. The grant below reuses the first
        // request's code and permissions.
        shadowOf(activity).nextStartedActivityForResult
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The grant must start exactly one capture intent.
        assertNull("the camera opens once", shadowOf(activity).nextStartedActivityForResult)
        activity.click(R.id.hk_card)
        dialog.findViewById<View>(R.id.identity_take_photo)!!.performClick()
        // The identity_take_photo button starts the gallery picker, not the camera.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // Both the cancel and the close buttons must dismiss a dialog opened from the card view.
        for (id in intArrayOf(R.id.identity_cancel, R.id.identity_dialog_close)) {
            activity.click(R.id.hk_card)
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(id)!!.performClick()
            assertFalse(dialog.isShowing)
        }
        activity.click(R.id.hk_card_close)
        assertTrue(activity.isFinishing)
    }
}
