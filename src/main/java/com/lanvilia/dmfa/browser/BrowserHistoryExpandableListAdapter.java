/*
 * Turns a flat list of visited sites into date-labelled groups for an expandable history list, and
 * lets the user delete single entries. createGroups copies the list, sorts it by lastVisitTime and
 * files each site under a key. historyCategories holds the keys in first-seen order, and
 * historyCollections maps each key to its sites. Every group and child getter goes through both
 * structures, first from index to key and then from key to list. Deleting a row removes the site
 * from the shared historyItems list, saves through AD.writePrefs and rebuilds the groups before
 * refreshing the view.
 */
package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.dwidm.vmateidm.view.R;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.structs.AD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowserHistoryExpandableListAdapter extends BaseExpandableListAdapter {

	private Context cAct;
	/**
	 * The caller's list itself, not a copy, so deletions made here change it.
	 */
	ArrayList historyItems;
	/**
	 * Group keys in the order they were first created; group positions index this list.
	 */
	ArrayList historyCategories;
	/**
	 * Maps each group key to the list of sites shown under it.
	 */
	Map historyCollections;

	public BrowserHistoryExpandableListAdapter(Context context, ArrayList historys) {
		cAct = context;
		this.historyItems = historys;
		this.createGroups();
	}

	/**
	 * Each call replaces both structures, so it can be rerun after a deletion without leaving
	 * stale groups.
	 */
	@SuppressLint("NewApi")
	private void createGroups() {

		historyCollections = new HashMap();
		historyCategories = new ArrayList();
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		// A copy is sorted so that the caller's list keeps its own order.
		ArrayList<VisitedSites> sortedSites = new ArrayList<VisitedSites>();
		for (int i = 0; i < historyItems.size(); i++) {
			sortedSites.add((VisitedSites) historyItems.get(i));
		}

		// Ascending order puts the oldest visits first, so groups and the rows within them run
		// from oldest to newest. A time of 0 sorts before any positive time, which makes "..." the
		// first group when present.
		Collections.sort(sortedSites, new Comparator<VisitedSites>() {
			@Override
			public int compare(VisitedSites historyOne, VisitedSites historyTwo) {

				if (historyOne.lastVisitTime < historyTwo.lastVisitTime)
					return -1;
				if (historyOne.lastVisitTime > historyTwo.lastVisitTime)
					return 1;
				return 0;
			}
		});

		// group by day, by month for other years; entries without a visit time go to "..."
		for (int i = 0; i < sortedSites.size(); i++) {
			if (sortedSites.get(i).lastVisitTime == 0) {
				if (!historyCollections.containsKey("...")) {
					historyCollections.put("...", new ArrayList<VisitedSites>());
					historyCategories.add("...");
				}
				((ArrayList<VisitedSites>) historyCollections.get("...")).add(sortedSites.get(i));
			} else {
				date.setTimeInMillis(sortedSites.get(i).lastVisitTime);
				// Visits from another year are grouped per month. The key is the month name and
				// year, or before API 9 a zero-padded month number, a slash and the year; month
				// index 2 gives "03/".
				if (date.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
					String key = "";
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
						key = date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
					} else {
						if (date.get(Calendar.MONTH) + 1 > 9) {
							key += (date.get(Calendar.MONTH) + 1) + "/";
						} else {
							key += "0" + (date.get(Calendar.MONTH) + 1) + "/";
						}
					}
					key += date.get(Calendar.YEAR);
					if (!historyCollections.containsKey(key)) {
						historyCollections.put(key, new ArrayList<VisitedSites>());
						historyCategories.add(key);
					}
					((ArrayList<VisitedSites>) historyCollections.get(key)).add(sortedSites.get(i));
				} else {
					// The year already matches here, so an equal month and day means the visit was
					// today.
					if ((date.get(Calendar.MONTH) == now.get(Calendar.MONTH))
							&& date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
						String key = "";
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
							// The month name is padded with spaces so the day can go in front and
							// the year after.
							key = " " + date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
						} else {
							if (date.get(Calendar.MONTH) + 1 > 9) {
								key = "/" + (date.get(Calendar.MONTH) + 1) + "/";
							} else {
								key = "/0" + (date.get(Calendar.MONTH) + 1) + "/";
							}
						}

						// Days below 10 get a leading zero, so day 5 gives "05" before the month
						// part and the year.
						if (date.get(Calendar.DAY_OF_MONTH) > 9) {
							key = date.get(Calendar.DAY_OF_MONTH) + key + date.get(Calendar.YEAR);
						} else {
							key = "0" + date.get(Calendar.DAY_OF_MONTH) + key + date.get(Calendar.YEAR);
						}

						// The suffix only marks the key. On another day the same visits fall under
						// the plain day key built in the branch below.
						key += " - " + cAct.getResources().getString(R.string.bhw_today_txt);
						if (!historyCollections.containsKey(key)) {
							historyCollections.put(key, new ArrayList<VisitedSites>());
							historyCategories.add(key);
						}
						((ArrayList<VisitedSites>) historyCollections.get(key)).add(sortedSites.get(i));
					} else {
						String key = "";
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
							key = " " + date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " ";
						} else {
							if (date.get(Calendar.MONTH) + 1 > 9) {
								key = "/" + (date.get(Calendar.MONTH) + 1) + "/";
							} else {
								key = "/0" + (date.get(Calendar.MONTH) + 1) + "/";
							}
						}
						if (date.get(Calendar.DAY_OF_MONTH) > 9) {
							key = date.get(Calendar.DAY_OF_MONTH) + key + date.get(Calendar.YEAR);
						} else {
							key = "0" + date.get(Calendar.DAY_OF_MONTH) + key + date.get(Calendar.YEAR);
						}
						if (!historyCollections.containsKey(key)) {
							historyCollections.put(key, new ArrayList<VisitedSites>());
							historyCategories.add(key);
						}
						((ArrayList<VisitedSites>) historyCollections.get(key)).add(sortedSites.get(i));
					}
				}
			}
		}
	}

	@Override
	public VisitedSites getChild(int groupPosition, int childPosition) {
		// Resolves the group position to its key, then the key to that group's list.
		return ((ArrayList<VisitedSites>) historyCollections.get(historyCategories.get(groupPosition))).get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions and shift when rows are deleted, and hasStableIds reports false
		// to match.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final String url = getChild(groupPosition, childPosition).url;
		LayoutInflater inflater = (LayoutInflater) cAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Recycled rows keep their views, but every field and listener below is set again,
			// since the row may have shown another site.
			convertView = inflater.inflate(R.layout.bhw_elv_child_row, null);
		}
		TextView urlText = (TextView) convertView.findViewById(R.id.bwh_row_tv_URL);
		TextView titleText = (TextView) convertView.findViewById(R.id.bwh_row_tv_title);
		TextView timeText = (TextView) convertView.findViewById(R.id.bwh_row_tv_time);
		TextView visitCountText = (TextView) convertView.findViewById(R.id.bwh_row_tv_visitCount);
		ImageView deleteHistory = (ImageView) convertView.findViewById(R.id.bwh_row_iv_delete);
		// The listener is bound again on each call so that a recycled row deletes the site it now
		// shows.
		deleteHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes the site from the shared list, then persists and then rebuilds the
				// groups. The groups hold their own lists, so without createGroups the deleted row
				// would still show.
				historyItems.remove(getChild(groupPosition, childPosition));
				AD.getInstance(cAct).writePrefs();
				createGroups();
				notifyDataSetChanged();
			}
		});
		urlText.setText(url);
		// The title row is hidden when the title is null or empty.
		if ((getChild(groupPosition, childPosition).title == null) || getChild(groupPosition, childPosition).title.equals("")
				|| (getChild(groupPosition, childPosition).title.length() < 1)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(getChild(groupPosition, childPosition).title);
		}
		if (getChild(groupPosition, childPosition).lastVisitTime == 0) {
			timeText.setVisibility(View.GONE);
		} else {
			timeText.setVisibility(View.VISIBLE);
			// Formats the visit as year/month/day hour:minute:second with two-digit fields, so 7
			// minutes becomes "07".
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getChild(groupPosition, childPosition).lastVisitTime);
			String text = "";
			text = cal.get(Calendar.YEAR) + "/";
			// Calendar months start at 0
			int month = cal.get(Calendar.MONTH) + 1;
			if (month > 9) {
				text += month + "/";
			} else {
				text += "0" + month + "/";
			}
			if (cal.get(Calendar.DAY_OF_MONTH) > 9) {
				text += cal.get(Calendar.DAY_OF_MONTH) + " ";
			} else {
				text += "0" + cal.get(Calendar.DAY_OF_MONTH) + " ";
			}

			if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
				text += cal.get(Calendar.HOUR_OF_DAY) + ":";
			} else {
				text += "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
			}
			if (cal.get(Calendar.MINUTE) > 9) {
				text += cal.get(Calendar.MINUTE) + ":";
			} else {
				text += "0" + cal.get(Calendar.MINUTE) + ":";
			}
			if (cal.get(Calendar.SECOND) > 9) {
				text += cal.get(Calendar.SECOND);
			} else {
				text += "0" + cal.get(Calendar.SECOND);
			}

			timeText.setText(text);
		}
		// A count of zero is hidden; otherwise it shows as the count followed by " - ".
		if (getChild(groupPosition, childPosition).visitCount == 0) {
			visitCountText.setVisibility(View.GONE);
		} else {
			visitCountText.setVisibility(View.VISIBLE);
			visitCountText.setText(getChild(groupPosition, childPosition).visitCount + " - ");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList<VisitedSites>) historyCollections.get(historyCategories.get(groupPosition))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return historyCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Equals the number of keys in historyCategories, since createGroups adds each key to both
		// structures together.
		return historyCollections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupName = (String) getGroup(groupPosition);
		// Inflates only when no row is offered for reuse; the text is set either way.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) cAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bhw_elv_group_row, null);
		}
		TextView groupText = (TextView) convertView.findViewById(R.id.bwh_row_group_tv_date);
		groupText.setTypeface(null, Typeface.BOLD);

		groupText.setText(groupName);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
