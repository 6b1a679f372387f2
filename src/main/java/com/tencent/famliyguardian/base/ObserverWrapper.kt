package com.tencent.famliyguardian.base

import androidx.lifecycle.Observer

/**
 * An Observer that runs [block] with each value; [id] tells a screen's observers apart.
 */
class ObserverWrapper<T>(val id: Int, private val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) = block(t)
}
