/*
 * Holds an app's package name and usage time, both as strings, mapped to the JSON keys
 * "packageName" and "usageTime" by Gson. The constructor and setters check each argument with
 * Kotlin's null checks, so a null passed through them throws instead of being stored.
 */
package com.tencent.business.source.remote;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 *  description : 应用使用时长
 */
@Keep
public final class AppUsageTime {

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("usageTime")
    private String usageTime;

    public AppUsageTime(String packageName, String usageTime) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(usageTime, "usageTime");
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
        // A null argument throws here, and the error names the parameter as "<set-?>".
        Intrinsics.checkNotNullParameter(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final void setUsageTime(String usageTime) {
        Intrinsics.checkNotNullParameter(usageTime, "<set-?>");
        this.usageTime = usageTime;
    }


}
