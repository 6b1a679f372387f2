/*
 * Handles an incoming link URI. It reads the type, inviteCode and nickName query parameters and
 * rejects the link unless type is present and the other two values are non-empty. For type
 * "moments", it saves the code and nickname in AppPrefs and then opens WelcomeActivity. Every path
 * ends in finish(), so the activity never stays on screen.
 */
package com.tencent.famliyguardian.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.famliyguardian.base.UiHelpers;
import com.tencent.famliyguardian.ui.home.WelcomeActivity;

import storage.AppPrefs;

/**
 * Deep Link 协议跳转 Activity
 * 协议参数：type、inviteCode、nickName
 *
 * 功能：
 * 1. 接收协议 Intent
 * 2. 解析 type, inviteCode, nickName 参数
 * 3. 根据 type 路由到对应页面
 * 4. 将邀请码昵称存入本地配置供主页面读取
 */
public final class DeepLinkActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or a link without data ends silently, with no toast, unlike the type
        // check below.
        if (intent == null) {
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }

        Log.d("DeepLinkActivity", "收到协议跳转: " + uri);

        // 解析协议参数
        String type = uri.getQueryParameter("type");
        // getQueryParameter returns the first decoded value when a key repeats; an empty type is
        // treated the same as a missing one.
        if (type == null || type.isEmpty()) {
            Log.w("DeepLinkActivity", "协议缺少 type 字段，忽略");
            UiHelpers.showToast(this, "协议格式错误：缺少 type 参数");
            finish();
            return;
        }

        // 解析邀请码和昵称（只存储这两个字段）
        String inviteCode = uri.getQueryParameter("inviteCode");
        // Null becomes "", so the single length check below covers both absent and empty values.
        if (inviteCode == null) {
            inviteCode = "";
        }

        String nickName = uri.getQueryParameter("nickName");
        if (nickName == null) {
            nickName = "";
        }

        Log.d("DeepLinkActivity", "type=" + type + ", inviteCode=" + inviteCode + ", nickName=" + nickName);

        // 验证参数合法性，不合法时直接结束
        if (inviteCode.length() == 0 || nickName.length() == 0) {
            Log.e("DeepLinkActivity", "参数不合法: inviteCode=" + inviteCode + ", nickName=" + nickName);
            finish();
            return;
        }

        // 根据 type 路由
        if ("moments".equals(type)) {
            // 朋友圈协议跳转
            // 1. 存入邀请码信息
            Log.d("DeepLinkActivity", "朋友圈跳转，邀请码: " + inviteCode + ", 昵称: " + nickName);

            // Only the exact, case-sensitive type "moments" reaches here; the values are written
            // before WelcomeActivity starts, and a later link overwrites them.
            AppPrefs prefs = AppPrefs.getInstance(this);
            prefs.putString("user_config_invite_code", inviteCode);
            prefs.putString("user_config_invite_nickname", nickName);

            // 2. 跳转到主页面
            Intent mainIntent = new Intent(this, WelcomeActivity.class);
            // CLEAR_TOP finishes activities above an existing WelcomeActivity, and NEW_TASK starts
            // it in a new task if none exists.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);

            finish();
        } else {
            // 未知的 type
            Log.w("DeepLinkActivity", "未识别的 type: " + type);
            UiHelpers.showToast(this, "不支持的类型: " + type);
            finish();
        }
    }
}
