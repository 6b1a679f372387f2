/*
 * OCR request with a verify ticket and card image string; delayBindDevice defaults to false.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class OuterMainlandHKCardOCRReq (
    val delayBindDevice: Boolean = false,
    val verifyTicket: String,
    val hkCardImage: String,
)
