package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Saisie;

/** "Oui" of the "no depot within 3 km" dialog: searches again within 5 km. */
public final class YesListener implements DialogInterface.OnClickListener {

    public final Control_Saisie saisie;

    public YesListener(Control_Saisie saisie, int range) {
        this.saisie = saisie;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        saisie.disableControls();
        new ScreenTask(saisie, "5").execute(null);
    }
}
