/*
 * Each click steps the dialog's part count 1, 2, 4, 8 and back to 1, shows it and stores it as a
 * string under the preference key onCreate reads.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.view.View;

import com.lanvilia.dmfa.main.structs.AD;

class PartCountListener implements View.OnClickListener
{
	final DownloadFileDialog dialog;

	PartCountListener(DownloadFileDialog dialog)
	{
		this.dialog = dialog;
	}
    
    @Override
    public void onClick(View v)
    {
        switch (dialog.partCount){
        case 1:
        	dialog.partCount = 2;
        	break;
        case 2:
        	dialog.partCount = 4;
        	break;
        case 4:
        	dialog.partCount = 8;
        	break;
        case 8:
        	dialog.partCount = 1;
        	break;
        // Any other stored count, such as 3, stays unchanged but is still shown and saved again.
        default:
        	break;
        }
        dialog.txtPart.setText(String.valueOf(dialog.partCount));
        AD.applyPrefs(dialog.appData.appPrefs.edit().putString("pref_download_parallel_download_part_count", dialog.partCount.toString()));
    }
}
