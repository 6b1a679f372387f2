/*
 * Fieldless serializable response type; @Keep stops code shrinking from removing or renaming it.
 */
package com.tencent.business.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class ReportCheckInFlagEventResq implements Serializable {
}
