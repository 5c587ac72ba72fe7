/*
 * Click handler on the authorization row that shows the credential fields and hides the dialog's
 * other rows.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.view.View;

class AuthChangeListener implements View.OnClickListener
{
	final DownloadFileDialog dialog;

	AuthChangeListener(DownloadFileDialog dialog)
	{
		this.dialog = dialog;
	}
    
    @Override
    public void onClick(View v){
		dialog.authorizationCredentialsChangeClicked();
    }
}
