/*
 * Builds one row per scanned video file inside the video_list layout, with the empty-list label
 * shown only when there are none. The list is rebuilt on creation, whenever the screen is shown,
 * and when the model reports new file-manager data. A row tap hands the file path to MainActivity,
 * which starts playback.
 */
package com.lanvilia.dmfa.videoplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.FilesLayout;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;

import java.io.File;
import java.util.Observable;

/**
 * Video screen: lists the scanned videos (appData.videoFiles); a tap plays one full screen.
 */
public class VideoPlayerFragment extends MyFragment
{
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
		// appData is fetched here only when it has not already been set.
		if (appData == null)
			appData = AD.getInstance(getActivity().getBaseContext());
		setHasOptionsMenu(true);
		showVideoList();
		return rootView;
	}

	//*******************************************************************************************
	public void showVideoList()
	{
		// showCalled or update can arrive before onCreateView, when there is no view to fill yet.
		if (rootView == null)
			return;
		LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.video_list);
		// Clearing first keeps repeated rebuilds from stacking duplicate rows.
		listLayout.removeAllViews();
		rootView.findViewById(R.id.video_no_files).setVisibility(appData.videoFiles.size() > 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < appData.videoFiles.size(); i++)
		{
			File oFile = appData.videoFiles.get(i);
			FilesLayout row = new FilesLayout(mActivity);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.SetParameters(oFile.getName(), oFile.length(), FileTypes.video, false, oFile.getAbsolutePath(), 0, appData.folderPathImageThumbs);
			row.checkBox.setVisibility(View.GONE);
			// The listener sits on the row's inner rootView, so v.getParent() is the FilesLayout
			// whose absolutePath holds the file to play.
			row.rootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The callback is taken lazily from the hosting activity, which may not be
					// attached when the fragment is created.
					if (myCallback == null)
						myCallback = (MainActivity) getActivity();
					if (myCallback != null)
						myCallback.sendToActivity(((FilesLayout) v.getParent()).absolutePath, "startVideoAtVideoPlayer");
				}
			});
			listLayout.addView(row);
		}
	}

	//*******************************************************************************************
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing drops items a previous screen left in the shared menu before the title is set.
		menu.clear();
		getActionBar().setSubtitle(null);
		getActionBar().setTitle(R.string.video_player_title);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume()
	{
		// Until initialized is set, each resume tells the activity that the video screen has
		// loaded.
		if (!initialized)
		{
			if (myCallback == null)
				myCallback = (MainActivity) getActivity();
			if (myCallback != null)
				myCallback.sendToActivity(null, "fragmentLoadedVideo");
		}
		super.onResume();
	}

	@Override
	public void showCalled()
	{
		showVideoList();
		super.showCalled();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		ObserverData thisData = (ObserverData) data;
		// Only a file-manager home-data update means the video list may have changed; other
		// observer events are ignored.
		if (thisData.mState == ModelStates.fileManager && thisData.mAction == LauncherModelActions.fileManagerHomePageDataUpdate)
			showVideoList();
	}
}
