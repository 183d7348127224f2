/*
 * Shows the subcontractor rows whose code matches the fragment's contenu argument: onCreateView
 * queries the soustraitant table, turns the cursor into a list and binds it to a vertical
 * RecyclerView through SubcontractorAdapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import java.util.ArrayList;

public class SubcontractorListFragment extends Fragment {
    public ArrayList subcontractors = new ArrayList<>();

    public String code = "";

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.my_recycler_view, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null, which String.valueOf below turns into the text "null" for
            // the query.
            code = args.getString("contenu");

            Context currentContext = ColixAppState.instance.appContext;
            TableDao dao = new TableDao(currentContext, 8);
            String sql = "select * from soustraitant ";

            sql += "where code=?";
            sql += "  ";

            // dao.context must be an SQLiteDatabase for this cast; the code is bound to the ?
            // placeholder rather than pasted into the SQL.
            Cursor cursor = ((SQLiteDatabase) dao.context).rawQuery(
                    sql, new String[]{String.valueOf(code)});

            subcontractors = dao.cursorToList(cursor);
        }

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);

        Context context = ColixAppState.instance.appContext;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Without arguments the adapter receives the initial empty list.
        RecyclerView.Adapter adapter = new SubcontractorAdapter(1, subcontractors);
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
