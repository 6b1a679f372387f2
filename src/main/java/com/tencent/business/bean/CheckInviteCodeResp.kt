/*
 * Result pairing a bind code with the parent's nickname; implements Serializable.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CheckInviteCodeResp(
    val bindCode: String,
    val parentNickname: String,
) : Serializable
