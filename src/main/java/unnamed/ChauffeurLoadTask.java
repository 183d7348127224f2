/*
 * Runs one of two background jobs, chosen by the constructor used. Mode 0 gets the chauffeur list
 * as XML and offers it in a picker dialog on a MyActivity. Mode 1 uploads the photo of a
 * Control_Photo_profil and then finishes that screen. onStart takes a 30-second partial wake lock
 * and shows a TaskProgressDialog; doInBackground does the work; onProgress forwards progress in
 * mode 0; onResult releases the lock, closes the dialog and shows the outcome. The activity and
 * result fields hold different objects per mode, so each cast depends on mode, and progress text
 * comes from the shared ColixAppState.lastMessage.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.obteza.colix.Control_Photo_profil;
import com.obteza.colix.MyActivity;
import com.obteza.colix.utilitaire.HexBinary;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ChauffeurLoadTask extends DbHelperBase {

    /**
     * Stays null if the power service is unavailable, so each acquire and release checks it first.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Null until onStart shows a dialog; updateProgress swallows the NullPointerException when it
     * is still null.
     */
    public TaskProgressDialog progressDialog = null;
    /**
     * Mode 0 keeps the chauffeur XML string here, starting empty; mode 1 keeps the second
     * constructor argument here and reads it back as a Context.
     */
    public Object result = "";
    public final int mode;
    /**
     * A MyActivity in mode 0, a Control_Photo_profil in mode 1.
     */
    public final Object activity;

    /**
     * The first screen supplies the photo to send; the second serves as Context for the power
     * service and the progress text.
     */
    public ChauffeurLoadTask(Control_Photo_profil  photoProfil, Control_Photo_profil  control_Photo_profil) {
        mode = 1;
        this.activity = photoProfil;
        result = control_Photo_profil;
        PowerManager powerManager = (PowerManager)control_Photo_profil.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock  = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    public ChauffeurLoadTask( MyActivity act)
    {
        mode = 0;
        result = "";
        this.activity = act;
        PowerManager mgr = (PowerManager)act.getSystemService(Context.POWER_SERVICE);

        if (mgr != null) {
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    @Override
    public final void onStart()
    {
        switch (mode) {
            case 0: {
                Activity screen = (Activity)activity;
                // The timed acquire lets the lock lapse after 30000 ms even if onResult never
                // releases it.
                if (wakeLock != null)
                    wakeLock.acquire(30000L);
                // A finishing or destroyed activity gets no dialog, so progressDialog stays null.
                if ((screen!=null) && !(screen.isFinishing()) && !screen.isDestroyed()) {
                    progressDialog = new TaskProgressDialog(21, false);
                    progressDialog.show(ColixAppState.instance.appContext, screen.getString(R.string.dialog_rech_title));
                }
                break;
            }
            case 1: {
                // In mode 1 the result field holds the second constructor argument, so it can be
                // used as a Context here.
                Context screenContext = (Context)result;
                ((Control_Photo_profil)activity).enableButtons();
                if (wakeLock != null)
                    wakeLock.acquire(30000L);
                if (screenContext != null) {
                    ColixAppState.setStatus(0, " ");

                    progressDialog = new TaskProgressDialog(21, false);
                    progressDialog.show(ColixAppState.instance.appContext, screenContext.getString(R.string.envoi_msg));
                }
                break;
            }
        }

    }

    @Override
    public final Object doInBackground(Object param)
    {
        switch (mode) {
            case 0: {
                // Stays null if anything below throws, which onResult turns into an error toast.
                String chauffeursXml=null;
                try {
                    ColixAppState.setStatus(0, " ");
                    // Without isReady the list comes from the local database; otherwise a
                    // worker thread fetches it and must set this.result.
                    if (!ColixAppState.isReady)
                        this.result = loadChauffeursXml();
                    else {
                        // The download runs on its own thread; relay its progress until it reaches 100.
                        Runnable r = new DispatchRunnable(this, 17);
                        // The worker is started and then polled, so this call blocks until
                        // lastCode reaches 100.
                        new Thread(r).start();
                        while (ColixAppState.lastCode<100) {
                            // Once the executor is down, updateProgress(100) is called directly,
                            // which closes the dialog, instead of publishing.
                            if (!isExecutorDown())
                                publishProgress(ColixAppState.lastCode);
                            else
                                updateProgress(100);
                        }
                    }
                    // Any Throwable, including a non-String result, makes this mode return null.
                    chauffeursXml = (String)this.result;
                } catch (Throwable th) {
                }
                return chauffeursXml;
            }
            case 1: {
                // This local shadows the result field, which onResult still reads as the screen.
                Boolean result = false;
                Control_Photo_profil photoProfil = (Control_Photo_profil)activity;
                // Nothing is sent without a photo or without isReady; false is returned.
                if (photoProfil.signature.signatureBytes != null) {
                    if (ColixAppState.isReady) {
                        // Sent fields are the stored login and password, the signature number as
                        // id, and the hex-encoded photo bytes.
                        ArrayList<RequestParam> nameValuePairs = new ArrayList();
                        nameValuePairs.add(new RequestParam("user", ColixAppState.login));
                        nameValuePairs.add(new RequestParam("pwd", ColixAppState.password));
                        nameValuePairs.add(new RequestParam("id", photoProfil.signature.number));
                        HexBinary binUtil = new HexBinary();
                        String photoHex = binUtil.encode(photoProfil.signature.signatureBytes);
                        nameValuePairs.add(new RequestParam("photo", photoHex));
                        try {
                            String reply;
                            // A null reply throws on equals and is caught, so the outcome stays
                            // false.
                            reply = HttpRequestHelper.call("SendPhotoProfil", nameValuePairs);
                            // Only an exact "OK" reply counts as success and marks envoi 1.
                            // Any other reply or any exception leaves false.
                            if (reply.equals("OK")) {
                                result = true;
                                photoProfil.signature.envoi = 1;
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
                return result;
            }
        }
        // Reached only for a mode other than 0 or 1.
        return null;
    }

    @Override
    public final void onProgress(Integer param)
    {
        switch (mode) {
            case 0: {
                try {
                    if (this.activity == null )
                        return;
                    // If unboxing or the update throws, the catch forces 100 so the dialog closes
                    // rather than staying open.
                    updateProgress(param.intValue());
                } catch (Throwable th) {
                    updateProgress(100);
                }
                break;
            }
            case 1:
                break;


        }
    }

    @Override
    public final void onResult(Object value)
    {
        switch (mode) {
            case 0: {
                try {
                    // Android throws a RuntimeException when releasing a lock that its 30-second
                    // timeout has already freed, hence the catch.
                    if (wakeLock != null)
                        wakeLock.release();
                } catch (RuntimeException e) {
                }
                try {
                    // Forcing 100 closes the progress dialog before any result dialog appears.
                    updateProgress(100);
                } catch (NullPointerException e) {
                }

                MyActivity myActivity = (MyActivity)activity;
                myActivity.enableControls();
                String chauffeursXml = (String)value;
                try {
                    if (chauffeursXml != null) {
                        // Null gives an error toast; "NOK" or an empty string gives the empty-list
                        // dialog; anything else is parsed.
                        if ((chauffeursXml.compareTo("NOK")!=0) && !chauffeursXml.equals("")) {
                            ArrayList<DataRecord> listChauffeurs = new ArrayList<DataRecord>();
                            Document chauffeurDoc = XmlUtils.parse(chauffeursXml);
                            NodeList nodeListChauffeur = chauffeurDoc.getElementsByTagName("CHAUFFEUR");
                            int i=0;
                            // Each CHAUFFEUR element becomes a DataRecord with its position as
                            // timestamp, CHAUFFEUR_ID as label and the dialog_saisie_msg_tiret
                            // string plus CHAUFFEUR_NOM as detail; the second element with id 7
                            // gets timestamp 1 and label "7".
                            for (i=0;i<nodeListChauffeur.getLength();i++) {
                                Element chauffeur = (Element)nodeListChauffeur.item(i);
                                String chauffeurID = XmlUtils.getElementText(chauffeur, "CHAUFFEUR_ID");
                                String chauffeurNom = myActivity.getString(R.string.dialog_saisie_msg_tiret)+XmlUtils.getElementText(chauffeur, "CHAUFFEUR_NOM");
                                DataRecord record = new DataRecord();
                                record.timestamp = i;
                                record.label = chauffeurID;
                                record.detail = chauffeurNom;
                                listChauffeurs.add(record);

                            }
                            ChauffeurAdapter chauffeurAdapter = new ChauffeurAdapter( myActivity, listChauffeurs, 0);

                            AlertDialogBuilder dialogChauffeur = new AlertDialogBuilder(ColixAppState.instance.appContext);
                            AlertParams dialogParams = dialogChauffeur.params;
                            dialogParams.iconId=R.mipmap.ic_launcher;
                            dialogChauffeur.setTitle(R.string.dialog_title_chauffeur);
                            dialogChauffeur.setNegativeButton(R.string.annuler, new DialogButtonListener(11));
                            dialogParams.cancelable = false;
                            // A choice is handled by a DialogItemListener given the activity, the
                            // adapter and the same record list.
                            dialogChauffeur.setAdapter(chauffeurAdapter, new DialogItemListener( myActivity, chauffeurAdapter, listChauffeurs, 2));
                            // Any dialog still showing is dismissed first so currentDialog holds
                            // only the new one.
                            if ((myActivity.currentDialog != null) && myActivity.currentDialog.isShowing()) {
                                myActivity.currentDialog.dismiss();
                            }
                            myActivity.currentDialog = dialogChauffeur.create();
                            try {
                                myActivity.currentDialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                e.getMessage();
                            }
                        }
                        else {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(ColixAppState.instance.appContext);
                            AlertParams dialogParams = dialog.params;
                            dialogParams.iconId=R.mipmap.ic_launcher;
                            dialog.setTitle(R.string.dialog_title_chauffeur_vide);
                            dialog.setMessage(R.string.dialog_title_chauffeur_vide_3);
                            dialog.setPositiveButton(R.string.ok, new DialogButtonListener(12));
                            dialogParams.cancelable = false;
                            if ((myActivity.currentDialog != null) && myActivity.currentDialog.isShowing()) {
                                myActivity.currentDialog.dismiss();
                            }
                            myActivity.currentDialog = dialog.create();
                            try {
                                myActivity.currentDialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                e.getMessage();
                            }
                        }
                    } else {
                        Toast.makeText(ColixAppState.instance.appContext, myActivity.getString(R.string.msg_erreur), Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.getMessage();
                }
                break;
            }
            case 1: {
                Control_Photo_profil photoProfil = (Control_Photo_profil)activity;
                try {
                    if (wakeLock != null)
                        wakeLock.release();
                } catch (RuntimeException e) {
                }
                photoProfil.disableButtons();
                try {
                    // This checks the Context field set at construction; the outcome passed in
                    // value only picks the signal below.
                    if (result != null) {
                        progressDialog.setProgress(100);
                        progressDialog.setMessage(ColixAppState.lastMessage);
                        if ((progressDialog != null) && TaskProgressDialog.isActive()) {
                            TaskProgressDialog.dismiss();
                        }
                    }
                } catch (NullPointerException ex) {
                } catch (IllegalArgumentException e) {
                }
                // True calls notifySuccess and false calls notifyError, both through a
                // UserFeedback built with 22.
                if ((Boolean) value) new UserFeedback(photoProfil, 22).notifySuccess();
                else new UserFeedback(photoProfil, 22).notifyError();
                // The photo screen is finished on both outcomes.
                photoProfil.finish();
                break;
            }
        }

    }

    private void ignoreProgress(Integer integer) {
    }

    /**
     * Shows the given percentage with lastMessage and, at 100 or more, dismisses the static dialog
     * if it is active; 40 only updates the bar, while 100 also closes it.
     */
    public void updateProgress(int progress) {
        try {
            progressDialog.setProgress(progress);
            progressDialog.setMessage(ColixAppState.lastMessage);

            if ((progress>=100)&&(progressDialog != null) && TaskProgressDialog.isActive()) {
                TaskProgressDialog.dismiss();
            }
        } catch (NullPointerException ex) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Reads every row of the chauffeur table and wraps records whose detail is non-empty in
     * CHAUFFEURS XML, escaping label and detail with htmlEncode. An empty table returns "", which
     * onResult treats like NOK; if every detail is empty it returns "<CHAUFFEURS></CHAUFFEURS>",
     * giving a picker with no items. A record with label 12 and detail "A&B" adds
     * <CHAUFFEUR><CHAUFFEUR_ID>12</CHAUFFEUR_ID><CHAUFFEUR_NOM>A&amp;B</CHAUFFEUR_NOM></CHAUFFEUR>.
     */
    public static String loadChauffeursXml() {
        StringBuilder listChauffeursXml= new StringBuilder();
        String paramFields[] = {"id",
                "chauffeur_code",
                "chauffeur_nom",
                "chauffeur_hub",
                "chauffeur_route"
        };

        TableDao dao = new TableDao(ColixAppState.instance.appContext, 0);
        SQLiteDatabase db = (SQLiteDatabase) dao.context;

        Cursor chauffeursCursor= db.query("chauffeur",
                paramFields,
                null,
                null,
                null,
                null,
                null);
        ArrayList<DataRecord> listChauffeurs = (ArrayList)dao.cursorToList(chauffeursCursor);
        if (!listChauffeurs.isEmpty()) {
            listChauffeursXml.append("<CHAUFFEURS>");
            for (int i=0;i<listChauffeurs.size();i++) {
                DataRecord record = listChauffeurs.get(i);
                if (record.detail.compareTo("")!=0) {
                    listChauffeursXml.append("<CHAUFFEUR><CHAUFFEUR_ID>").append(TextUtils.htmlEncode(record.label)).append("</CHAUFFEUR_ID><CHAUFFEUR_NOM>").append(TextUtils.htmlEncode(record.detail)).append(
                            "</CHAUFFEUR_NOM></CHAUFFEUR>");
                }
            }
            listChauffeursXml.append("</CHAUFFEURS>");
        }
        return listChauffeursXml.toString();
    }
}
