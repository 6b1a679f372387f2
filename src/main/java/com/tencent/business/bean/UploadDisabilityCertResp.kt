package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 上传残障认证响应
 */
@Keep
data class UploadDisabilityCertResp(
    val certId: Long = 0L
) : Serializable
