/*
 * Runs one job per instance, chosen in run by taskType, on whichever thread calls run. The jobs
 * are a route statistics refresh over a local database, closing a camera, running a nested
 * Runnable at a raised priority, two HTTP calls to a remote service, promoting a location service
 * to the foreground with a notification, and two UI refreshes. The database and HTTP jobs call
 * ColixAppState.setStatus(0, " ") first and setStatus(100, "") in a finally block, so the status
 * ends at 100 even when the job fails. Results are written into fields of the payload object
 * rather than returned, and the caller reads them once run has finished. The jobs read shared
 * static state from ColixAppState: route, depot, login, password, isReady and instance.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationCompat;

import com.obteza.colix.Control_Camion;
import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.service.ClassGps;
import com.obteza.sqytrace.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of several unrelated jobs, selected by taskType. The payload is cast to the type each
 * case expects, so a mismatched pair throws ClassCastException. Any taskType without a case,
 * including a negative one, does nothing.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the case in run. Only 2, 5, 9, 17, 18, 19, 21 and 24 have cases.
     */
    public final int taskType;
    /**
     * Its runtime type must match taskType: ScreenTask for 2, CameraDevice for 5, Runnable for 9,
     * ChauffeurLoadTask for 17, TourCodeSender for 18, ClassGps for 19, ComponentActivity for 21
     * and Control_Camion for 24.
     */
    public final Object payload;


    /**
     * The payload comes first and the type second, which is the reverse of the order the fields
     * are declared in.
     */
    public DispatchRunnable(Object obj, int type) {
        this.taskType = type;
        this.payload = obj;
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, turning
     * l'Isle into l''Isle. String.valueOf turns a null into the text "null".
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Fills task.payload indices 0 to 14, so that list must already hold at least 15 elements.
     * The status is set to 0 on entry and always reset to 100. Any Throwable is swallowed, which
     * leaves later indices at their previous values.
     */
    private final void refreshRouteStats() {
        // The ScreenTask's own payload must be an ArrayList, because the results are written into
        // it by index at the end.
        ScreenTask task = (ScreenTask) this.payload;
        ColixAppState.setStatus(0, " ");
        try {
            // A route that contains a hyphen is used whole as the LIKE pattern, so it matches
            // exactly. A route without one becomes a prefix pattern, so "12" becomes "12%". split
            // drops trailing empty strings, so "12-" also becomes "12%". An empty route splits to
            // [""] and leaves regionLike as "", which matches only an empty depot_route.
            String[] routeParts = ColixAppState.route.split("-");
            String regionLike = "";
            if (routeParts.length > 1) {
                regionLike = ColixAppState.route;
            } else if (routeParts[0].compareTo("") != 0) {
                regionLike = routeParts[0] + "%";
            }

            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            String serviceFilter;
            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Up to 18:59 the previous
            // day's tag is used, and from 19:00 the current one. For example, on a Tuesday at
            // 10:00 the tag is 'D2', and at 19:00 it is 'D3'. On a Sunday before 19:00 it is 'D7'.
            if (currentHour <= 18) {
                serviceFilter = " AND (etiq_service='NS' OR etiq_service='JS'OR etiq_service='D" + (dayOfWeek == 1 ? 7 : dayOfWeek - 1) + "') ";
            } else {
                serviceFilter = " AND (etiq_service='NS' OR etiq_service='JS'OR etiq_service='D" + dayOfWeek + "') ";
            }
            // Counts and sums tags on the route that are neither returned nor settled, are not at
            // the user's depot and carry a matching service tag. NS and JS tags always match. With
            // no GROUP BY this aggregate returns a single row.
            String routeStatsSql = "SELECT count(etiq_num) as qte,sum(etiq_poids) as poids, sum(etiq_astreinte) as astreinte  FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code  where D.depot_route like '" + escapeQuotes(regionLike) + "' and etiq_retour=0 and etiq_solde=0  and etiq_depot_actuel != '" + escapeQuotes(ColixAppState.depot) + "' " + serviceFilter;
            TableDao dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList routeStats = dao.queryRows(routeStatsSql);
            int rowCount = routeStats.size();

            double routeWeight = 0.0;
            int routeCount = 0;
            int routeAstreinte = 0;
            if (rowCount > 0) {
                for(int i = 0; i < rowCount; i++) {
                    ArrayList val =(ArrayList) routeStats.get(i);
                    int index = 0;
                    // When the count is 0, SQL sums are NULL, so the weight is parsed only when
                    // the count is positive. The astreinte sum is checked for null on its own
                    // because it can be NULL even when rows exist.
                    routeCount = Integer.parseInt((String)val.get(index));
                    if (routeCount > 0) {
                        index = 1;
                        // routeWeight holds the summed etiq_poids, and
                        // routeAstreinte holds the summed etiq_astreinte.
                        routeWeight = Double.parseDouble((String)val.get(index));
                        if (val.get(2) != null) {
                            routeAstreinte = Integer.parseInt((String)val.get(2));
                        }
                    }
                }
            }

            // Counts tags currently at the user's depot that are neither returned nor settled. The
            // inner GROUP BY counts each etiq_num once. There is no route or service-tag filter
            // here.
            String genreStatsSql = "SELECT count(etiq_num) as qte,sum(etiq_poids) as poids FROM  (SELECT etiq_num,etiq_poids FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code  where etiq_retour=0 and etiq_solde=0 and etiq_depot_actuel = '" + escapeQuotes(ColixAppState.depot) + "' group by etiq_num) ";
            dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList genreStats = dao.queryRows(genreStatsSql);
            rowCount = genreStats.size();

            double depotWeight = 0.0;
            int depotCount = 0;
            if (rowCount > 0) {
                for(int i = 0; i < rowCount; i++) {
                    ArrayList val =(ArrayList) genreStats.get(i);
                    int index = 0;
                    depotCount = Integer.parseInt((String)val.get(index));
                    if (depotCount > 0) {
                        index = 1;
                        depotWeight = Double.parseDouble((String)val.get(index));
                    }
                }
            }
            // Settled tags on the route that are not returned, whatever their current depot or
            // service tag.
            String soldeStatsSql = "SELECT count(etiq_num) as qte,sum(etiq_poids) as poids  FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code  where D.depot_route like '" + escapeQuotes(regionLike) + "' and etiq_retour=0  and etiq_solde=1 ";
            dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList soldeStats = dao.queryRows(soldeStatsSql);
            rowCount = soldeStats.size();
            int soldeCount = 0;
            double soldeWeight = 0.0;
            if (rowCount > 0) {
                for(int i = 0; i < rowCount; i++) {
                    ArrayList val =(ArrayList) soldeStats.get(i);
                    int index = 0;
                    soldeCount = Integer.parseInt((String)val.get(index));
                    if (soldeCount > 0) {
                        index = 1;
                        soldeWeight = Double.parseDouble((String)val.get(index));
                    }
                }
            }
            // The weight total is rounded to a whole number, so 12.4 + 3.3 + 0.0 gives 16.
            int totalEtiquettes = depotCount + routeCount + soldeCount;
            float totalWeight = Math.round(depotWeight + routeWeight + soldeWeight);

            // The inner GROUP BY yields one row per current depot on the route, other than the
            // user's, that holds returned unsettled tags. The outer count is the number of such
            // depots.
            String returnChildrenSql = "SELECT count(depot_code) as qte  FROM (SELECT depot_code  FROM etiq_att A join etiq_depot D on etiq_depot_actuel=depot_code  where etiq_retour=1 and etiq_solde=0 and D.depot_route like '" + escapeQuotes(regionLike) + "'  and etiq_depot_actuel != '" + escapeQuotes(ColixAppState.depot) + "' group by etiq_depot_actuel) ";
            dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList returnChildren = dao.queryRows(returnChildrenSql);
            rowCount = returnChildren.size();
            int returnDepotCount = 0;
            if (rowCount > 0) {
                for(int i = 0; i < rowCount; i++) {
                    ArrayList val =(ArrayList) returnChildren.get(i);
                    int index = 0;
                    returnDepotCount = Integer.parseInt((String)val.get(index));
                }
            }

            // Lists depots on the route holding returned tags with presta A062 and status ATT. The
            // LEFT JOIN ... IS NULL keeps only depots that are not the destination of any
            // outbound, unsettled tag on the route held outside the user's depot. Each row is
            // formatted as code, " - ", postcode and city.
            String lockerAlertSql = "SELECT D1.depot_code || ' - ' || D1.depot_cp || ' ' || D1.depot_ville as txt FROM etiq_att A JOIN etiq_depot D1 ON A.etiq_depot_actuel = D1.depot_code LEFT JOIN ( SELECT B_inner.etiq_depot_fin FROM etiq_att B_inner JOIN etiq_depot D2_inner ON B_inner.etiq_depot_fin = D2_inner.depot_code WHERE B_inner.etiq_retour = 0 AND B_inner.etiq_solde = 0  AND D2_inner.depot_route like '" + escapeQuotes(regionLike) + "' AND B_inner.etiq_depot_actuel != '" + escapeQuotes(ColixAppState.depot) + "'  GROUP BY B_inner.etiq_depot_fin ) AS AllerPossible ON D1.depot_code = AllerPossible.etiq_depot_fin WHERE A.etiq_retour = 1 AND A.etiq_presta = 'A062' AND A.etiq_statut = 'ATT' AND D1.depot_route like '" + escapeQuotes(regionLike) + "' AND AllerPossible.etiq_depot_fin IS NULL GROUP BY D1.depot_code ";
            DbHelperBase dao2 = new TableDao(ColixAppState.instance.appContext, 3);
            String alertStr = "";
            // A failure here is swallowed, leaving the alert empty or partly built while the other
            // statistics go on.
            try {
                ArrayList lockerAlert = dao2.queryRows(lockerAlertSql);
                rowCount = lockerAlert.size();
                if (rowCount > 0) {
                    // The header gives the row count, followed by one "- " line for each non-empty
                    // row.
                    alertStr = "Attention! Il y a " + rowCount + " " + "locker(s) avec des retours TM sans dépose à collecter.\n";
                    for(int i = 0; i < rowCount; i++) {
                        ArrayList val =(ArrayList) lockerAlert.get(i);
                        if (val != null && !val.isEmpty()) {
                            String crtAlert = alertStr;
                            String nextAlert = (String)val.get(0) + "\n";
                            alertStr = crtAlert + "- " + nextAlert;
                        }
                    }
                }
            } catch (Exception e){}
            // searchParam carries the alert text back to the caller. It is "" when no depot
            // matches.
            task.searchParam = alertStr;

            // Uses the route's first depot_hub as the starting point. It falls back to the user's
            // depot when the route pattern is empty or no row comes back.
            String depotToSearch = "";
            try {
                if (regionLike.compareTo("") != 0) {
                    String hubLookupSql = " select depot_hub FROM etiq_depot where depot_route like '" + escapeQuotes(regionLike) + "'  group by depot_hub,depot_route ";
                    dao = new TableDao(ColixAppState.instance.appContext, 3);
                    ArrayList hubLookup = dao.queryRows(hubLookupSql);
                    depotToSearch = (String)((ArrayList) hubLookup.get(0)).get(0);
                } else {
                    depotToSearch = ColixAppState.depot;
                }
            } catch (IndexOutOfBoundsException e) {
                depotToSearch = ColixAppState.depot;
            }

            double hubSinLon = 0.0;
            double hubCosLon = 0.0;
            double hubSinLat = 0.0;
            double hubCosLat = 0.0;
            // The depot table stores precomputed sines and cosines of each depot's latitude and
            // longitude in radians.
            String coordSql = " select depot_sin_lat_rad,depot_cos_lat_rad,depot_sin_lon_rad,depot_cos_lon_rad FROM etiq_depot where depot_code ='" + escapeQuotes(depotToSearch) + "' ";
            dao2 = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList coordRow;
            try {
                coordRow = dao2.queryRows(coordSql);
                // The four columns land, in order, in hubSinLat, hubCosLat, hubSinLon and hubCosLon, so
                // hubSinLon holds depot_sin_lon_rad and hubCosLon holds depot_cos_lon_rad. If no row is
                // found, all four stay 0.0.
                hubSinLat = Double.parseDouble((String)((ArrayList) coordRow.get(0)).get(0));
                hubCosLat = Double.parseDouble((String)((ArrayList) coordRow.get(0)).get(1));
                hubSinLon = Double.parseDouble((String)((ArrayList) coordRow.get(0)).get(2));
                hubCosLon = Double.parseDouble((String)((ArrayList) coordRow.get(0)).get(3));
            } catch (IndexOutOfBoundsException e) {
            }

            // This per-row SQL expression is used only for ordering. Within equal depot_ordre,
            // rows with a larger product come first, and a larger product gives a smaller acos
            // distance in the loop below.
            String rawNumerator = "(((" + hubSinLat + " * depot_sin_lat_rad)+(" + hubCosLat + " * depot_cos_lat_rad))*((" + hubSinLon + "*depot_sin_lon_rad)+(" + hubCosLon + " *depot_cos_lon_rad))) ";
            String pointSql = " select etiq_depot_fin,depot_sin_lat_rad,depot_cos_lat_rad,depot_sin_lon_rad,depot_cos_lon_rad," + rawNumerator + " as distance " + " FROM etiq_att A left join etiq_depot D on etiq_depot_fin = depot_code ";
            // Includes settled and unsettled unreturned tags, with one row per destination depot.
            pointSql = pointSql + " where D.depot_route like '" + escapeQuotes(regionLike) + "' and etiq_retour=0  group by etiq_depot_fin order by depot_ordre ASC, distance DESC ";
            dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList points = dao.queryRows(pointSql);
            rowCount = points.size();
            // The chain of legs starts at the hub.
            double lastSinLat = hubSinLat;
            double lastCosLat = hubCosLat;
            double lastSinLon = hubSinLon;
            double lastCosLon = hubCosLon;
            float kmTotal = 0.0F;

            // Walks the ordered depots as a chain. Each leg runs from the previous point to the
            // next, is acos(product) * 6371 km, and is rounded to two decimals; a product of
            // 0.9999 gives about 90.1 km. If rounding pushes the product above 1, acos returns
            // NaN, Math.round turns that into 0, and the leg adds nothing. A parse failure escapes
            // to the outer catch, so no payload index gets written.
            for(int i = 0; i < rowCount; ++i) {
                try {
                    ArrayList val =(ArrayList) points.get(i);
                    double nextSinLat = Double.parseDouble((String)val.get(1));
                    double nextCosLat = Double.parseDouble((String)val.get(2));
                    double nextSinLon = Double.parseDouble((String)val.get(3));
                    double nextCosLon = Double.parseDouble((String)val.get(4));
                    double numerator = lastSinLat * nextSinLat + lastCosLat * nextCosLat;
                    double trajectoryRadians = Math.acos(numerator * (lastSinLon * nextSinLon + lastCosLon * nextCosLon));
                    trajectoryRadians *= 6371.0;
                    float trajectoryRounded = (float)(Math.round(trajectoryRadians * 100.0) / 100.0);
                    kmTotal += trajectoryRounded;
                    // Moves the start of the chain to the depot just visited.
                    lastSinLat = Double.parseDouble((String)val.get(1));
                    lastCosLat = Double.parseDouble((String)val.get(2));
                    lastSinLon = Double.parseDouble((String)val.get(3));
                    lastCosLon = Double.parseDouble((String)val.get(4));
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }

            // The hub values have not changed yet, so this expression is the same as the earlier
            // one.
            rawNumerator = "(((" + hubSinLat + " * depot_sin_lat_rad)+(" + hubCosLat + " * depot_cos_lat_rad))*((" + hubSinLon + "*depot_sin_lon_rad)+(" + hubCosLon + " *depot_cos_lon_rad))) ";
            String soldePointSql = " select etiq_depot_fin,depot_sin_lat_rad,depot_cos_lat_rad,depot_sin_lon_rad,depot_cos_lon_rad," + rawNumerator + " as distance " + " FROM etiq_att A left join etiq_depot D on etiq_depot_fin = depot_code ";
            // Same walk, limited to settled tags.
            soldePointSql = soldePointSql + " where D.depot_route like '" + escapeQuotes(regionLike) + "' and etiq_retour=0 and etiq_solde=1  group by etiq_depot_fin order by  depot_ordre ASC,distance DESC ";
            dao = new TableDao(ColixAppState.instance.appContext, 3);
            ArrayList soldePoints = dao.queryRows(soldePointSql);
            int soldePointsSize = soldePoints.size();
            float kmSoldeTotal = 0.0F;

            // This loop moves the hub variables themselves along the chain, so after it they no
            // longer hold the hub's coordinates.
            for(int i = 0; i < soldePointsSize; ++i) {
                try {
                    ArrayList val =(ArrayList) soldePoints.get(i);
                    double nextSinLat = Double.parseDouble((String)val.get(1));
                    double nextCosLat = Double.parseDouble((String)val.get(2));
                    double nextSinLon = Double.parseDouble((String)val.get(3));
                    double nextCosLon = Double.parseDouble((String)val.get(4));
                    double numerator = hubSinLat * nextSinLat + hubCosLat * nextCosLat;
                    double trajectoryRadians = Math.acos((hubSinLon * nextSinLon + hubCosLon * nextCosLon) * numerator);
                    trajectoryRadians *= 6371.0;
                    float trajectoryRounded = (float)(Math.round(trajectoryRadians * 100.0) / 100.0);
                    kmSoldeTotal += trajectoryRounded;
                    hubSinLat = Double.parseDouble((String)val.get(1));
                    hubCosLat = Double.parseDouble((String)val.get(2));
                    hubSinLon = Double.parseDouble((String)val.get(3));
                    hubCosLon = Double.parseDouble((String)val.get(4));
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }

            // Scales the straight-line totals by 1.26 and rounds them, so 100.5 km becomes 126.63
            // and then 127.
            float kmSoldeFinal = Math.round(1.26 * kmSoldeTotal);
            float kmEstime = Math.round(1.26 * kmTotal);

            int totalEstimation = totalEtiquettes;
            int totalWeightInt = Math.round(totalWeight);
            // The number of stops is the number of destination depots returned by the points
            // query.
            int totalDeposes = rowCount;
            // Default estimates when the route has no delivery points
            if (rowCount == 0) {
                totalEstimation = 100;
                totalWeightInt = 100;
                totalDeposes = 30;
            }

            // Gives 0 when the estimate is 0 and otherwise the estimate as an int, so 127.0f
            // becomes 127. Indices 0 to 3 of the list then get the estimates, 4 to 8 the raw
            // counts, 9 to 12 the weights, 13 the return-depot count and 14 the astreinte sum.
            int kmEst = kmEstime==0.0f?0:(kmEstime==0.0F ? 1 : Math.round(kmEstime));

            ((ArrayList)task.payload).set(0, totalEstimation);
            ((ArrayList)task.payload).set(1, totalDeposes);
            ((ArrayList)task.payload).set(2, kmEst);
            ((ArrayList)task.payload).set(3, Math.round(kmSoldeFinal));
            ((ArrayList)task.payload).set(4, totalEtiquettes);
            ((ArrayList)task.payload).set(5, routeCount);
            ((ArrayList)task.payload).set(6, depotCount);
            ((ArrayList)task.payload).set(7, rowCount);
            ((ArrayList)task.payload).set(8, soldePointsSize);
            ((ArrayList)task.payload).set(9, totalWeightInt);
            ((ArrayList)task.payload).set(10, Math.round(totalWeight));
            ((ArrayList)task.payload).set(11, Math.round(Math.round(routeWeight)));
            ((ArrayList)task.payload).set(12, Math.round(Math.round(depotWeight)));
            ((ArrayList)task.payload).set(13, returnDepotCount);
            ((ArrayList)task.payload).set(14, routeAstreinte);
        } catch (Throwable e) {
        } finally {
            // Returning from finally ends the method normally in every case, so the status always
            // goes back to 100.
            ColixAppState.setStatus(100, "");
            return;
        }
    }


    @Override
    public final void run() {
        // A taskType with no case falls out of the switch and does nothing.
        switch (this.taskType) {
            case 2:
                refreshRouteStats();
                return;
            // Releases the camera device passed as the payload.
            case 5:
                ((CameraDevice) this.payload).close();
                return;
            case 9: {
                Runnable runnable = (Runnable) this.payload;
                // setThreadPriority(int) changes the calling thread, where lower values mean
                // higher priority. The change stays in force after the nested runnable returns.
                android.os.Process.setThreadPriority(-3);
                runnable.run();
                return;
            }
            // Fetches the tour list for the logged-in user and stores the response text in
            // loadTask.result.
            case 17: {
                ChauffeurLoadTask loadTask = (ChauffeurLoadTask) this.payload;
                ColixAppState.setStatus(0, " ");
                try {
                    // When the app is not ready, result keeps whatever the caller set, and it must
                    // already be a String for the checks below.
                    if (ColixAppState.isReady) {
                        try {
                            ArrayList params = new ArrayList();
                            params.add(new RequestParam("user", ColixAppState.login));
                            params.add(new RequestParam("pwd", ColixAppState.password));
                            loadTask.result = HttpRequestHelper.call("GetListeTourneAndroid", params);
                        } catch (Throwable e) {
                            loadTask.result = "";
                        }
                    }
                    // Only a response that is neither "NOK" nor empty is passed to the message
                    // handler.
                    if (((String) loadTask.result).compareTo("NOK") != 0
                            && ((String) loadTask.result).compareTo("") != 0) {
                        TourMessageHandler.handle((String) loadTask.result);
                    }
                    // An empty response, including one caused by a failed call, falls back to the
                    // local XML loader.
                    if (((String) loadTask.result).compareTo("") == 0) {
                        loadTask.result = ChauffeurLoadTask.loadChauffeursXml();
                    }
                } catch (Throwable e) {
                } finally {
                    ColixAppState.setStatus(100, "");
                }
                return;
            }
            // Sends a tour code and records the server's answer in the TourCodeSender.
            case 18: {
                TourCodeSender sendTask = (TourCodeSender) this.payload;
                ColixAppState.setStatus(0, " ");
                try {
                    ArrayList params = new ArrayList();
                    params.add(new RequestParam("user", ColixAppState.login));
                    params.add(new RequestParam("pwd", ColixAppState.password));
                    // The task's target, cast to String, is sent as the code parameter.
                    params.add(new RequestParam("code", (String) sendTask.target));
                    // The response is split on ';'. Only a first token of "OK" sets ok, and
                    // otherwise ok keeps its earlier value.
                    sendTask.resultTokens = HttpRequestHelper.call("sendTourneAndroid", params).split(";");
                    if (sendTask.resultTokens[0].compareTo("OK") == 0) {
                        sendTask.ok = true;
                    }
                } catch (Throwable e) {
                } finally {
                    ColixAppState.setStatus(100, "");
                }
                return;
            }
            // Puts the location service in the foreground with a persistent notification.
            case 19: {
                ClassGps service = (ClassGps) this.payload;
                String action = ClassGps.LOCATION_BROADCAST_ACTION;
                ColixAppState appState = ColixAppState.instance;
                // Notification channels exist from API 26 onward. Creating a channel whose id
                // already exists updates its name and description instead of adding a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = appState.colixContext.getString(R.string.channel_name);
                    String desc = appState.colixContext.getString(R.string.channel_description);
                    NotificationChannel channel = new NotificationChannel("location_channel", name, NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(desc);
                    appState.colixContext.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                } else {
                    appState.getClass();
                }
                Intent intent = new Intent(appState.colixContext, Control_Dashboard.class);
                // Tapping the notification opens Control_Dashboard. The intent is immutable, with
                // request code 0.
                PendingIntent contentIntent = PendingIntent.getActivity(appState.colixContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                Intent stopIntent = new Intent(appState.colixContext, ClassGps.class);
                stopIntent.setAction("ACTION_STOP_FOREGROUND");
                PendingIntent.getBroadcast(appState.colixContext, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(appState.colixContext.getString(R.string.notification_message));
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appState.colixContext, "location_channel");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(appState.colixContext.getString(R.string.notification_title));
                builder.setStyle(style);
                builder.setContentIntent(contentIntent);
                Notification notification = builder.build();
                // The location foreground type is passed only on API 30 and above; below that the
                // value is 0.
                int foregroundType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0;
                // API 29 and above use the three-argument startForeground and earlier versions the
                // two-argument form. The notification id 2701 must stay nonzero for
                // startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    service.startForeground(2701, notification, foregroundType);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    service.startForeground(2701, notification, foregroundType);
                } else {
                    service.startForeground(2701, notification);
                }
                return;
            }
            // Makes the activity rebuild its options menu.
            case 21:
                ((ComponentActivity) this.payload).invalidateOptionsMenu();
                return;
            // Tells the adapter held by the Control_Camion payload that its data changed, so its
            // list view redraws.
            case 24:
                ((Control_Camion) this.payload).adapter.notifyDataSetChanged();
                return;
        }
    }
}
