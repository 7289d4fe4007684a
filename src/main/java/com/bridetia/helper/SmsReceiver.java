/*
 * Watches incoming SMS for a message containing a fixed Persian keyword and takes the first run of
 * digits in it. When that number has exactly five digits, it is sent over LocalBroadcastManager as
 * "CODE_BROADCAST" with the extra "INTENT_CODE", and abortBroadcast stops an ordered delivery from
 * reaching lower-priority receivers.
 */
package com.bridetia.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras(); //---get the SMS message passed in---
        SmsMessage[] msgs = null;
        String msg_from;
        if (bundle != null) {//---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            // Each PDU is decoded and checked as its own message, so a long SMS that arrives in
            // parts is examined part by part.
            for (Object pdu : pdus) {
                msgs = new SmsMessage[]{
                        SmsMessage.createFromPdu((byte[]) pdu)
                };
                String msgBody = msgs[0].getMessageBody();
                msg_from = msgs[0].getOriginatingAddress();
                if (msgBody.contains("نسیم")) {
                    Pattern p = Pattern.compile("[0-9]+");
                    Matcher m = p.matcher(msgBody);
                    // only the first number is checked; a five-digit one is sent on as the code
                    if (m.find()) {
                        // For a body holding 12345 followed by 678, only 12345 is taken and sent;
                        // if the first number were 1234567 nothing would be sent.
                        String intentCode = m.group(0);
                        if (intentCode.length() == 5) {
                            Intent broadcastCode = new Intent("CODE_BROADCAST");
                            broadcastCode.putExtra("INTENT_CODE", intentCode);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastCode);
                            abortBroadcast();
                        }
                    }
                }
            }
        }
    }
}
