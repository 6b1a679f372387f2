/*
 * Immutable response holding binding and member data, a verification outcome, and the name, ID
 * number, age and gender values.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OuterMainlandHKCardOCRResp(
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
    val verifyFailReason: String,
    val name: String,
    val idNum: String,
    val age: Int,
    val gender: Int
) : Serializable
