package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Small shared helpers: toasts and click listeners.
 */
public final class m6_2 {
    private m6_2() {
    }

    /** Shows a short toast. */
    public static void P0(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Runs the action with the view each time it is clicked. */
    public static void Q0(View view, Function1<? super View, Unit> action) {
        view.setOnClickListener(action::invoke);
    }
}
