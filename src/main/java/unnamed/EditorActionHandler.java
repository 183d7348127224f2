package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obteza.colix.Control_Group;
import com.obteza.colix.Control_Pudo;
import com.obteza.colix.Control_Saisie;
import com.obteza.colix.Control_Tri;

/**
 * Validates an entry field when the keyboard action key is pressed, or when a keyboard-wedge
 * scanner ends its code with Enter. kind says which field of the host screen it is.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object host;
    public final int kind;

    public EditorActionHandler(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL && event != null) {
            // A hardware Enter comes twice (down and up): only the key-down validates.
            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        submit(host, kind);
        return true;
    }

    /** Runs the host screen's validation of the field. Also used by FocusChangeHandler. */
    public static void submit(Object host, int kind) {
        if (host instanceof Control_Saisie) {
            Control_Saisie saisie = (Control_Saisie) host;
            if (kind == 0) {
                saisie.submitDepot();
            } else {
                saisie.submitScannedColis();
            }
        } else if (host instanceof Control_Tri) {
            Control_Tri tri = (Control_Tri) host;
            switch (kind) {
                case 0:
                    tri.validateDepot();
                    break;
                case 1:
                    tri.validateColis();
                    break;
                default:
                    tri.validateDepotColis();
            }
        } else if (host instanceof Control_Pudo) {
            Control_Pudo pudo = (Control_Pudo) host;
            switch (kind) {
                case 0:
                    pudo.processRefClient2(true);
                    break;
                case 1:
                    pudo.processColis();
                    break;
                case 2:
                    pudo.processNom();
                    break;
                default:
                    pudo.processRefClient1(true);
            }
        } else if (host instanceof Control_Group) {
            Control_Group group = (Control_Group) host;
            if (kind == 0) {
                group.processColis();
            } else {
                group.submitGroup();
            }
        }
    }
}
