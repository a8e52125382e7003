/*
 * Shows projects in a ListView and narrows them by name. data is the list bound to the rows and
 * original the full list the filter searches; both start as the list passed in. Each row shows the
 * creation date, the name, a sent-date panel when a sent date exists, and a first-letter badge
 * that turns into a check mark for checked projects.
 */
package com.jalvanor.identikolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.utils.FormatterUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Project> data;
    private List<Project> original;

    public ProjectAdapter(Context context, List<Project> data) {
        this.context = context;
        this.data = data;
        this.original = data;
    }

    public int getCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return data.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.project_list_row, null);
        }

        Project p = this.data.get(position);
        TextView dateTextView = (TextView) convertView.findViewById(R.id._date);
        TextView nameTextView = (TextView) convertView.findViewById(R.id._name);
        TextView sentDateTextView = (TextView) convertView.findViewById(R.id._sent_date);
        TextView nameShop = (TextView) convertView.findViewById(R.id._shop);
        View sentPanel = convertView.findViewById(R.id.sent_panel);

        dateTextView.setText(FormatterUtils.formatTimeStampShort(p.getDate()));
        String name = p.getName();
        nameTextView.setText(name);
        if (p.getSentDate() != null) {
            sentPanel.setVisibility(View.VISIBLE);
            sentDateTextView.setText(FormatterUtils.formatTimeStampShort(p.getSentDate()));
        }
        else {
            // INVISIBLE keeps the panel's space, so rows with and without a sent date share the
            // same layout.
            sentPanel.setVisibility(View.INVISIBLE);
        }

        TextView firstCharPositionView = (TextView) convertView.findViewById(R.id.color_type);
        View firstCharPositionCheckView = convertView.findViewById(R.id.color_type_check);
        // The badge shows the first character of the name, so "Kitchen" gives "K".
        firstCharPositionView.setText(name.substring(0, 1));
        // Checked projects swap the letter for the check view; both views are set on every bind
        // because rows are recycled.
        if (p.isChecked()) {
            firstCharPositionCheckView.setVisibility(View.VISIBLE);
            firstCharPositionView.setVisibility(View.INVISIBLE);
        }
        else {
            firstCharPositionCheckView.setVisibility(View.INVISIBLE);
            firstCharPositionView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    /** Removes deleted projects from the searched list and from the shown one. */
    public void removeAll(List<Project> projects) {
        // Until a filter has run, data and original are the same list object, so the second call
        // finds nothing left to remove; after filtering they are separate lists and each needs it.
        original.removeAll(projects);
        data.removeAll(projects);
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // An empty constraint keeps every project
                List<Project> founded = new ArrayList<>();
                for (Project p : original) {
                    // Case-insensitive substring match on the name: constraint "kit" keeps
                    // "Kitchen" and "Kit room" but not "Bath".
                    if (p.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || constraint.toString().isEmpty()) {
                        founded.add(p);
                    }
                }
                results.count = founded.size();
                results.values = founded;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
               // Only data is replaced; original stays whole, so a later, shorter constraint can
               // bring projects back.
               data = (List<Project>)results.values;
               notifyDataSetChanged();
            }
        };
        return filter;
    }
}
