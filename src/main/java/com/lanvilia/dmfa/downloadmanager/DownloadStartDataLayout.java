package com.lanvilia.dmfa.downloadmanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;

/**
 * Right-drawer row for one offered download: type icon, name and URL, then the action row
 * (watch, download, browse, search, advanced) and the hidden "download started" row that the
 * drawer's download animation reveals.
 */
public class DownloadStartDataLayout extends LinearLayout {

	public View rootView;

	public DownloadStartDataLayout(Context context) {
		super(context);
		inflate(context, R.layout.download_start_data_layout, this);
		rootView = findViewById(R.id.dsd_root);
	}

	public void SetParameters(DownloadStartData dsd) {
		((TextView) findViewById(R.id.dsd_file_name)).setText(dsd.fileName);
		((TextView) findViewById(R.id.dsd_url)).setText(dsd.url);
		((ImageView) findViewById(R.id.dsd_icon)).setImageResource(DownloadsLayout.typeIcon(dsd.fileType));
	}

	public void SetExpanded() {
		rootView.setBackgroundResource(R.color.nav_ddl_odd);
	}
}
