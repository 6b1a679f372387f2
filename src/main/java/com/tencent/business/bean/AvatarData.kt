/*
 * An empty Serializable type that @Keep keeps whole under code shrinking.
 */
package com.tencent.business.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AvatarData : Serializable
