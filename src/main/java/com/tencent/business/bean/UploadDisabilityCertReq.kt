package com.tencent.business.bean

import androidx.annotation.Keep

/**
 * 上传残障认证请求
 */
@Keep
data class UploadDisabilityCertReq(
    val frontImage: String? = null,
    val backImage: String? = null,
    val idCard: String,
    val name: String,
    val certNo: String
)
