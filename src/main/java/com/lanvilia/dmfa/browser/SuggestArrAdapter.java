/*
 * Backs the address bar's dropdown. The Filter builds a fresh list of strings from the typed text
 * and the shared visited-sites list, publishResults swaps that list in and notifies, and getCount,
 * getItem and getView read it. Until the first filter run the list is empty, so no rows show.
 */
package com.lanvilia.dmfa.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanvilia.dmfa.browser.structs.VisitedSites;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Address-bar suggestions: item 0 is the typed text itself, the others are the urls of visited
 * sites whose url or title holds the typed text. The row layout's root is a TextView.
 */
@SuppressWarnings("rawtypes")
public class SuggestArrAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final int rowLayout;
	private final ArrayList visitedSites;
	/**
	 * Replaced as a whole in publishResults and never edited in place, so getView always reads a
	 * complete list.
	 */
	private ArrayList<String> suggestions = new ArrayList<String>();

	public SuggestArrAdapter(Context context, int rowLayout, ArrayList visitedSites) {
		this.context = context;
		this.rowLayout = rowLayout;
		this.visitedSites = visitedSites;
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A given convertView is reused and only its text is reset.
		TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false));
		row.setText(suggestions.get(position));
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<String> list = new ArrayList<String>();
				String typed = constraint == null ? "" : constraint.toString();
				String typedLower = typed.toLowerCase(Locale.ENGLISH);
				// The typed text always comes first. An empty constraint therefore still yields
				// the row "" followed by every visited url, because every string contains "".
				list.add(typed);
				if (visitedSites != null) {
					// Iterates a copy, because a Filter runs performFiltering off the UI thread.
					for (Object site : new ArrayList(visitedSites)) {
						VisitedSites vs = (VisitedSites) site;
						// Matches the url or the title, ignoring case. A url equal to the typed
						// text is left out because item 0 already shows it. Example: typed "Wiki"
						// matches a site titled "Wikipedia".
						if (vs.url != null && !vs.url.equals(typed) && (vs.url.toLowerCase(Locale.ENGLISH).contains(typedLower)
								|| (vs.title != null && vs.title.toLowerCase(Locale.ENGLISH).contains(typedLower)))) {
							list.add(vs.url);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				suggestions = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
