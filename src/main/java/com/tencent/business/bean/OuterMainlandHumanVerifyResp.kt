/*
 * Carries the same binding, member and verification fields as the OCR response, without the name,
 * ID number, age and gender.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * verifyPass is true whenever a Kotlin caller omits it.
 */
@Keep
data class OuterMainlandHumanVerifyResp(
    val bindTicket: String,
    val familyId: Long,
    val memberId: Long,
    val careType: Int,
    val makeCall: String,
    val encode: Int,
    val avatarData: AvatarData,
    val nickname: String,
    val verifyPass: Boolean = true,
    val verifyFailCode: String,
    val verifyFailReason: String
) : Serializable
