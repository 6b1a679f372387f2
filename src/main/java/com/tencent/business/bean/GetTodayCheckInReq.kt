/*
 * Request for today's check-ins; memberId defaults to 0L when omitted.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class GetTodayCheckInReq(
    val memberId: Long = 0L,
)
