package unnamed;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.obteza.sqytrace.R;

/**
 * The settings screen, over res/xml/preferences.xml; values go to the default shared preferences.
 */
public final class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
