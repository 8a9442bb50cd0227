/*
 * Sends a game action to the server through the JSON-RPC web service and reports the result to a
 * Handler as message 3 (with the response bundle) or 4. The Handler from getHandler shows
 * qualifying response text as a toast and forwards success or failure to an optional listener.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

public class GameSubmitUtility {

	private static final int HANDLER_SUCCSS = 3;
	private static final int HANDLER_FAIL = 4;

	/**
	 * On success the web service bundle is forwarded as message 3, on failure message 4 is sent.
	 */
	public static void submitGamePoint(final Handler handler, final Context context, String qmid, final String gameCode){
		WebService ws = new JSONRPCWebService(new WebServiceCallback() {
			
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				if(handler != null){
					handler.sendEmptyMessage(HANDLER_FAIL);
				}
			}
			
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> activeRecords, Bundle bundle) {
				if(handler != null){
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_SUCCSS;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		});
		// The outcome arrives later through the callback above; this method returns without
		// waiting.
		GameModule.submitGameAction(ws,qmid,gameCode);
	}
	
	/**
	 * Uses the default handler without a listener, so the only visible effect is the possible
	 * toast.
	 */
	public static void submitGamePoint(final Context context, String qmid, final String gameCode){
		submitGamePoint(getHandler(context), context, qmid, gameCode);
	}
	
	public static Handler getHandler(final Context context){
		return getHandler(context,null);
	}
	
	/**
	 * The no-argument Handler() binds to the calling thread's Looper, so this must be called on a
	 * thread that has one, such as the main thread.
	 */
	public static Handler getHandler(final Context context,final  GameSubmitCustomResultListener customResultListner){
		Handler gameSubmitHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SUCCSS:
					Bundle bundle = msg.getData();
					String response = bundle.getString("gameResponseText");
					String responseHeader = bundle.getString("gameResponseHeaderText");
					// A toast appears only when the response and header are both non-empty, the
					// response is not just whitespace, and it does not contain "max" in any case;
					// "You reached MAX points" shows nothing.
					if(!TextUtils.isEmpty(response) && !response.toLowerCase().contains("max") && !TextUtils.isEmpty(responseHeader) && !TextUtils.isEmpty(response.trim()))
						ActivityUtility.showSmartToastMessage(context, response);
					if(customResultListner!=null){
						customResultListner.onGameSubmitSuccess();
					}
					break;
				// Every other message code, including the failure code 4, counts as a failure for
				// the listener.
				default:
					if(customResultListner!=null){
						customResultListner.onGameSubmitFail();
					}
					super.handleMessage(msg);
				}
				
			}
			
		};
		
		return gameSubmitHandler;
	}
	
	public interface GameSubmitCustomResultListener{
		public void onGameSubmitSuccess();
		public void onGameSubmitFail();
	}
}
