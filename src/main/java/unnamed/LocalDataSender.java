package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obteza.colix.Colix;
import com.obteza.colix.utilitaire.HexBinary;
import com.obteza.sqytrace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The deferred upload run by SendLocalWorker: resends what was stored while offline and reports
 * the position.
 */
public final class LocalDataSender {

    public static void uploadPendingEvents() {
        if (!ColixAppState.isReady) {
            return;
        }
        if (ColixAppState.requestPending) {
            return;
        }
        if (ColixAppState.offlineBlocked) {
            return;
        }
        try {
            ColixAppState.requestPending = true;
            TableDao tableDao = new TableDao(ColixAppState.instance.appContext, 4);
            Cursor rawQuery = ((SQLiteDatabase) tableDao.context).rawQuery("select count(mouv_id) as 'nb' from etiq_mouv", null);
            rawQuery.moveToFirst();
            int i = rawQuery.getInt(0);
            rawQuery.close();
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 10, R.string.maj_att_verif_etiq);
            if (i > 0) {
                List listAll = tableDao.listAll();
                for (int i2 = 0; i2 < i; i2++) {
                    ColixAppState.setStatus(ColixAppState.lastCode, ColixAppState.instance.appContext.getString(R.string.maj_att_etiq) + ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space) + i2);
                    EtiquetteDetail etiquetteDetail = (EtiquetteDetail) listAll.get(i2);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new RequestParam("user", etiquetteDetail.user));
                    arrayList.add(new RequestParam("pwd", etiquetteDetail.pwd));
                    arrayList.add(new RequestParam("num", etiquetteDetail.num));
                    arrayList.add(new RequestParam("evenement", etiquetteDetail.statusId));
                    arrayList.add(new RequestParam("depot", etiquetteDetail.depot));
                    arrayList.add(new RequestParam("stamp", etiquetteDetail.stamp));
                    arrayList.add(new RequestParam("id_sig", etiquetteDetail.sig));
                    arrayList.add(new RequestParam("nom", etiquetteDetail.nom));
                    arrayList.add(new RequestParam("envoi_differe", "1"));
                    arrayList.add(new RequestParam("lon", etiquetteDetail.lon));
                    arrayList.add(new RequestParam("lat", etiquetteDetail.lat));
                    arrayList.add(new RequestParam("change_route", "0"));
                    arrayList.add(new RequestParam("code_qualite", ""));
                    arrayList.add(new RequestParam("dep_user", etiquetteDetail.depotUser));
                    String post = HttpRequestHelper.call("SendEvenementV4", arrayList);
                    if (post != null && post.compareTo("") != 0) {
                        if (post.split(";")[0].equals("OK")) {
                            tableDao.deleteById(etiquetteDetail.id);
                        } else {
                            tableDao.deleteById(etiquetteDetail.id);
                        }
                    }
                }
            }
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 20, R.string.maj_att_verif_etiq);
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 10, R.string.maj_att_verif_pudo);
            TableDao tableDao2 = new TableDao(ColixAppState.instance.appContext, 6);
            Cursor rawQuery2 = ((SQLiteDatabase) tableDao2.context).rawQuery("select count(mouv_id) as 'nb' from pudo_mouv", null);
            rawQuery2.moveToFirst();
            int i3 = rawQuery2.getInt(0);
            rawQuery2.close();
            if (i3 > 0) {
                List listAll2 = tableDao2.listAll();
                for (int i4 = 0; i4 < i3; i4++) {
                    ColixAppState.setStatus(ColixAppState.lastCode, ColixAppState.instance.appContext.getString(R.string.maj_att_pudo) + ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space) + i4);
                    PudoMouvementRecord pudoMouvementRecord = (PudoMouvementRecord) listAll2.get(i4);
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(new RequestParam("user", pudoMouvementRecord.login));
                    arrayList2.add(new RequestParam("pwd", pudoMouvementRecord.pwd));
                    arrayList2.add(new RequestParam("num", pudoMouvementRecord.colisCode));
                    arrayList2.add(new RequestParam("statut", pudoMouvementRecord.statut));
                    arrayList2.add(new RequestParam("nom", pudoMouvementRecord.nom));
                    arrayList2.add(new RequestParam("numclient1", pudoMouvementRecord.refClient1));
                    arrayList2.add(new RequestParam("numclient2", pudoMouvementRecord.refClient2));
                    arrayList2.add(new RequestParam("depot", pudoMouvementRecord.depot));
                    arrayList2.add(new RequestParam("stamp", pudoMouvementRecord.stamp));
                    arrayList2.add(new RequestParam("sign", pudoMouvementRecord.sig));
                    arrayList2.add(new RequestParam("envoi_differe", "1"));
                    String post2 = HttpRequestHelper.call("SendPudoEvenement", arrayList2);
                    if (post2 != null && post2.compareTo("") != 0) {
                        if (post2.split(";")[0].equals("OK")) {
                            tableDao2.deleteById(pudoMouvementRecord.id);
                        } else {
                            tableDao2.deleteById(pudoMouvementRecord.id);
                        }
                    }
                }
            }
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 20, R.string.maj_att_verif_pudo);
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 10, R.string.maj_att_verif_sig);
            TableDao tableDao3 = new TableDao(ColixAppState.instance.appContext, 7);
            int countSignatures = tableDao3.countSignatures();
            if (countSignatures > 0) {
                List listAll3 = tableDao3.listAll();
                for (int i5 = 0; i5 < countSignatures; i5++) {
                    ColixAppState.setStatus(ColixAppState.lastCode, ColixAppState.instance.appContext.getString(R.string.maj_att_sig) + ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space) + i5);
                    SignatureRecord signatureRecord = (SignatureRecord) listAll3.get(i5);
                    ArrayList arrayList3 = new ArrayList();
                    arrayList3.add(new RequestParam("user", signatureRecord.login));
                    arrayList3.add(new RequestParam("pwd", signatureRecord.pwd));
                    arrayList3.add(new RequestParam("num", signatureRecord.number));
                    arrayList3.add(new RequestParam("nom", signatureRecord.name));
                    arrayList3.add(new RequestParam("qte", String.valueOf(signatureRecord.quantity)));
                    arrayList3.add(new RequestParam("reserve", String.valueOf(signatureRecord.reserve)));
                    arrayList3.add(new RequestParam("com", signatureRecord.comment));
                    arrayList3.add(new RequestParam("signature", new HexBinary().encode(signatureRecord.signatureBytes)));
                    String post3 = HttpRequestHelper.call("SendSignatureV3", arrayList3);
                    if (post3 != null && post3.compareTo("") != 0) {
                        if (post3.equals("OK") || post3.equals("NOK")) {
                            tableDao3.deleteById(signatureRecord.id);
                        } else {
                            int i6 = signatureRecord.attempts;
                            if (i6 < 3) {
                                signatureRecord.attempts = i6 + 1;
                                ((SQLiteDatabase) tableDao3.context).execSQL("update signatures set sig_nb_envoi = ? where id = ?", new Object[]{signatureRecord.attempts, signatureRecord.id});
                            } else {
                                tableDao3.deleteById(signatureRecord.id);
                            }
                        }
                    }
                }
            }
            ColixAppState.instance.setStatusFromRes(ColixAppState.lastCode + 20, R.string.maj_att_verif_sig);
        } catch (Throwable unused) {
        }
        ColixAppState.requestPending = false;
    }

    public static void sendGeoUpdate() {
        if (!ColixAppState.isReady) {
            return;
        }
        if (!ColixAppState.loginAccepted) {
            return;
        }
        String[] currentGpsData = ColixAppState.instance.currentGpsData();
        if (String.valueOf(currentGpsData[0]).compareTo("0.0") == 0) {
            return;
        }
        if (ColixAppState.locationActive) {
            return;
        }
        try {
            ColixAppState.locationActive = true;
            if (ColixAppState.isDriver) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(new RequestParam("user", ColixAppState.login));
                arrayList.add(new RequestParam("pwd", ColixAppState.password));
                arrayList.add(new RequestParam("lon", currentGpsData[0]));
                arrayList.add(new RequestParam("lat", currentGpsData[1]));
                arrayList.add(new RequestParam("depot", ""));
                arrayList.add(new RequestParam("vitesse", currentGpsData[2]));
                HttpRequestHelper.call("SendGeo", arrayList);
            }
            SharedPreferences sharedPreferences = PreferencesProvider.get(Colix.instance);
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(new RequestParam("user", ColixAppState.login));
            arrayList2.add(new RequestParam("pwd", ColixAppState.password));
            arrayList2.add(new RequestParam("version", ColixAppState.versionName));
            arrayList2.add(new RequestParam("gcm_sn", sharedPreferences.getString("config_googleID", "")));
            arrayList2.add(new RequestParam("lon", currentGpsData[0]));
            arrayList2.add(new RequestParam("lat", currentGpsData[1]));
            arrayList2.add(new RequestParam("actif", "1"));
            HttpRequestHelper.call("SendGeoGCMV2", arrayList2);
        } catch (Throwable unused) {
        }
        ColixAppState.locationActive = false;
    }
}
