/*
 * Check-in record with its ids, address, city, district, coordinates and check-in time; implements
 * Serializable.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CheckInResp(
    val checkInId: Long,
    val memberId: Long,
    val address: String,
    val poiName: String,
    val city: String,
    val district: String,
    val lat: Double,
    val lng: Double,
    val checkInAt: Long,
) : Serializable
