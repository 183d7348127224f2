package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Rows of the pick-list dialogs: kind 0 shows a tour ("<code> - <name>": DataRecord.label and detail), kind 1 a depot (ShareRecord.depotName). */
public final class ChauffeurAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList items;
    public final int kind;

    public ChauffeurAdapter(Context context, ArrayList items, int kind) {
        this.context = context;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(kind == 0 ? ((DataRecord) items.get(position)).label + ((DataRecord) items.get(position)).detail : ((ShareRecord) items.get(position)).depotName);
        return row;
    }
}
