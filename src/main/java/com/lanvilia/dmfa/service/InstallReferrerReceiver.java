package com.lanvilia.dmfa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilia.dmfa.main.structs.AD;

import java.net.URLDecoder;

/**
 * Receives the store's INSTALL_REFERRER broadcast: its "referrer" extra (URL-encoded), when an http or
 * https link, is the path of the file to download, stored in pref_app_install_referrer_path for
 * MainActivity.installReferrerWork().
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String referrer=intent.getStringExtra("referrer");
			if(referrer==null || referrer.equals("")) return;
			referrer=URLDecoder.decode(referrer, "UTF-8");
			if(!referrer.startsWith("http://") && !referrer.startsWith("https://")) return;
			AD appData=AD.getInstance(context.getApplicationContext());
			AD.applyPrefs(appData.appPrefs.edit().putString("pref_app_install_referrer_path", referrer));
		} catch(Exception e){e.printStackTrace();}
	}
}
