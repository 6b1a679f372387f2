/*
 * Inflates disability_identity_layout and finds its back control, certificate-number texts, name
 * and ID inputs, submit button and loading view once. It keeps them in public final fields for the
 * activity.
 */
package com.tencent.famliyguardian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tencent.famliyguardian.R;

/** Binding of disability_identity_layout. */
public final class DisabilityIdentityLayoutBinding implements ViewBinding {
    private final View rootView;
    public final View disabilityBack;
    public final TextView certNoText;
    public final TextView certNoHelpLink;
    /**
     * The two inputs are typed EditText, so callers can read their text or add a TextWatcher
     * without casting.
     */
    public final EditText nameInput;
    public final EditText idCardInput;
    public final View disabilitySubmitBtn;
    public final View loadingView;

    /**
     * Lookups run once here; a missing id leaves its field null.
     */
    private DisabilityIdentityLayoutBinding(View rootView) {
        this.rootView = rootView;
        disabilityBack = rootView.findViewById(R.id.disability_back);
        certNoText = rootView.findViewById(R.id.cert_no_text);
        certNoHelpLink = rootView.findViewById(R.id.cert_no_help_link);
        nameInput = rootView.findViewById(R.id.name_input);
        idCardInput = rootView.findViewById(R.id.id_card_input);
        disabilitySubmitBtn = rootView.findViewById(R.id.disability_submit_btn);
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    public static DisabilityIdentityLayoutBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the inflated root unattached.
        return new DisabilityIdentityLayoutBinding(inflater.inflate(R.layout.disability_identity_layout, null, false));
    }
}
