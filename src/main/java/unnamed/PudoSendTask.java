/*
 * Sends one parcel event, built from pudo.etiq.query, to the SendPudoEvenement service with the
 * stored login and password. It turns the semicolon-separated reply into flags and a result code,
 * then applies them to the screen. onStart disables the controls and clears the error state,
 * doInBackground fills sendOk, result, networkError and errorText, and onResult reads them to pick
 * feedback, history updates, a local pudo_mouv insert or an alert. The query, its history list and
 * errorText are shared with the owning screen and changed by all three steps.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;
import android.widget.Toast;

import com.obteza.colix.Control_Pudo;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

public final class PudoSendTask extends DbHelperBase {
   /**
    * These flags and result are written in doInBackground and read in onResult. result stays empty
    * when no reply was parsed, and onResult treats that like ANO.
    */
   public boolean sendOk = false;
   public boolean crashed = false;
   public boolean networkError = false;
   public boolean saveMovement = false;
   public String result = "";
   public final Control_Pudo pudo;

   public PudoSendTask(Control_Pudo pudo) {
      this.pudo = pudo;
   }

   @Override
   public final void onStart() {
      this.pudo.disableControls();
      // Resetting loading and errorText keeps a previous send's message from triggering the
      // warning or alert branches in onResult.
      this.pudo.etiq.loading = false;
      this.pudo.etiq.errorText = "";
   }

   @Override
   public final Object doInBackground(Object arg) {
      // When the app state is not ready, nothing is sent and no flag changes, so onResult takes
      // its save-locally path with result still empty.
      if(ColixAppState.instance.isReady) {
         try {
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new RequestParam("user", ColixAppState.instance.login));
            params.add(new RequestParam("pwd", ColixAppState.instance.password));
            params.add(new RequestParam("num", pudo.etiq.query.colisCode));
            params.add(new RequestParam("statut", pudo.etiq.query.statut));
            params.add(new RequestParam("nom", pudo.etiq.query.nom));
            params.add(new RequestParam("numclient1", pudo.etiq.query.refClient1));
            params.add(new RequestParam("numclient2", pudo.etiq.query.refClient2));
            params.add(new RequestParam("depot", pudo.etiq.query.depot));
            params.add(new RequestParam("stamp", ""));
            params.add(new RequestParam("sign", pudo.etiq.query.computeSignature()));
            params.add(new RequestParam("envoi_differe", pudo.etiq.zipCode));

            String reply = HttpRequestHelper.call("SendPudoEvenement",params);

            if(reply != null) {
               if (reply.compareTo("") != 0) {

                  // The status word comes first. For example, "OK;ab123" sets colisCode to
                  // "AB123", uppercased with the label's locale.
                  String[] fields = reply.split(";");

                  if (fields[0].compareTo("OK") == 0) {
                     pudo.etiq.query.colisCode = fields[1].trim().toUpperCase(pudo.etiq.locale);
                     result = "OK";
                     sendOk = true;
                  } else if (fields[0].compareTo("INC") == 0) {
                     // For example, "INC;Colis inconnu" sets status 1 and counts as a success, yet
                     // errorText is still set below, so onResult may show the warning dialog
                     // afterwards.
                     if (fields[1].trim().toLowerCase().contains("colis inconnu")) {
                        pudo.etiq.query.status = 1;
                        result = "OK";
                        sendOk = true;
                     } else {
                        result = fields[0];
                     }
                     if (fields[1].trim().compareTo("") != 0) {
                        pudo.etiq.errorText = fields[1];
                     } else {
                        pudo.etiq.errorText = pudo.getString(R.string.erreur_colis);
                     }
                  } else {
                     // Any other status keeps its word as result. A second field other than NOK
                     // turns it into MSG so onResult shows that text in an alert: "ERR;text" gives
                     // MSG, while "ERR;NOK" or a bare "ERR" (index exception) uses the default
                     // send-error string.
                     result = fields[0];
                     try {
                        if (fields[1].compareTo("NOK") != 0) {
                           pudo.etiq.errorText = fields[1];
                           result = "MSG";
                        } else {
                           pudo.etiq.errorText = pudo.getString(R.string.erreur_envoi_pudo);
                        }
                     } catch (ArrayIndexOutOfBoundsException e) {
                        pudo.etiq.errorText = pudo.getString(R.string.erreur_envoi_pudo);
                     }
                  }
               } else {
                  // An empty reply becomes ANO, which onResult handles by storing the event
                  // locally.
                  result = "ANO";
               }
            }
         } catch (NullPointerException e) {
            crashed = true;
            networkError = true;
         }
      }
      // The return value is constant; onResult reads the instance fields instead.
      return "OK";
   }

   @Override
   public final void onProgress(Integer params) {
   }

   @Override
   public final void onResult(Object value) {
      // clearAfter decides whether clearColis runs at the end. It is dropped for MSG results and
      // when the warning dialog is shown.
      boolean clearAfter = true;
      pudo.enableControls();
      // A network failure shows a toast, signals an error and closes the screen, skipping every
      // later step.
      if ( networkError ){
         Toast.makeText(ColixAppState.instance.appContext, pudo.getString(R.string.erreur_envoi_pudo), Toast.LENGTH_SHORT).show();
         new UserFeedback(pudo, 22).notifyError();
         pudo.finish();
      }else if(!crashed){
         if(!sendOk){
            // An empty or ANO result means no usable answer arrived, so saveMovement is set and
            // the event is inserted locally further down.
            if(this.result.compareTo("") != 0 && this.result.compareTo("ANO") != 0) {
               if (this.result.compareTo("NOK") == 0) {
                    new UserFeedback(pudo, 22).notifyError();
                  pudo.etiq.setCode("");
               } else if (this.result.compareTo("MSG") == 0) {
                  new UserFeedback(pudo, 22).notifyError();
                  // Setting loading to true routes control to the blocking alert at the end
                  // instead of clearing the code.
                  pudo.etiq.loading = true;
                  clearAfter = false;
                  this.saveMovement = false;
               } else {
                  new UserFeedback(pudo, 22).notifyError();
               }
            } else {
               this.saveMovement = true;
            }
         }else{
            if (this.result.compareTo("OK") == 0) {
               new UserFeedback(pudo, 22).notifySuccess();
               try {
                  // History gets a clone rather than the query object itself, which is reused for
                  // the next code.
                  pudo.etiq.history.add((PudoMouvementRecord) pudo.etiq.query.clone());
                  if (pudo.colisAdapter != null) {
                     pudo.colisAdapter.refresh();
                  }
               } catch (CloneNotSupportedException ignored) {
               }
            }
            pudo.etiq.setCode("");
         }

         if (pudo.etiq.errorText.compareTo("")!=0 && !pudo.etiq.loading) {
            pudo.showWarningDialog();
            clearAfter = false;
         }
         // The saved record gets a fresh signature and a stamp from nowParisDateTime. If the
         // insert returns -1, it is not added to history and the code is cleared instead.
         if( saveMovement && pudo.etiq.query.colisCode.compareToIgnoreCase("") != 0 ){
            PudoMouvementRecord record = new PudoMouvementRecord();
            try {
               record = (PudoMouvementRecord) pudo.etiq.query.clone();
            } catch (CloneNotSupportedException ignored) {
            }
            record.sig = pudo.etiq.query.computeSignature();
            record.stamp = ColixAppState.instance.nowParisDateTime();
            DbHelperBase db = new TableDao(ColixAppState.instance.appContext, 6);
            ContentValues values = new ContentValues();

            values.put("mouv_num", record.colisCode);
            values.put("mouv_depot", record.depot);
            values.put("mouv_statut", record.statut);
            values.put("mouv_date", record.date);
            values.put("mouv_stamp", record.stamp);
            values.put("mouv_sig", record.sig);
            values.put("mouv_envoi", record.envoi);
            values.put("mouv_login", record.login);
            values.put("mouv_pwd", record.pwd);
            values.put("mouv_nb_envoi", record.nbEnvoi);
            values.put("mouv_nom", record.nom);
            values.put("mouv_numclient1", record.refClient1);
            values.put("mouv_numclient2", record.refClient2);
            // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
            long id = ((SQLiteDatabase) db.context).insert("pudo_mouv", null, values);
            if (id != -1) {
               pudo.etiq.history.add(record);
               if (pudo.colisAdapter != null) {
                  pudo.colisAdapter.refresh();
               }
               pudo.etiq.refreshCount();
            } else {
               pudo.etiq.setCode("");
            }
         }
         if(!pudo.etiq.loading) {
            pudo.etiq.setCode("");
            if (clearAfter) {
               pudo.clearColis();
            }
         } else {
            pudo.alerted = true;
            new UserFeedback(pudo, 22).notifyError();
            AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
            AlertParams params = (AlertParams) builder.params;
            params.title = pudo.getString(R.string.avertissement);
            params.message = pudo.etiq.errorText;
            builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this, 1));
            params.cancelable = false;
            // Any dialog already visible is dismissed first so only one stays on screen. A
            // BadTokenException from show, raised when the window is no longer valid, is ignored.
            if (pudo.currentDialog != null && pudo.currentDialog.isShowing()) {
               pudo.currentDialog.dismiss();
            }

            pudo.currentDialog = builder.create();
            try {
               pudo.currentDialog.show();
            } catch (WindowManager.BadTokenException ignored){ }
         }

         // A refresh is requested on both the clearing path and the alert path, but not after a
         // network failure or in the final crashed branch.
         pudo.requestRefresh();

      }else{
         pudo.etiq.setCode("");
         new UserFeedback(pudo, 22).notifyError();
         pudo.clearColis();
      }
   }
}
