/*
 * Runs one of three actions for a click on a depot row, chosen by type: 0 selects the row in a
 * DepotAdapter, 1 opens the Map activity at the row's coordinates with an icon and the depot, and
 * any other value posts a ScreenTask with the text field's contents.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;

public final class ClickDispatcher implements View.OnClickListener {
 
	public final DepotViewHolder owner;
	public final int type;

	public ClickDispatcher(DepotViewHolder owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override public void onClick(View v) {

		switch (type) {
		case 0:
			int id = owner.adapterPosition();
			if (id != -1) {
				RowAdapter adapter = owner.boundAdapter;
				if (adapter instanceof DepotAdapter) {
					((DepotAdapter) adapter).selectRow(id);
				}
			}
			break;
		case 1:
			Intent i = new Intent(App.instance.appContext, Map.class);
			i.putExtra("icon", R.mipmap.google_bip);
			i.putExtra("depot", owner.depot);
			// Coordinates are stored as strings, so a non-numeric value makes parseDouble throw
			// before the activity is started.
			i.putExtra("lat", Double.parseDouble(owner.latitude));
			i.putExtra("lng", Double.parseDouble(owner.longitude));
			App.instance.appContext.startActivity(i);
			break;
		default:
			ScreenTask task = new ScreenTask(owner, owner.textField.getText().toString());
			task.postOnMain(null);
			break;
		}
	}
 
}
