/*
 * Runs one background thread that polls the push page and sleeps the configured seconds between
 * polls, skipping the fetch while pushes are disabled. A fetched JSON message is dropped when it
 * has no id, has type none, or has the id already stored. Otherwise its fields are saved, a
 * notification is posted, and then the notified ids are recorded.
 */
package com.lanvilia.dmfa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.service.structs.PushMessageTypes;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every pref_push_message_refresh_rate seconds (while pref_push_message_is_enabled) asks the
 * server's push page for the current message, JSON {"id":N,"type":PushMessageTypes,"url":"...","text":"..."}.
 * A new one (its id differs from pref_push_message_database_id) is stored in the pref_push_message_*
 * keys that MainActivity.pushMessageWork() reads, and a notification that opens the app is posted.
 */
public class PushService extends Service
{
	AD appData;
	/**
	 * The only poll thread; null means none runs, so repeated start commands do not start a second
	 * one.
	 */
	Thread pollThread;

	@Override
	public IBinder onBind(Intent intent) {return null;}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		appData=AD.getInstance(getApplicationContext());
		if(pollThread==null)
		{
			pollThread=new Thread(new Runnable()
			{
				public void run()
				{
					while(!Thread.currentThread().isInterrupted())
					{
						if(appData.appPrefs.getBoolean("pref_push_message_is_enabled", ADDef.DEFLT_PUSH_MESSAGE_IS_ENABLED)) checkPushMessage();
						// The rate is in seconds and read anew each pass, so a change applies
						// after the current sleep; an interrupt during the sleep ends the thread.
						try {Thread.sleep(1000L*appData.appPrefs.getLong("pref_push_message_refresh_rate", ADDef.DEFLT_PUSH_MESSAGE_REFRESH_RATE));}
						catch(InterruptedException e) {return;}
					}
				}
			});
			pollThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Interrupting wakes the sleeping thread, which returns; clearing the field lets a later
		// start command create a new one.
		if(pollThread!=null) pollThread.interrupt();
		pollThread=null;
		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////
	void checkPushMessage()
	{
		HttpURLConnection connection=null;
		try
		{
			connection=(HttpURLConnection)new URL(appData.appPrefs.getString("pref_app_push_service_page", ADDef.DEFLT_APP_PUSH_SERVICE_PAGE)).openConnection();
			// With 15 s limits on connect and read, a stalled server delays the loop by at most
			// about that much per stage.
			connection.setConnectTimeout(15000); connection.setReadTimeout(15000);
			if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK) return;
			BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body=new StringBuilder(); String line;
			while((line=reader.readLine())!=null) body.append(line);
			reader.close();
			JSONObject message=new JSONObject(body.toString());
			if(!message.has("id")) return;
			int id=message.getInt("id");
			String type=message.optString("type", PushMessageTypes.none);
			// An id equal to the stored one was already handled, so the same id is notified only
			// once unless another id is stored in between.
			if(id==appData.appPrefs.getInt("pref_push_message_database_id", ADDef.DEFLT_PUSH_MESSAGE_DATABASE_ID) || type.equals(PushMessageTypes.none)) return;
			String text=message.optString("text", "");
			AD.applyPrefs(appData.appPrefs.edit().putInt("pref_push_message_database_id", id).putString("pref_push_message_type", type)
					.putString("pref_push_message_url", message.optString("url", "")).putString("pref_push_message_text", text));
			showNotification(id, text);
			// Reached only if showNotification returns; if it throws, the catch skips this write
			// while the message fields above stay stored.
			AD.applyPrefs(appData.appPrefs.edit().putInt("pref_push_message_natoficated_database_id", id).putInt("pref_push_message_id", id));
		}
		catch(Exception e) {e.printStackTrace();}
		finally {if(connection!=null) connection.disconnect();}
	}

	//////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private void showNotification(int id, String text)
	{
		Intent openApp=new Intent(getApplicationContext(), MainActivity.class);
		openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the message id as request code gives each id its own pending intent;
		// FLAG_UPDATE_CURRENT refreshes one with the same id.
		PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(), id, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification=new Notification.Builder(getApplicationContext())
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
