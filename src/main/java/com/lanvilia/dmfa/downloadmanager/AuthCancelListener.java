/*
 * Click handler that hides the dialog's credential fields and restores its main rows, storing no
 * credentials.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.view.View;

class AuthCancelListener implements View.OnClickListener
{
	final DownloadFileDialog dialog;

	AuthCancelListener(DownloadFileDialog dialog)
	{
		this.dialog = dialog;
	}
    
    @Override
    public void onClick(View v)
    {
		dialog.authorizationCredentialsCancel();
    }
}
