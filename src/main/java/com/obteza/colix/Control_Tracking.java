/*
 * Search screen that looks up a parcel by tracking code or by client id. onCreate attaches
 * TrackingClickListener instances to three views, a global layout listener to rootView and this
 * key listener to both text fields. Enter, or a barcode returned for request 350, calls
 * submitSearch, which starts a ScreenTask with the trimmed text; the tracking code takes priority
 * and a client id needs at least six characters. ScreenTask reports back through handleResult,
 * where an empty result shows a toast chosen by ColixAppState.isReady.
 */
package com.obteza.colix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obteza.sqytrace.R;

import unnamed.ScreenTask;
import unnamed.UserFeedback;
import unnamed.ColixAppState;
import unnamed.TrackingClickListener;
import unnamed.ResultHandler;
import unnamed.TrackingLayoutListener;

public class Control_Tracking extends MyActivity implements View.OnKeyListener, ResultHandler {
	public EditText			trackingCodeField, clientIdField;
	public ImageView			logoView;
	public static final int defaultFlag = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.control_tracking);
		super.onCreate(savedInstanceState);
		new UserFeedback(this, 22).resume();
		screenTitle = getResources().getString(R.string.tracking);
		
		applyToolbarTitle();
		Button goButton = (Button) findViewById(R.id.bt_go);
		goButton.setOnClickListener(new TrackingClickListener(this, 0));
		
	    ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new TrackingClickListener(this, 1));
		((FloatingActionButton) findViewById(R.id.bt_cb)).setOnClickListener(new TrackingClickListener(this, 2));
		trackingCodeField = (EditText) findViewById(R.id.T_colis_temp);
		clientIdField = (EditText) findViewById(R.id.T_idclient);
		logoView = (ImageView) findViewById(R.id.logo);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new TrackingLayoutListener(this, 0));

		findViewById(R.id.nb_cam).setVisibility(View.GONE);
		((FloatingActionButton) findViewById(R.id.bt_qte)).hide();
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		trackingCodeField.setOnKeyListener(this);
		clientIdField.setOnKeyListener(this);
    }
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!confirmExit(true)) {
				return true;
			}
			finish();
			return false;
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_ENTER:
			submitSearch();
			return false;
		}
		return false;
	}

	public final void submitSearch() {
		// A non-empty tracking field wins even if it holds only spaces; then the trimmed text is
		// empty, no task starts and the client id is ignored.
		if (trackingCodeField.getText().toString().compareToIgnoreCase("") != 0) {
			String trackingCodeFieldText = trackingCodeField.getText().toString().trim();
			if(trackingCodeFieldText.compareTo("") != 0) {
				new ScreenTask((ResultHandler) this, trackingCodeFieldText).execute(null);
			}
		} else if (clientIdField.getText().toString().compareToIgnoreCase("") != 0) {
			String clientIdFieldText = clientIdField.getText().toString().trim();
			// The length is counted after trimming, so "12345" or " 12345 " is refused with a
			// toast.
			if (clientIdFieldText.length() < 6) {
				Toast.makeText(ColixAppState.instance.appContext, R.string.erreur_idclient_min, Toast.LENGTH_SHORT).show();
				return;
			}
			if(clientIdFieldText.compareTo("") != 0) {
				new ScreenTask(this, clientIdFieldText).execute(null);
			}
		}
	}

	/**
	 * Result of the tracking-number search: "OK" once the parcel page was opened by the search
	 * itself, "" when nothing was found.
	 */
	@Override
	public final void handleResult(String result) {
		// With ColixAppState.isReady set, an empty result means nothing was found; if it is not
		// set, the connection error is shown.
		if (result.compareTo("") == 0) {
			Toast.makeText(ColixAppState.instance.appContext, ColixAppState.isReady ? R.string.erreur_tracking : R.string.erreur_connexion, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Points appContext back to this activity before the result is handled, even when the
		// result is a cancel.
		ColixAppState.instance.appContext = this;
		if (resultCode == Activity.RESULT_CANCELED) return;
		switch (requestCode) {
		case 350:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String barcode = intent.getStringExtra("barcode");
				// An empty or missing barcode is ignored without feedback.
				if (barcode == null || barcode.compareTo("") == 0) return;
			    new UserFeedback(this, 22).notifySuccess();
			    // The barcode goes into the tracking field, which submitSearch checks first, so it
			    // takes priority over any client id already typed.
			    trackingCodeField.setText(barcode);
				submitSearch();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
 		
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
		}
		return false;
	}
	
}
