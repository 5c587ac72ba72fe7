package com.lanvilia.dmfa.filemanager;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lanvilia.dmfa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Suggests Files whose absolute path matches searchedTxt. getCount is 0 until a filter run has
 * built suggestValues.
 */
public class SuggestFileSearchAdapter extends ArrayAdapter{

    ArrayList allValues;
    ArrayList suggestValues;

    String searchedTxt = "";

    public SuggestFileSearchAdapter that;

    private Context cntxt;

    public SuggestFileSearchAdapter(Context c, int textViewResourceId, ArrayList values) {
        super(c, textViewResourceId, values);

        this.allValues = values;
        this.suggestValues = null;
        this.that = this;
        this.cntxt = c;
    }

    @Override
    public int getCount() {
        if(suggestValues != null)
            return suggestValues.size();
        else
            return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // The constraint is ignored and matching uses the searchedTxt field, so it must be set
            // before filtering. The search text is matched literally, apart from "/".
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean contains;
                boolean startsWith;
                File it;

                // A new list is built on each run, on Filter's worker thread. publishResults hands
                // it to getCount and getItem on the UI thread.
                ArrayList found = new ArrayList();
                // paths starting with the searched text come first
                for(int i=0; i<allValues.size(); i++){
                    it = ((File)allValues.get(i));

                    String itAbsPath = it.getAbsolutePath();
                    String searchedPattern = Pattern.quote(searchedTxt);
                    // Each "/" becomes ".*", so "dl/mus" matches "/sdcard/dl/music". The prefix
                    // test uses the text as typed.
                    if(searchedTxt.contains("/"))
                        searchedPattern = searchedPattern.replace("/", "\\E.*\\Q");

                    contains = itAbsPath.matches("(?i).*" + searchedPattern + ".*");
                    startsWith = itAbsPath.toLowerCase().startsWith(searchedTxt.toLowerCase());

                    if(startsWith){
                        found.add((File)allValues.get(i));
                    }
                }
                // then paths only containing it
                for(int i=0; i<allValues.size(); i++){
                    it = ((File)allValues.get(i));

                    String itAbsPath = it.getAbsolutePath();
                    String searchedPattern = Pattern.quote(searchedTxt);
                    if(searchedTxt.contains("/"))
                        searchedPattern = searchedPattern.replace("/", "\\E.*\\Q");

                    contains = itAbsPath.matches("(?i).*" + searchedPattern + ".*");
                    startsWith = itAbsPath.toLowerCase().startsWith(searchedTxt.toLowerCase());

                    if(contains && !startsWith){
                        found.add((File)allValues.get(i));
                    }
                }

                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            protected void publishResults(CharSequence aConstraint, FilterResults someResults) {
                suggestValues = (ArrayList) someResults.values;
                that.notifyDataSetChanged();
            }

        };
    }

    @Override
    public File getItem(int i) {
        if(suggestValues != null && suggestValues.size() > i)
            return (File)suggestValues.get(i);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_list_main_search_row, null);
        }
        TextView name = (TextView)convertView.findViewById(R.id.username);
        // getItem returns null past the end, so position must be below getCount.
        String escapedName = TextUtils.htmlEncode(getItem(position).getName());

        // highlight the searched text in the name and the path
        String hex = String.format("#%06X", (0xFFFFFF & cntxt.getResources().getColor(R.color.white)));
        // $0 reinserts the match in its original case. Names and search text are escaped, so both
        // show as typed.
        name.setText(Html.fromHtml(escapedName.replaceAll("(?i)" + Pattern.quote(TextUtils.htmlEncode(searchedTxt)), "<font color='" + hex + "'>$0</font>")));

        TextView category = (TextView)convertView.findViewById(R.id.category);
        category.setText(Html.fromHtml(TextUtils.htmlEncode(getItem(position).getAbsolutePath()).replaceAll("(?i)" + Pattern.quote(TextUtils.htmlEncode(searchedTxt)), "<font color='" + hex + "'>$0</font>")));

        return convertView;
    }
}
