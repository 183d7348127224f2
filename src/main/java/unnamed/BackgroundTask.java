/*
 * Sends one server request per run, chosen by kind, taking its inputs from the target object and
 * the shared ColixAppState and writing the reply back into fields of that target. Every branch
 * wraps its work between ColixAppState.setStatus(0, " ") and setStatus(100, ""), and swallows any
 * Throwable raised in between, so the outcome is left only in the target's fields. Most branches
 * send the stored login and password as user and pwd, call HttpRequestHelper.call with a method
 * name, and many split the reply on semicolons with a status in the first field. Two branches deal
 * in XML instead: the depot search falls back to ScreenTask.buildNearestDepotsXml, and the label
 * lookup opens EtiqFiche with the fetched document.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obteza.colix.activity_route.EtiqFiche;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runnable that performs one of several unrelated tasks, selected by {@code kind}.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch of run. Only 1, 2, 11, 12, 15, 16, 18 and 19 do anything; any other value
     * matches no case, and run returns without setting a status.
     */
    public final int kind;
    /**
     * Input and output holder for the chosen branch. Its type must match the cast at the top of
     * that branch, or a ClassCastException escapes run before any status is set.
     */
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
    switch (this.kind) {
        case 1: {
            ScreenTask task = (ScreenTask)this.target;
            // The distance that is sent as dis and is also passed to the local fallback, so both
            // sources use the same radius.
            String searchParam = task.searchParam;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                // coords holds longitude at index 0 and latitude at index 1, as the lon and lat
                // parameters below use them. If this call throws, the rest of the branch is
                // skipped and only the closing status is set.
                String[] coords = ColixAppState.instance.currentGpsData();

                ColixAppState.instance.getClass();
                // When isReady is false, no request is made and task.result keeps whatever it held
                // before, which then decides whether the local fallback runs.
                if (ColixAppState.isReady) {
                    try {
                        ArrayList params = new ArrayList();
                        String field;

                        ColixAppState.instance.getClass();
                        field = ColixAppState.login;
                        params.add(new RequestParam("user", field));
                        ColixAppState.instance.getClass();
                        field = ColixAppState.password;
                        params.add(new RequestParam("pwd", field));
                        field = coords[0];
                        params.add(new RequestParam("lon", field));
                        field = coords[1];
                        params.add(new RequestParam("lat", field));
                        params.add(new RequestParam("dis", searchParam));

                        task.result = HttpRequestHelper.call("GetNearDepot", params);
                    }
                    catch (Throwable ignored) {
                        // A failed call is turned into the empty string, so the check below
                        // switches to the locally built XML.
                        task.result = "";
                    }
                }

                // An empty result, whether the server returned nothing or the call failed,
                // triggers the local fallback with the same coordinates and distance.
                if (((String)task.result).compareTo("") == 0) {
                    task.result = ScreenTask.buildNearestDepotsXml(coords[0], coords[1], searchParam);
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 2: {
            ServiceTask routeTask = (ServiceTask)this.target;
            String field;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                ArrayList postData = new ArrayList();

                ColixAppState.instance.getClass();
                field = ColixAppState.login;
                postData.add(new RequestParam("user", field));
                ColixAppState.instance.getClass();
                field = ColixAppState.password;
                postData.add(new RequestParam("pwd", field));
                ColixAppState.instance.getClass();
                field = ColixAppState.route;
                postData.add(new RequestParam("route", field));

                // Keeps every reply field for the caller; for example, "OK;x;y" gives
                // ["OK","x","y"] and sets success. If the call throws, response and success keep
                // their earlier values.
                routeTask.response = HttpRequestHelper.call("GetPositionNavette", postData).split(";");
                if (routeTask.response[0].compareToIgnoreCase("OK") == 0) {
                    routeTask.success = true;
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 11: {
            ScreenTask cardTask = (ScreenTask)this.target;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                // The tag sent to GetCardData is the static sessionLogin of ScreenTask, not the
                // login held in ColixAppState.
                String sessionCard = ScreenTask.sessionLogin;
                ArrayList cardParams = new ArrayList();

                cardParams.add(new RequestParam("tag", sessionCard));
                // Reply fields read below: [0] is the status, [1] is a value prefixed with TAG,
                // and [2] and [3] are joined with a space. A reply with fewer than four fields
                // throws inside the try, and the branch ends silently.
                String[] cardData = HttpRequestHelper.call("GetCardData", cardParams).split(";");

                // The second request is made only when the status is exactly "OK" (case-sensitive
                // here) and sessionCode is not empty.
                if (cardData[0].compareTo("OK") == 0 && ScreenTask.sessionCode.compareTo("") != 0) {
                    // Builds a two-element result. For the reply "OK;123;A;B" with sessionLogin L
                    // and sessionCode C, the joined text "A B;TAG123|L|C" splits into ["A B",
                    // "TAG123|L|C"].
                    cardTask.result = (cardData[2] + " " + cardData[3] + ";TAG" + cardData[1] + "|" + ScreenTask.sessionLogin + "|" + ScreenTask.sessionCode).split(";");

                    ArrayList scanParams = new ArrayList();
                    String field;

                    ColixAppState.instance.getClass();
                    field = ColixAppState.login;
                    scanParams.add(new RequestParam("user", field));
                    ColixAppState.instance.getClass();
                    field = ColixAppState.password;
                    scanParams.add(new RequestParam("pwd", field));
                    scanParams.add(new RequestParam("type", "etiq"));
                    field = cardTask.searchParam;
                    scanParams.add(new RequestParam("old", field));
                    // In the example above, new is sent as "STAG123|L|C", old carries the task's
                    // searchParam, and nom carries "A B".
                    field = "S" + ((String[])cardTask.result)[1];
                    scanParams.add(new RequestParam("new", field));
                    field = ((String[])cardTask.result)[0];
                    scanParams.add(new RequestParam("nom", field));

                    // The SetCardScan reply is stored in progressDialog, split on semicolons, for
                    // the caller to read.
                    cardTask.progressDialog = HttpRequestHelper.call("SetCardScan", scanParams).split(";");
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 12: {
            ScreenTask weightTask = (ScreenTask)this.target;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                String field;
                ArrayList params = new ArrayList();

                ColixAppState.instance.getClass();
                field = ColixAppState.login;
                params.add(new RequestParam("user", field));
                ColixAppState.instance.getClass();
                field = ColixAppState.password;
                params.add(new RequestParam("pwd", field));
                // result must already hold a String at this point; it is sent as num, and
                // searchParam is sent as poid.
                field = (String)weightTask.result;
                params.add(new RequestParam("num", field));
                field = weightTask.searchParam;
                params.add(new RequestParam("poid", field));

                weightTask.progressDialog = HttpRequestHelper.call("SendPoid", params).split(";");
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 15: {
            RemainingQuantityTask availTask = (RemainingQuantityTask)this.target;
            String field;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                ArrayList params = new ArrayList();

                ColixAppState.instance.getClass();
                field = ColixAppState.login;
                params.add(new RequestParam("user", field));
                ColixAppState.instance.getClass();
                field = ColixAppState.password;
                params.add(new RequestParam("pwd", field));
                field = availTask.eventCode;
                params.add(new RequestParam("evenement", field));
                field = availTask.depotCode;
                params.add(new RequestParam("depot", field));

                availTask.response = HttpRequestHelper.call("GetQteRestante", params).split(";");
                // noneLeft is set only when the first field is OK and the second is 0, both
                // compared ignoring case. For example, "OK;0" sets it and "OK;5" leaves it
                // unchanged; a one-field reply makes response[1] throw, and that throw is
                // swallowed.
                if (availTask.response[0].compareToIgnoreCase("OK") == 0 && availTask.response[1].compareToIgnoreCase("0") == 0) {
                    availTask.noneLeft = true;
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 16: {
            ServiceTask depotTask = (ServiceTask)this.target;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                String field;
                ArrayList params = new ArrayList();

                ColixAppState.instance.getClass();
                field = ColixAppState.login;
                params.add(new RequestParam("user", field));
                ColixAppState.instance.getClass();
                field = ColixAppState.password;
                params.add(new RequestParam("pwd", field));
                // The depot comes from the owner, which must be a CreaEtiq with a current record.
                // Otherwise the cast or field access throws and the branch ends without a request.
                field = ((CreaEtiq)depotTask.owner).current.depot;
                params.add(new RequestParam("depot", field));

                depotTask.response = HttpRequestHelper.call("SendDepotAVP", params).split(";");
                // success needs both the status and the second field to be OK (ignoring case), as
                // in "OK;OK".
                if (depotTask.response[0].compareToIgnoreCase("OK") == 0 && depotTask.response[1].compareToIgnoreCase("OK") == 0) {
                    depotTask.success = true;
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 18: {
            ScreenTask ficheTask = (ScreenTask)this.target;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                ColixAppState.instance.getClass();
                if (ColixAppState.isReady) {
                    ArrayList params = new ArrayList();
                    String field;

                    field = ficheTask.searchParam;
                    params.add(new RequestParam("num", field));
                    ColixAppState.instance.getClass();
                    // Only when menuId is 7 are the stored credentials sent. Any other menu sends
                    // a fixed user name with an empty password.
                    if (ColixAppState.menuId == 7) {
                        ColixAppState.instance.getClass();
                        field = ColixAppState.login;
                        params.add(new RequestParam("user", field));
                        ColixAppState.instance.getClass();
                        field = ColixAppState.password;
                        params.add(new RequestParam("pwd", field));
                    }
                    else {
                        params.add(new RequestParam("user", "demo_app_user"));
                        params.add(new RequestParam("pwd", ""));
                    }

                    // The raw reply is kept in field, so the same text is parsed here and handed
                    // unchanged to the fiche screen.
                    field = HttpRequestHelper.call("GetEtiqAndV7", params);
                    Document doc = XmlUtils.parse(field);
                    // A null document leaves payload unset and starts no activity.
                    if (doc != null) {
                        // Only the first ETIQ element is examined. A non-empty DATE_CREATION text
                        // in it is what counts as a hit.
                        Element etiq = (Element)doc.getElementsByTagName("ETIQ").item(0);

                        if (XmlUtils.getElementText(etiq, "DATE_CREATION").compareTo("") != 0) {
                            ficheTask.payload = "OK";

                            Context context = ColixAppState.instance.appContext;
                            Intent ficheIntent = new Intent(context, EtiqFiche.class);
                            // The whole XML reply travels in the Contenu extra, and payload is set
                            // to OK before the activity is started.
                            ficheIntent.putExtra("Contenu", field);

                            ColixAppState.instance.appContext.startActivity(ficheIntent);
                        }
                    }
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
        case 19: {
            ScreenTask xmlTask = (ScreenTask)this.target;
            String xmlData;

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(0, " ");
            try {
                ColixAppState.instance.getClass();
                if (ColixAppState.isReady) {
                    ArrayList params = new ArrayList();
                    String field;

                    field = xmlTask.searchParam;
                    params.add(new RequestParam("idclient", field));
                    ColixAppState.instance.getClass();
                    // menuId 7 selects the V7 method and adds the credentials. Other menus call
                    // GetIdClientAnd with idclient alone.
                    if (ColixAppState.menuId == 7) {
                        ColixAppState.instance.getClass();
                        field = ColixAppState.login;
                        params.add(new RequestParam("user", field));
                        ColixAppState.instance.getClass();
                        field = ColixAppState.password;
                        params.add(new RequestParam("pwd", field));

                        xmlData = HttpRequestHelper.call("GetIdClientAndV7", params);
                    }
                    else {
                        xmlData = HttpRequestHelper.call("GetIdClientAnd", params);
                    }

                    Document doc = XmlUtils.parse(xmlData);
                    if (doc != null) {
                        Element etiq = (Element)doc.getElementsByTagName("ETIQ").item(0);

                        if (XmlUtils.getElementText(etiq, "DATE_CREATION").compareTo("") != 0) {
                            // result is set only on a hit; on a miss, a null document or a
                            // failure, it keeps its earlier value.
                            xmlTask.result = xmlData;
                        }
                    }
                }
            }
            catch (Throwable ignored) {}

            ColixAppState.instance.getClass();
            ColixAppState.setStatus(100, "");
            return;
        }
    }
    }
}
