/*
 * Inflates hk_card_layout and finds the card view, its button, its close control and the loading
 * view once by id. Each field is a plain View and is null if the layout lacks that id.
 */
package com.tencent.famliyguardian.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.tencent.famliyguardian.R;

/** Binding of hk_card_layout. */
public final class HkCardLayoutBinding implements ViewBinding {
    private final View rootView;
    public final View hkCard;
    public final View hkCardBtn;
    public final View hkCardClose;
    public final View loadingView;

    private HkCardLayoutBinding(View rootView) {
        this.rootView = rootView;
        hkCard = rootView.findViewById(R.id.hk_card);
        hkCardBtn = rootView.findViewById(R.id.hk_card_btn);
        hkCardClose = rootView.findViewById(R.id.hk_card_close);
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    public static HkCardLayoutBinding inflate(LayoutInflater inflater) {
        // With no parent the root comes back unattached, ready for setContentView.
        return new HkCardLayoutBinding(inflater.inflate(R.layout.hk_card_layout, null, false));
    }
}
