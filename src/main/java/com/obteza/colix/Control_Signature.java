/*
 * Collects a recipient name, quantities, a comment, a reserve flag and a drawn signature for the
 * SignatureRecord passed in the intent extras. onCreate fills the form from that record, picks
 * which case-quantity rows show from ColixAppState.base and the depot prefix, clears the signature
 * directory and adds a SignatureView to the layout. The go button checks the fields, renders the
 * signature area to JPEG bytes on signatureData, then starts SignatureTask. disableControls sets
 * isLocked, which makes Back do nothing until enableControls clears it; otherwise Back returns the
 * record with status "cancel". Form state is kept across recreation by onSaveInstanceState and
 * restoreState, which use the same keys.
 */
package com.obteza.colix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obteza.sqytrace.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.ClickHandler;
import unnamed.ColixAppState;
import unnamed.SignatureRecord;
import unnamed.SignatureTask;
import unnamed.SignatureView;

public class Control_Signature extends MyActivity implements View.OnClickListener, View.OnKeyListener {
	public Button				goButton;
	public EditText			nameField, commentField, quantityField, emptyCaseQuantityField, fullCaseQuantityField, moduleQuantityField;
	public boolean		isLocked	= false;
	public CheckBox			reserveCheckBox;
	public LinearLayout		signatureLayout;
	public SignatureView		signatureView;
	/**
	 * Static, so all instances share it; onCreate sets it, and clearSignatureDir needs it set
	 * first, because new File(null) throws NullPointerException.
	 */
	public static String		signatureDir;
	public String				depot;
	public Bitmap				signatureBitmap;
	public LinearLayout 		captureLayout; 
	public SignatureRecord signatureData;

	/**
	 * Creates the directory if it is missing, then tries to delete each direct entry; a failed
	 * delete, such as a non-empty subdirectory, is only logged and the loop goes on.
	 */
	public static void clearSignatureDir() {
		File inDir = new File(signatureDir);
		if (!inDir.exists()) {
			   inDir.mkdirs(); // directory is created;
		}
		
		if (inDir.isDirectory()) {
			File children[] = inDir.listFiles();
			// listFiles returns null if the directory cannot be read, so the loop is skipped in
			// that case.
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean result = children[i].delete();
					if (!result) {
						Log.i("Control_signature", "Failed to delete " + children[i]);
					}
				}
			}
		}
	}

	@Override
	public final void restoreState(Bundle inState) {
		super.restoreState(inState);
		nameField.setText(inState.getString("nom"));
		commentField.setText(inState.getString("com"));
		quantityField.setText(inState.getString("qte"));
		emptyCaseQuantityField.setText(inState.getString("qte_vide"));
		fullCaseQuantityField.setText(inState.getString("qte_pleine"));
		moduleQuantityField.setText(inState.getString("qte_module"));
		depot = inState.getString("depot");
		reserveCheckBox.setChecked(inState.getBoolean("reserve"));
		signatureData = inState.getParcelable("signature");
	}

	@Override
	public final void enableControls() {
		super.enableControls();
		// goButton is enabled here and in no other place in this class, so after
		// handleAction("annuler") it stays off until enableControls runs.
		ColixAppState.instance.enableView(goButton);
		ColixAppState.instance.enableEditText(quantityField);
		ColixAppState.instance.enableEditText(emptyCaseQuantityField);
		ColixAppState.instance.enableEditText(fullCaseQuantityField);
		ColixAppState.instance.enableEditText(moduleQuantityField);
		ColixAppState.instance.enableEditText(commentField);
		reserveCheckBox.setEnabled(true);
		// The animation shows the user that the check box has become editable again; bouton_off
		// does the same for the locked state.
		reserveCheckBox.startAnimation(AnimationUtils.loadAnimation(ColixAppState.instance.appContext, R.anim.bouton_on));
		isLocked = false;
	}

	@Override
	public final void disableControls() {
		super.disableControls();
		ColixAppState.instance.disableView(goButton);
		ColixAppState.instance.disableEditText(quantityField);
		ColixAppState.instance.disableEditText(emptyCaseQuantityField);
		ColixAppState.instance.disableEditText(fullCaseQuantityField);
		ColixAppState.instance.disableEditText(moduleQuantityField);
		ColixAppState.instance.disableEditText(commentField);
		reserveCheckBox.setEnabled(false);
		reserveCheckBox.startAnimation(AnimationUtils.loadAnimation(ColixAppState.instance.appContext, R.anim.bouton_off));
		isLocked = true;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// While locked, Back is consumed (true) so the screen cannot close mid-send.
			if (isLocked) {
				return true;
			}
			// The result code is RESULT_OK even for a cancel, so the caller must read "status" and
			// "flag" to tell the cases apart, and it gets the record back unchanged.
			Bundle result = new Bundle();
			result.putString("status", "cancel");
			result.putInt("flag", 501);
			result.putParcelable("signature", signatureData);
			Intent resultIntent = new Intent();
			resultIntent.putExtras(result);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		// After finish() this still returns false, so dispatchKeyEvent also hands the event to the
		// default handling.
		return false;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Key events reach onKey here, so Back answers "cancel" and is blocked while a send runs.
		return onKey(getWindow().getDecorView(), event.getKeyCode(), event) || super.dispatchKeyEvent(event);
	}

	@Override
	public final void handleAction(String pAction) {
		// "annuler" (any case) wipes the drawing: the placeholder background comes back, the path
		// is emptied and redrawn, and go is disabled; any other action only shows the nondispo
		// toast.
		if (pAction.equalsIgnoreCase("annuler")) {
			signatureView.setBackgroundResource(R.mipmap.sign_here_vga);
			signatureView.path.reset();
			signatureView.invalidate();
			goButton.setEnabled(false);
		} else {
			Toast.makeText(getApplication(), R.string.nondispo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Focus goes to the name field on each resume, not only on the first start.
		nameField.requestFocus();
	}

	@Override
	public final void initToolbar() {
		toolbar.setNavigationOnClickListener(new ClickHandler(this,	5));
	}

	@Override
	public final int getNavigationIcon() {
		return R.mipmap.ic_chevron_left_white_48dp;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// screen's views already inflated.
		setContentView(R.layout.control_signature);
		super.onCreate(savedInstanceState);
		screenTitle = getResources().getString(R.string.signature);
		
		applyToolbarTitle();
		findViewById(R.id.nb_cam).setVisibility(View.GONE);
		((FloatingActionButton) findViewById(R.id.bt_qte)).hide();
		goButton = (Button) findViewById(R.id.bt_go);
		// Go starts disabled.
		goButton.setEnabled(false);
		goButton.setOnClickListener(this);
		nameField = (EditText) findViewById(R.id.T_nom);
		commentField = (EditText) findViewById(R.id.T_com);
		quantityField = (EditText) findViewById(R.id.T_qte);
		emptyCaseQuantityField = (EditText) findViewById(R.id.T_qte_caisse_vide);
		fullCaseQuantityField = (EditText) findViewById(R.id.T_qte_caisse_pleine);
		moduleQuantityField = (EditText) findViewById(R.id.T_qte_caisse_module);
		TextView fullCaseLabel = (TextView) findViewById(R.id.T_lib_caisse_pleine);
		reserveCheckBox = (CheckBox) findViewById(R.id.CKB_reserve);

		RelativeLayout fullCaseLayout = (RelativeLayout) findViewById(R.id.rl_caisse);
		RelativeLayout emptyCaseLayout = (RelativeLayout) findViewById(R.id.rl_caisse_vide);
		RelativeLayout moduleLayout = (RelativeLayout) findViewById(R.id.rl_caisse_module);
		// Fresh start: values come from the record in the extras, and a name that is already set
		// is locked so it cannot be edited.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				signatureData = extras.getParcelable("signature");
				if (signatureData != null) {
					if(signatureData.name.compareTo("")!=0) {
						nameField.setText(signatureData.name);	
						ColixAppState.instance.disableEditText(nameField);
					}
					if(String.valueOf(signatureData.quantity).compareTo("")!=0) quantityField.setText(String.valueOf(signatureData.quantity));
					// depot is upper-cased so the "NOC" and "PRE" prefix checks below match
					// whatever case the record used.
					if(String.valueOf(signatureData.depot).compareTo("")!=0) depot = String.valueOf(signatureData.depot).toUpperCase();
				}
			} else {
				// Without any extras an empty record is used; if the extras exist but hold no
				// "signature", signatureData stays null.
				signatureData = new SignatureRecord();
			}
		} else {
			restoreState(savedInstanceState);
		}
        // The base and
        // depot prefix decide which case fields show. Hidden fields are preset to "0" so a value
        // always exists when the form is saved.
        if(ColixAppState.base.compareTo("trspetit")==0 && String.valueOf(depot).startsWith("NOC")) { 
        	fullCaseLayout.setVisibility(View.VISIBLE);
			emptyCaseLayout.setVisibility(View.VISIBLE);
			moduleLayout.setVisibility(View.VISIBLE);
        } else if(ColixAppState.base.compareTo("ocytrans")==0 && String.valueOf(depot).startsWith("PRE")) { 
	        emptyCaseQuantityField.setText("0");
	        moduleQuantityField.setText("0");
	        emptyCaseLayout.setVisibility(View.GONE);
	        moduleLayout.setVisibility(View.GONE);
	        fullCaseLabel.setText(R.string.lib_invendu);
	        fullCaseLayout.setVisibility(View.VISIBLE);
		} else {
			emptyCaseQuantityField.setText("0");
			fullCaseQuantityField.setText("0");
			moduleQuantityField.setText("0");
			fullCaseLayout.setVisibility(View.GONE);
			emptyCaseLayout.setVisibility(View.GONE);
			moduleLayout.setVisibility(View.GONE);
		}


		// Built from ColixAppState.dataDir and the external_dir string, with a trailing slash;
		// clearSignatureDir reads it through the static field.
		signatureDir = ColixAppState.dataDir + "/" + getResources().getString(R.string.external_dir) + "/";
		ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
		File directory = contextWrapper.getDir(getResources().getString(R.string.external_dir), Context.MODE_PRIVATE); 
		// Any exception while clearing is turned into a toast, so onCreate still finishes building
		// the screen.
		try {
			clearSignatureDir();
		} catch (Exception e) {
			e.getMessage();
			Toast.makeText(this,
					"Could not initiate File System.. Is Sdcard mounted properly?", Toast.LENGTH_SHORT).show();
			}
		File path = new File (directory, "signature.jpg");

		signatureLayout = (LinearLayout) findViewById(R.id.layoutSignature);
		// The activity is passed in twice; onClick later reaches this activity through
		// signatureView.owner.
		signatureView = new SignatureView(this, this);
		signatureView.setBackgroundResource(R.mipmap.sign_here_vga);
		signatureLayout.addView(signatureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // captureLayout is the same layout that holds the SignatureView, so the captured image is
	    // the whole area, background included.
	    captureLayout = (LinearLayout)signatureLayout; 

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_go) {
			if (nameField.getText().toString().compareTo("") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_nom), true);
				return;
			}
			// The quantity is compared as text: "" and "0" are refused, but "00" passes.
			if (quantityField.getText().toString().compareTo("") == 0 || quantityField.getText().toString().compareTo("0") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_sign_qte), true);
				return;
			}
			// This check and the three after it repeat the visibility rules of onCreate; fields
			// that onCreate hid were preset to "0", so only a visible empty field can fail here.
			if(emptyCaseQuantityField.getText().toString().compareTo("") == 0 && depot.substring(0, 3).compareTo("NOC") == 0 && ColixAppState.base.compareTo("trspetit") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_sign_qte_vide), true);
				return;
			}
			if(fullCaseQuantityField.getText().toString().compareTo("") == 0 && depot.substring(0, 3).compareTo("NOC") == 0 && ColixAppState.base.compareTo("trspetit") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_sign_qte_pleine), true);
				return;
			}
			if(moduleQuantityField.getText().toString().compareTo("") == 0 && depot.substring(0, 3).compareTo("NOC") == 0 && ColixAppState.base.compareTo("trspetit") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_sign_qte_module), true);
				return;
			}
			if(fullCaseQuantityField.getText().toString().compareTo("") == 0 && depot.substring(0, 3).compareTo("PRE") == 0 && ColixAppState.base.compareTo("ocytrans") == 0) {
				showAlert(getString(R.string.avertissement), getString(R.string.erreur_sign_invendu), true);
				return;
			}
			captureLayout.setDrawingCacheEnabled(true); 

			// Render the signature area into a JPEG attached to the record
			Control_Signature owner = signatureView.owner;
			// The bitmap is created once, at the layout's size on the first send, and reused on
			// later clicks.
			if (owner.signatureBitmap == null) {
				owner.signatureBitmap = Bitmap.createBitmap(owner.signatureLayout.getWidth(), owner.signatureLayout.getHeight(),
						Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(owner.signatureBitmap);
		    try {
		    	captureLayout.draw(canvas);
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	// Quality 30 keeps the byte array stored on the record small.
		    	owner.signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
				owner.signatureData.signatureBytes = bos.toByteArray();
				// Any exception while drawing or compressing is ignored, and SignatureTask still
				// runs with whatever signatureBytes holds.
				bos.close();
         	} catch (Exception e) {
		     }
			new SignatureTask(this).execute(null);
			return;
		}
		// Clicks on any other view go to MyActivity.onClick.
		super.onClick(v);
	}
       
	/**
	 * Uses the keys read by restoreState; the case fields are saved even when hidden, and hidden
	 * ones then hold their preset "0".
	 */
	@Override public final void onSaveInstanceState(Bundle toSave) {
		toSave.putString("nom", nameField.getText()	.toString());
		toSave.putString("com", commentField.getText().toString());
		toSave.putString("qte", quantityField.getText().toString());
		toSave.putString("qte_vide", emptyCaseQuantityField.getText().toString());
		toSave.putString("qte_pleine", fullCaseQuantityField.getText().toString());
		toSave.putString("qte_module", moduleQuantityField.getText().toString());
		toSave.putString("depot", depot);
		toSave.putBoolean("reserve", reserveCheckBox.isChecked());
		toSave.putParcelable("signature", signatureData);
		super.onSaveInstanceState(toSave);
	}
}
