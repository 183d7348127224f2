/*
 * Sets up the parcel photo screen on the shared camera base. It selects the back camera before the
 * base class binds and hides the switch button. On first creation it builds a SignatureRecord and
 * a CreaEtiq from the "num", "nom" and "depot" extras. It then forces the label's depot to the
 * app's depot and sets status "NOT". The signature number comes from the label's "P" reference. On
 * recreation the signature, the send flag and the label are read back from the bundle.
 */
package com.obteza.colix;

import android.os.Bundle;
import android.view.View;

import androidx.camera.core.CameraSelector;

import com.obteza.sqytrace.R;

import unnamed.ColixAppState;
import unnamed.CreaEtiq;
import unnamed.SignatureRecord;
import unnamed.TourCodeSender;

/**
 * Photo screen for a parcel. The send button starts TourCodeSender, and the other buttons fall through
 * to the core handlers.
 */
public class Control_Photo extends Control_Photo_core {
    public CreaEtiq etiquetteData = null;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.bt_send) {
            final TourCodeSender sendTask = new TourCodeSender(Control_Photo.this, Control_Photo.this);

            sendTask.execute(null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, which starts the camera binding that reads cameraSelector.
        cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        super.onCreate(savedInstanceState);

        switchButton.hide();

        if (savedInstanceState == null) {
            // Empty defaults cover a missing extras bundle; a present bundle without a key yields
            // null, which the checks below handle.
            String num = "";
            String nom = "";
            String depot = "";
            final Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                num = extras.getString("num");
                nom = extras.getString("nom");
                depot = extras.getString("depot");
            }

            signature = new SignatureRecord();
            etiquetteData = new CreaEtiq();

            if (num != null) {
                etiquetteData.setColis(num);
            }

            if (depot != null) {
                etiquetteData.setDepot(depot);
            }

            // If the label's depot differs from the app's, the app's value is used, trimmed and
            // upper-cased with the label's locale, so " ab" becomes "AB".
            if (etiquetteData.current.depot.compareTo(ColixAppState.depot) != 0) {
                etiquetteData.current.depot = ColixAppState.depot.trim().toUpperCase(etiquetteData.locale);
            }

            etiquetteData.setStatusId("NOT");
            // The label's reference, built with prefix "P", becomes the signature number.
            signature.number = etiquetteData.current.buildReference("P");

            if (nom != null) {
                signature.name = nom;
            } else {
                signature.name = "";
            }
        } else {
            // The "signature" and "sending_task" keys are written by the base class's
            // onSaveInstanceState, and "Etiq" by this class's.
            signature = savedInstanceState.getParcelable("signature");
            sendingTask = savedInstanceState.getBoolean("sending_task");

            etiquetteData = savedInstanceState.getParcelable("Etiq");
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Written before super so the base class adds its own keys to the same bundle.
        outState.putParcelable("Etiq", etiquetteData);

        super.onSaveInstanceState(outState);
    }
}
