package com.tencent.business.source.remote;

import androidx.annotation.Keep;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.m6_2;
import com.google.gson.annotations.SerializedName;

/**
 *  description : 应用使用时长
 */
@Keep
public final class AppUsageTime {

    /**
     * The JSON keys are pinned here, so renaming or shrinking the fields does not change the names
     * used on the wire.
     */
    @SerializedName("packageName")
    private String packageName;

    /**
     * The usage time is carried as text, not as a number, both in JSON and in this object.
     */
    @SerializedName("usageTime")
    private String usageTime;

    public AppUsageTime(String packageName, String usageTime) {
        m6_2.D(packageName, "packageName");
        m6_2.D(usageTime, "usageTime");
        this.packageName = packageName;
        this.usageTime = usageTime;
    }

    @Override
    public String toString() {
        return "AppUsageTime(packageName='" + packageName + "', usageTime='" + usageTime + "')";
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getUsageTime() {
        return usageTime;
    }

    public final void setPackageName(String packageName) {
        m6_2.D(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final void setUsageTime(String usageTime) {
        m6_2.D(usageTime, "<set-?>");
        this.usageTime = usageTime;
    }


}
