/*
 * Relays countdown messages posted to this handler as app-wide broadcasts, copying each recognised
 * message's Bundle into an Intent under the "data" extra and choosing the broadcast action from
 * the message code. Messages are handled on the looper passed to the two-argument constructor, or
 * on the creating thread's looper for the one-argument form.
 */
package com.pridenor.easyrent.Service.AccessService.BSAccessService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridenor.easyrent.Constants.Constants;

/**
 * Turns countdown messages into app-wide broadcasts; message codes other than
 * WHAT_COUNTDOWN_FINISHED and WHAT_COUNTDOWN are ignored.
 */
public class BSAccessHandler extends Handler {
    /**
     * Used only to send the broadcasts, and held for as long as the handler lives.
     */
    private Context context;

    public BSAccessHandler(Context context){
        this.context = context;
    }
    public BSAccessHandler(Context context, Looper looper){
        super(looper);
        this.context = context;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case Constants.WHAT_COUNTDOWN_FINISHED:{
                //在这里发送一个中间广播
                Intent intent = new Intent();
                intent.setAction(Constants.COUNTDOWN_FINISHED_BROADCAST_RECEIVER);
                // Message.getData() creates an empty Bundle when none was set, so receivers always
                // find a Bundle under "data".
                intent.putExtra("data", msg.getData());
                context.sendBroadcast(intent);
            }   break;
            case Constants.WHAT_COUNTDOWN:{
                //发送时间的广播
                Intent intent = new Intent();
                intent.setAction(Constants.COUNTDOWN_BROADCAST_RECEIVER);
                intent.putExtra("data", msg.getData());
                context.sendBroadcast(intent);
            }   break;
        }
    }
}
