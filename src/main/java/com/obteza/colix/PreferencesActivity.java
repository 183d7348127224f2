package com.obteza.colix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.PreferencesFragment;
import unnamed.ColixAppState;

public final class PreferencesActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // The shared appContext is set both here and in onResume, so returning to this screen
        // points it back here.
        ColixAppState.instance.appContext = this;
        final var fragmentManager = getSupportFragmentManager();
        final var transaction = new androidx.fragment.app.a(fragmentManager);
        // The fragment is placed straight into the window's content view; no layout file is used.
        transaction.c(android.R.id.content, new PreferencesFragment(), null, 2);
        transaction.e(false);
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
