/*
 * Robolectric tests that drive the app's activities, services, widget provider and zoom view on
 * the shadowed Android framework. They check results through shadows, prefs and logs. Several
 * tests idle the main looper or wait on the push thread before asserting, because the code under
 * test works through broadcasts or background tasks. Each test starts from a new application, so
 * AppPrefs begins empty.
 */
package com.tencent.famliyguardian

import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.tencent.business.keepalive.main.KeepAliveService
import com.tencent.business.widget.FamilyGuardianWidgetV2
import com.tencent.famliyguardian.service.FamilyHmsMessageService
import com.tencent.famliyguardian.ui.DeepLinkActivity
import com.tencent.famliyguardian.ui.ZoomableImageView
import com.tencent.famliyguardian.ui.home.WelcomeActivity
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils
import com.tencent.timpush.oppo.TIMPushMessageServiceQAndAbove
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import storage.AppPrefs
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Read anew on each access, so it is always the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A new AppPrefs on each access still reads the same preferences file.
     */
    private val prefs get() = AppPrefs.getInstance(app)

    @Test
    fun welcomeShowsStoredInviteOrNothing() {
        // setup runs create, start and resume, so onCreate has filled the views by now.
        var activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("", activity.findViewById<TextView>(R.id.welcome_nickname)!!.text.toString())
        // Stored after the first activity was built, so only the second activity shows it.
        prefs.putString("user_config_invite_nickname", "奶奶")
        activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("奶奶", activity.findViewById<TextView>(R.id.welcome_nickname)!!.text.toString())
    }

    @Test
    fun widgetUpdateDrawsStateAndTapOpensWelcome() {
        // The signed-in state is stored before the widget exists, so the widget's first update
        // draws the signed-in icon.
        prefs.putBoolean("is_signed_in", true)
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(FamilyGuardianWidgetV2::class.java, R.layout.widget_family_guardian)
        // Creating the widget is expected to start KeepAliveService as a side effect.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val view = manager.getViewFor(id)
        val icon = view.findViewById<ImageView>(R.id.widget_icon)!!.drawable
        assertEquals(R.drawable.sign_in, shadowOf(icon).createdFromResId)
        // The click fires the container's pending intent, which the shadow records as the next
        // started activity.
        view.findViewById<android.view.View>(R.id.widget_container)!!.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("trigger_signed_in", false) && opened.getBooleanExtra("from_widget", false))
    }

    @Test
    fun widgetSosAndPlacement() {
        app.sendBroadcast(Intent("com.tencent.famliyguardian.WIDGET_SOS_TRIGGER").setPackage(app.packageName))
        // Broadcasts are delivered on the main looper, so idle runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val widget = Intent().setClass(app, FamilyGuardianWidgetV2::class.java)
        // The explicit component routes the enable and disable actions to the provider alone.
        app.sendBroadcast(Intent(widget).setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("widget_added", false))
        app.sendBroadcast(Intent(widget).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        shadowOf(Looper.getMainLooper()).idle()
        // The default of true makes this check fail if the key were missing instead of set to
        // false.
        assertFalse(prefs.getBoolean("widget_added", true))
    }

    /**
     * Builds the deep-link activity with a VIEW intent and runs only onCreate, so a finish there
     * shows in isFinishing.
     */
    private fun deepLink(query: String) = Robolectric.buildActivity(
        DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("famliyguardian://open?$query"))
    ).create().get()

    @Test
    fun deepLinkStoresInviteAndOpensWelcome() {
        // The nickname is percent-encoded UTF-8 and is expected back decoded.
        val activity = deepLink("type=moments&inviteCode=AB12&nickName=%E5%A5%B6%E5%A5%B6")
        assertTrue(activity.isFinishing)
        assertEquals("AB12", prefs.getString("user_config_invite_code", null))
        assertEquals("奶奶", prefs.getString("user_config_invite_nickname", null))
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the platform has already decoded each value once
        deepLink("type=moments&inviteCode=AB%2B12&nickName=100%25")
        // "%2B" comes back as a literal "+" rather than a space, and the stored "100%" shows that
        // no second decoding took place.
        assertEquals("AB+12", prefs.getString("user_config_invite_code", null))
        assertEquals("100%", prefs.getString("user_config_invite_nickname", null))
    }

    @Test
    fun deepLinkRejectsBadLinks() {
        // A link without a type, one with an unknown type and one with an empty invite code each
        // finish at once. The toast text is checked after the first two.
        assertTrue(deepLink("inviteCode=AB12&nickName=n").isFinishing)
        assertEquals("协议格式错误：缺少 type 参数", ShadowToast.getTextOfLatestToast())
        assertTrue(deepLink("type=other&inviteCode=AB12&nickName=n").isFinishing)
        assertEquals("不支持的类型: other", ShadowToast.getTextOfLatestToast())
        assertTrue(deepLink("type=moments&inviteCode=&nickName=n").isFinishing)
        // nextStartedActivity pops queued starts, so null here means none of the three rejected
        // links started an activity.
        assertNull(prefs.getString("user_config_invite_code", null))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Posts a countdown through ThreadUtils.execute and blocks until it runs, giving the service's
     * queued push work its turn before the checks.
     */
    private fun drainPushThread() = CountDownLatch(1).also { latch -> ThreadUtils.execute { latch.countDown() } }.await()

    @Test
    fun hmsMessagePostsNotificationAndPlaysSound() {
        val push = Intent().putExtra("sound", "family_01").putExtra("title", "提醒")
            .putExtra("content", "该吃药了").putExtra("url", "")
        // Every data source gets media info with a 100 ms duration and no preparation delay, which
        // ShadowMediaPlayer needs before it can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // startCommand delivers the push extras as if the system had started the service.
        val service = Robolectric.buildService(FamilyHmsMessageService::class.java, push).create().startCommand(0, 1).get()
        drainPushThread()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        assertEquals("提醒", shadowOf(notification).contentTitle)
        assertEquals("该吃药了", shadowOf(notification).contentText)
        // With an empty url extra, the notification's tap still targets WelcomeActivity.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(R.raw.family_01, shadowOf(service.mediaPlayer).sourceResId)
    }

    @Test
    fun hmsMessageWithoutTitlePostsNothingAndTokenIsStored() {
        val push = Intent().putExtra("sound", "family_01").putExtra("content", "该吃药了")
        Robolectric.buildService(FamilyHmsMessageService::class.java, push).create().startCommand(0, 1)
        drainPushThread()
        // Without a title, no notification is posted.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
        Robolectric.buildService(FamilyHmsMessageService::class.java, Intent().putExtra("token", "t-1")).create().startCommand(0, 1)
        // A token extra alone is stored under IM_TOKEN, and the check comes without waiting on the
        // push thread.
        assertEquals("t-1", prefs.getString("IM_TOKEN", null))
    }

    @Test
    fun oppoDataMessageIsLogged() {
        Robolectric.buildService(TIMPushMessageServiceQAndAbove::class.java, Intent().putExtra("content", "hi")).create().startCommand(0, 1)
        // A log line under the service's class-name tag must quote the content extra.
        assertTrue(ShadowLog.getLogsForTag("TIMPushMessageServiceQAndAbove").any { it.msg.contains("content='hi'") })
    }

    /**
     * Copies the view's 3x3 image matrix into nine floats, indexed by the Matrix constants.
     */
    private fun values(view: ZoomableImageView) = FloatArray(9).also { view.imageMatrix.getValues(it) }

    /**
     * points holds x,y pairs, one pair per pointer, so two pairs make a two-finger event, and
     * pointer ids follow index order. Each event's time is start plus the offset, so increasing
     * offsets keep the events in order.
     */
    private fun touch(view: ZoomableImageView, action: Int, time: Long, vararg points: Float): Boolean {
        val count = points.size / 2
        val props = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        val start = SystemClock.uptimeMillis()
        return view.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun zoomableImageFitsPansZoomsAndResets() {
        // Setting the src attribute checks that the XML constructor loads the drawable.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/sign_in").build()
        assertNotNull(ZoomableImageView(app, attrs).drawable)
        val view = ZoomableImageView(app, null)
        view.setImageDrawable(BitmapDrawable(app.resources, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)))
        // Fit example: a 400x200 image in an 800x800 view scales by min(800/400, 800/200) = 2 to
        // 800x400. It is centred (800 - 400) / 2 = 200 from the top.
        view.layout(0, 0, 800, 800)
        assertEquals(2f, values(view)[Matrix.MSCALE_X])
        assertEquals(200f, values(view)[Matrix.MTRANS_Y])
        // pinch: two fingers 200 apart spread to 800 apart, a factor the zoom caps at maxScale
        touch(view, MotionEvent.ACTION_DOWN, 0, 300f, 400f)
        // The pointer index shifted into the action marks pointer 1 as the one going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 300f, 400f, 500f, 400f)
        // At each step both fingers move 60 outward, going from 200 apart to 800 apart at step 5.
        // That is a factor of 4 over the fitted scale of 2.
        for (step in 1..5) touch(view, MotionEvent.ACTION_MOVE, 10L + 20 * step, 300f - 60 * step, 400f, 500f + 60 * step, 400f)
        touch(view, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 0f, 400f, 800f, 400f)
        touch(view, MotionEvent.ACTION_UP, 140, 0f, 400f)
        assertEquals(view.maxScale, values(view)[Matrix.MSCALE_X], 0.001f)
        // a long drag to the right stops at the image's left edge
        touch(view, MotionEvent.ACTION_DOWN, 1000, 100f, 100f)
        // The 600-pixel move is clamped: the translation ends at 0 instead of moving the image's
        // left edge inside the view.
        touch(view, MotionEvent.ACTION_MOVE, 1020, 700f, 100f)
        touch(view, MotionEvent.ACTION_UP, 1030, 700f, 100f)
        assertEquals(0f, values(view)[Matrix.MTRANS_X], 0.01f)
        // double tap fits again
        touch(view, MotionEvent.ACTION_DOWN, 2000, 400f, 400f)
        touch(view, MotionEvent.ACTION_UP, 2010, 400f, 400f)
        // The second down comes 90 ms after the first up and completes the double tap, so the
        // scale is back at 2 before any up arrives.
        touch(view, MotionEvent.ACTION_DOWN, 2100, 400f, 400f)
        assertEquals(2f, values(view)[Matrix.MSCALE_X])
    }
}
