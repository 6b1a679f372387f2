/*
 * Receives HeyTap push data messages through the SDK callback service. After the base class has
 * handled each one, it only logs the message's string form, or a separate line when the message is
 * null.
 */
package com.tencent.timpush.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class TIMPushMessageServiceQAndAbove extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        if (dataMessage != null) {
            TIMPushLog.d("TIMPushMessageServiceQAndAbove", "Receive SptDataMessage:" + dataMessage.toString());
        } else {
            TIMPushLog.d("TIMPushMessageServiceQAndAbove", "Receive null");
        }
    }
}
