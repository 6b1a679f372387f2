/*
 * Inflates age_not_qualified_layout and finds each child view once by id, exposing the views as
 * public fields. inflate passes no parent, so the root's layout params are left for setContentView
 * to apply.
 */
package com.tencent.famliyguardian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tencent.famliyguardian.R;

/** Binding of age_not_qualified_layout. */
public final class AgeNotQualifiedLayoutBinding implements ViewBinding {
    private final View rootView;
    /**
     * The back and map controls are held as plain View, so only View methods are available without
     * a cast.
     */
    public final View ageNotQualifiedBack;
    public final TextView ageNotQualifiedDesc;
    public final TextView ageNotQualifiedDisabilityDesc;
    public final View identityHkLink;
    public final View ageNotQualifiedGoMapBtn;

    /**
     * findViewById gives null for an id the layout lacks, and the field keeps that null.
     */
    private AgeNotQualifiedLayoutBinding(View rootView) {
        this.rootView = rootView;
        ageNotQualifiedBack = rootView.findViewById(R.id.age_not_qualified_back);
        ageNotQualifiedDesc = rootView.findViewById(R.id.age_not_qualified_desc);
        ageNotQualifiedDisabilityDesc = rootView.findViewById(R.id.age_not_qualified_disability_desc);
        identityHkLink = rootView.findViewById(R.id.identity_hk_link);
        ageNotQualifiedGoMapBtn = rootView.findViewById(R.id.age_not_qualified_go_map_btn);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** Inflates the layout. */
    public static AgeNotQualifiedLayoutBinding inflate(LayoutInflater inflater) {
        return new AgeNotQualifiedLayoutBinding(inflater.inflate(R.layout.age_not_qualified_layout, null, false));
    }
}
