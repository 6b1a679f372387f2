package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 查询残障认证状态-响应
 */
@Keep
data class QueryDisabilityCertStatusResp(
    val exists: Boolean = false,
    val auditStatus: Int = 0,
    val auditStatusDesc: String = "",
    val auditRemark: String = ""
) : Serializable
