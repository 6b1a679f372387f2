package com.tencent.famliyguardian.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Small shared helpers: toasts and click listeners.
 */
public final class UiHelpers {
    private UiHelpers() {
    }

    /** Shows a short toast. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Runs the action with the view each time it is clicked. */
    public static void onClick(View view, Function1<? super View, Unit> action) {
        view.setOnClickListener(action::invoke);
    }
}
