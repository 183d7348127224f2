/*
 * Receives NFC tag intents and hands each matching tag to NfcTagTask. A tag is accepted when it
 * arrives as an NDEF message of type text/plain, or when a tech-discovered tag lists Ndef among
 * its technologies. While the screen is resumed, foreground dispatch routes text/plain NDEF tags
 * back to this activity through a single-top intent, which arrives in onNewIntent. Devices without
 * NFC get a toast and the activity closes.
 */
package com.obteza.colix;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.NfcTagTask;
import unnamed.ColixAppState;

public class NfcActivity extends AppCompatActivity {

    /**
     * Null only on devices without NFC, which leave in onCreate.
     */
    public NfcAdapter nfcAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColixAppState.instance.appContext = this;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Check for available NFC Adapter
        if (nfcAdapter == null) {
            Toast.makeText(this, "Cet appareil ne supporte pas le NFC.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The launching intent may already carry a tag.
        handleNfcIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    /**
     * Static and driven only by the intent; intents with any other action are ignored.
     */
    public static void handleNfcIntent(Intent intent) {
        String action = intent.getAction();

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            String type = intent.getType();
            if ("text/plain".equals(type)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                new NfcTagTask().execute(tag);
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                String[] techList = tag.getTechList();
                String searchedTech = Ndef.class.getName();
                // Stops at the first Ndef entry, so one tag starts one task.
                for (String aTechList : techList) {
                    if (searchedTech.equals(aTechList)) {
                        new NfcTagTask().execute(tag);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Foreground dispatch is turned off before the superclass pause, since the platform
        // requires it to end before onPause returns.
        nfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ColixAppState.instance.appContext = this;
        super.onResume();

        // FLAG_MUTABLE lets the system add the tag extras to this intent, and SINGLE_TOP delivers
        // it to the running instance through onNewIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, new Intent(getApplicationContext(), getClass()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);

        // An empty tech list leaves the intent filter below as the only selector.
        String[][] techList = new String[][]{};

        IntentFilter filters[] = new IntentFilter[]{new IntentFilter()};
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type is treated as a programming error and rethrown.
            throw new RuntimeException("Check your mime type.");
        }
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
