/*
 * Fills two text views from AppPrefs once, in onCreate. Values stored later appear only in a newly
 * created activity.
 */
package com.tencent.famliyguardian.ui.home

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tencent.famliyguardian.R
import storage.AppPrefs

/**
 * The main page: shows the invite that DeepLinkActivity stored for it.
 */
class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_layout)
        val prefs = AppPrefs.getInstance(this)
        // An unset key shows as empty text; !! throws if the layout lacks the view.
        findViewById<TextView>(R.id.welcome_nickname)!!.text = prefs.getString("user_config_invite_nickname", "")
        findViewById<TextView>(R.id.welcome_invite_code)!!.text = prefs.getString("user_config_invite_code", "")
    }
}
