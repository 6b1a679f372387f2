/*
 * Single-field request body holding the ID card value to query.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class QueryDisabilityCertStatusReq(
    val idCard: String
)
