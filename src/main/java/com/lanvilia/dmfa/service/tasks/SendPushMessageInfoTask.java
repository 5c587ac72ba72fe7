/*
 * Sends one GET per task and yields true only on HTTP 200. Any exception yields false instead.
 */
package com.lanvilia.dmfa.service.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports what became of a push message to the server's push-info page:
 * GET pref_app_send_push_message_info_page + "&id=<database id>&result=<PushMessageInfoTypes>".
 */
public class SendPushMessageInfoTask extends AsyncTask<String, Void, Boolean>
{
	AD appData;
	int notificationDbId;
	String result;

	public SendPushMessageInfoTask(Context context, int notificationDbId, String result)
	{
		this.appData=AD.getInstance(context);
		this.notificationDbId=notificationDbId;
		this.result=result;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		HttpURLConnection connection=null;
		try
		{
			String page=appData.appPrefs.getString("pref_app_send_push_message_info_page", ADDef.DEFLT_APP_SEND_PUSH_MESSAGE_INFO_PAGE);
			// The page is joined with "&", so the stored page must already carry a query string;
			// only the result text is URL-encoded.
			URL url=new URL(page+"&id="+notificationDbId+"&result="+URLEncoder.encode(result, "UTF-8"));
			connection=(HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// The response body is never read; only the status code decides the result.
			return connection.getResponseCode()==HttpURLConnection.HTTP_OK;
		}
		catch(Exception e) {e.printStackTrace(); return false;}
		finally {if(connection!=null) connection.disconnect();}
	}
}
