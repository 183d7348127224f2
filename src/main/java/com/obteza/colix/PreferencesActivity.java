/*
 * Hosts PreferencesFragment as the whole content view and records itself as the app's shared
 * context on creation and on each resume, so code using that context targets this screen while it
 * is in front.
 */
package com.obteza.colix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.PreferencesFragment;
import unnamed.ColixAppState;

public final class PreferencesActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        ColixAppState.instance.appContext = this;
        final var fragmentManager = getSupportFragmentManager();
        final var transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the content area, such as one restored after a
        // rotation.
        transaction.replace(android.R.id.content, new PreferencesFragment());
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ColixAppState.instance.appContext = this;
    }

}
