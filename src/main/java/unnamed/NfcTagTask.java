package unnamed;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.widget.Toast;

import com.obteza.sqytrace.R;

import java.util.Arrays;

/**
 * Reads the text record of an NFC tag (a staff badge) for NfcActivity and shows it. A tag without
 * NDEF text shows nothing.
 */
public final class NfcTagTask extends DbHelperBase {

    @Override
    public Object doInBackground(Object arg) {
        Ndef ndef = Ndef.get((Tag) arg);
        if (ndef == null) {
            return null;
        }
        NdefMessage message = ndef.getCachedNdefMessage();
        if (message == null) {
            return null;
        }
        for (NdefRecord record : message.getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                byte[] payload = record.getPayload();
                // NDEF text record: status byte holds the encoding bit and the language code length
                String textEncoding = (payload[0] & 128) == 0 ? "UTF-8" : "UTF-16";
                int languageCodeLength = payload[0] & 63;
                try {
                    return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                } catch (java.io.UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            Context context = ColixAppState.instance.appContext;
            Toast.makeText(context, context.getString(R.string.nfc_badge_lu, (String) result), Toast.LENGTH_LONG).show();
        }
    }
}
