/*
 * Click handler that hides the credential fields and stores a non-empty username and password
 * pair.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.view.View;

class AuthOkListener implements View.OnClickListener
{
	final DownloadFileDialog dialog;

	AuthOkListener(DownloadFileDialog dialog)
	{
		this.dialog = dialog;
	}
    
    @Override
    public void onClick(View v)
    {
		dialog.authorizationCredentialsOK();
    }
}
