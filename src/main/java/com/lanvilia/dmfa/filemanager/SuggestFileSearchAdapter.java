package com.lanvilia.dmfa.filemanager;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lanvilia.dmfa.R;

import java.io.File;
import java.util.ArrayList;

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
            // before filtering. The search text is used as a regular expression.
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean contains;
                boolean startsWith;
                File it;
                File temp;

                // A new list is built on each run. Filter runs this method on a worker thread
                // while getCount and getItem read the field.
                suggestValues = new ArrayList();
                // paths starting with the searched text come first
                for(int i=0; i<allValues.size(); i++){
                    it = ((File)allValues.get(i));

                    String itAbsPath = it.getAbsolutePath();
                    String searchedAbsPath = searchedTxt;
                    // Each "/" becomes ".*", so "dl/mus" matches "/sdcard/dl/music". The prefix
                    // test uses this replaced text too.
                    if(searchedTxt.contains("/"))
                        searchedAbsPath = searchedTxt.replaceAll("/", ".*");
                    String txt = itAbsPath;

                    contains = txt.matches("(?i).*" + searchedAbsPath + ".*");
                    startsWith = txt.toLowerCase().startsWith(searchedAbsPath.toLowerCase());

                    if(startsWith){
                        temp = (File)allValues.get(i);
                        suggestValues.add(temp);
                    }
                }
                // then paths only containing it
                for(int i=0; i<allValues.size(); i++){
                    it = ((File)allValues.get(i));

                    String itAbsPath = it.getAbsolutePath();
                    String searchedAbsPath = searchedTxt;
                    if(searchedTxt.contains("/"))
                        searchedAbsPath = searchedTxt.replaceAll("/", ".*");
                    String txt = itAbsPath;

                    contains = txt.matches("(?i).*" + searchedAbsPath + ".*");
                    startsWith = txt.toLowerCase().startsWith(searchedAbsPath.toLowerCase());

                    if(contains && !startsWith){
                        temp = (File)allValues.get(i);
                        suggestValues.add(temp);
                    }
                }

                // The results live in suggestValues. publishResults only notifies the adapter.
                return new FilterResults();
            }

            protected void publishResults(CharSequence aConstraint, FilterResults someResults) {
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
        String vl = getItem(position).getName();

        // highlight the searched text in the name and the path
        String hex = String.format("#%06X", (0xFFFFFF & cntxt.getResources().getColor(R.color.white)));
        // $0 reinserts the match in its original case.
        name.setText(Html.fromHtml(vl.replaceAll("(?i)" + searchedTxt, "<font color='" + hex + "'>$0</font>")));

        TextView category = (TextView)convertView.findViewById(R.id.category);
        category.setText(Html.fromHtml(getItem(position).getAbsolutePath().replaceAll("(?i)" + searchedTxt, "<font color='" + hex + "'>$0</font>")));

        return convertView;
    }
}
