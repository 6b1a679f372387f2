/*
 * Request body holding a check-in's coordinates, address, place name and remark.
 */
package com.tencent.business.bean

import androidx.annotation.Keep

@Keep
data class CheckInReq(
    val lat: Double,
    val lng: Double,
    val address: String,
    val poiName: String,
    val remark: String,
)
