/*
 * Sets up the profile photo screen on the shared camera base. It selects the front camera before
 * the base binds and shows the front-camera icon on the switch button. On first creation the
 * signature number is the login id of the user that TableDao finds for the stored login. On
 * recreation the signature and send flag are restored.
 */
package com.obteza.colix;

import android.os.Bundle;
import android.view.View;

import androidx.camera.core.CameraSelector;

import com.obteza.sqytrace.R;

import unnamed.ChauffeurLoadTask;
import unnamed.ColixAppState;
import unnamed.SignatureRecord;
import unnamed.TableDao;
import unnamed.UserRecord;

/**
 * Profile photo screen. It starts with the front camera and sends through ChauffeurLoadTask.
 */
public class Control_Photo_profil extends Control_Photo_core {
    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.bt_send) {
            final ChauffeurLoadTask loadTask = new ChauffeurLoadTask(Control_Photo_profil.this, Control_Photo_profil.this);

            loadTask.execute(null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the first binding uses the front camera.
        cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

        super.onCreate(savedInstanceState);

        switchButton.setImageResource(R.mipmap.ic_camera_front_white_48dp);

        if (savedInstanceState == null) {
            signature = new SignatureRecord();

            // appContext was set to this activity by the base onCreate; the user found for the
            // stored login is used without a null check.
            final TableDao dao = new TableDao(ColixAppState.instance.appContext, 10);
            final UserRecord user = dao.findUserByLogin(ColixAppState.login);

            signature.number = user.loginId;
        } else {
            // Keys written by the base class's onSaveInstanceState.
            signature = savedInstanceState.getParcelable("signature");
            sendingTask = savedInstanceState.getBoolean("sending_task");
        }
    }
}
