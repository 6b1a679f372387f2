package com.tencent.business.bean

import androidx.annotation.Keep

/**
 * 上报签到标记事件请求体
 */
@Keep
data class ReportCheckInFlagEventReq(
    val reportFlag: Int = 1
)
