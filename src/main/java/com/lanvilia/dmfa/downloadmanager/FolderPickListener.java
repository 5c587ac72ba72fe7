/*
 * Click handler on the folder row that opens the folder picker; when it closes, the dialog reloads
 * its stored preferences.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.view.View;

class FolderPickListener implements View.OnClickListener
{
	final DownloadFileDialog dialog;

	FolderPickListener(DownloadFileDialog dialog)
	{
		this.dialog = dialog;
	}
    
    @Override
    public void onClick(View v)
    {
		dialog.startFolderPickIntent();
    }
}
