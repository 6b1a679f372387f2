/*
 * Request payload pairing a verify ticket with face image, face video and ID number.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class OuterMainlandHumanVerifyReq(
    val verifyTicket: String,
    val faceImage: String,
    val faceVideo: String,
    val idNum: String
)
