/*
 * Request that carries a single bind code to be checked.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class CheckInviteCodeReq(
    val bindCode: String,
)
