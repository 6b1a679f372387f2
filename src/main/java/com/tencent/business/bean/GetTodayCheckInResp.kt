/*
 * Says whether today has a check-in, alongside the list of CheckInResp records.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GetTodayCheckInResp(
    val hasCheckIn: Boolean,
    val list: List<CheckInResp>,
) : Serializable
