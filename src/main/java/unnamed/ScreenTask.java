/*
 * Runs one of seven background jobs (types 0 to 6) for the app's screens: dashboard statistics,
 * login check, nearest-depot search, tag request, weight sending, tracking lookup and a client-id
 * lookup. The constructor picks the type, stores the screen and a query string, and creates a
 * partial wake lock. onStart takes the wake lock with a timeout and, for most types, shows a
 * progress dialog. doInBackground starts a worker thread that receives this task and busy-polls
 * ColixAppState.instance.lastCode until it reaches 100. onResult then releases the lock, closes
 * the dialog and updates the screen. The fields payload, result and progressDialog change meaning
 * by type, and workers exchange data through them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.Gauge;
import com.google.firebase.installations.FirebaseInstallations;
import com.obteza.colix.Colix;
import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Login;
import com.obteza.colix.Control_Pudo;
import com.obteza.colix.Control_Saisie;
import com.obteza.colix.Control_Tracking;
import com.obteza.colix.MyActivity;
import com.obteza.colix.activity_route.EtiqFiche;
import com.obteza.sqytrace.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Background task shared by several screens; the behaviour of each step
 * depends on the task type chosen by the constructor.
 */
public final class ScreenTask extends DbHelperBase {
  	/** Task dispatcher — switches behavior based on type */
	public final int taskType;
  	/** Static session credentials */
	public static String sessionLogin = "", sessionCode = "";
	/**
	 * For most types this is the screen being served. Type 0 replaces it in onStart with the
	 * 15-entry stats list, and type 5 seeds it with "" and reads the worker's reply back from it.
	 */
	public Object payload;
	/**
	 * Query string handed to the worker. Type 2 also uses it as the search range in km and as the
	 * "3" switch for the empty-result dialog; type 0 returns whatever it holds after the worker as
	 * the load message.
	 */
	public String searchParam;
	/**
	 * Created only when a PowerManager is available, so it may stay null; every acquire and
	 * release below checks for null first.
	 */
	public PowerManager.WakeLock wakeLock;
  	/** Shared result object — varies by task type */
	public Object result;
  	/** Progress dialog created in onStart, or response data for types 3 and 4 */
	public Object progressDialog = null;
	
	
	/**
	 * Type 6 is served by the default branch of each switch. result starts as "", so if the worker
	 * never stores a reply, onResult gets "" and shows an error toast instead of opening
	 * EtiqFiche.
	 */
	public ScreenTask(Control_Tracking context, String param){
		progressDialog = null;
		result = "";
		taskType = 6;
		payload = context;
		searchParam = param;

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}

	/**
	 * Type 1. The login is lowercased here, so a null param throws NullPointerException. The
	 * second argument is kept in result; onResult decides success from
	 * ColixAppState.instance.loginAccepted, not from the worker's return value.
	 */
	public ScreenTask(Control_Login context, String param, String param2){
		progressDialog = null;
		taskType = 1;
		payload = context;
		searchParam = param.toLowerCase();
		result = param2;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}

  	/** Entry screen request built from a label */
	public ScreenTask(Control_Saisie context, CreaEtiq params, String[] creds){
		// progressDialog and result are not set here. onResult casts both to String[] and passes
		// them to onTagResult, so they reach the listener as null unless the worker fills them.
		taskType = 3;
		payload = context;
		searchParam = params.current.buildReference("S");
		// payload must already be assigned, because setCredentials casts it to MyActivity to reach
		// the power service.
		setCredentials(creds);
	}
	/**
	 * Type 2. searchParam doubles as the range in km for the offline depot query, and the value
	 * "3" selects the yes/no variant of the empty-result dialog.
	 */
	public ScreenTask(Control_Saisie context, String param){
		progressDialog = null;
		result = "";
		taskType = 2;
		payload = context;
		searchParam = param;

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}

  	/** Pickup point screen request */
	public ScreenTask(Control_Pudo context, PudoSearch params, String[] creds){
		taskType = 3;
		payload = context;
		// Same task type as the label constructor, so onResult hands the response arrays to this
		// screen through TagListener in exactly the same way.
		searchParam = params.query.computeSignature();
		setCredentials(creds);
	}

  	/** Stores the session credentials and creates the wake lock. */
	public void setCredentials(String[] creds){
		// creds needs at least two entries. The values go into static fields, so every ScreenTask
		// shares them and the most recent type-3 task's credentials replace any earlier ones.
		sessionLogin = creds[0];
		sessionCode = creds[1];
		PowerManager powerManager = (PowerManager) ((MyActivity) payload).getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}

  	/** Runs once the task is done; behaviour depends on taskType */
	@Override
	public final void onResult(Object resultValue){
		// Every branch first releases the wake lock. A lock acquired with a timeout may already
		// have expired, and release then throws a RuntimeException, which is swallowed so the
		// screen still gets updated.
		switch(taskType){
			case 0: {
				LoadResult loadResult = (LoadResult)resultValue;
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re1) {
				}
				try {
					// Passing 100 closes the progress dialog. When onStart skipped the dialog, the
					// helper hits a null and swallows it itself.
					reportStatsProgress(100);
				} catch (NullPointerException npe) {
					// Dialog no longer attached — ignore safely
				}
				// The dashboard lives in result because payload was taken over by the stats list
				// in onStart.
				Control_Dashboard context = (Control_Dashboard)result;
				ArrayList<Integer> stats = new ArrayList<Integer>();
				String message = "";
				if (loadResult!=null){
					stats = loadResult.values;
					message = loadResult.message;
				}
				// The indexed reads expect all 15 slots that onStart seeds with zeros. A
				// LoadResult carrying an empty list would fail at get(0).
				int gaugeMax = stats.get(0);
				int deltaMax = stats.get(1);
				int distanceTotal = stats.get(2);
				int distanceDone = stats.get(3);
				// Distance still to travel is expressed as a non-positive number. For example,
				// total 120 and done 45 give minDistance -120 and distanceLeft -75, which fits
				// gauge 5's range of -120 to 0.
				int minDistance = -distanceTotal;
				int distanceLeft = distanceDone + minDistance;
				int parcelCount = stats.get(4);
				int firstCount = stats.get(5);
				int secondCount = stats.get(6);
				int deltaFrom = stats.get(7);
				int deltaTo = stats.get(8);
				int weightMax = stats.get(9);
				Integer totalWeight = stats.get(10);
				int firstWeight = stats.get(11);
				int secondWeight = stats.get(12);
				int pickupCount = stats.get(13);
				int alertCount = stats.get(14);

				// delta is clamped into 0..deltaMax. With deltaMax 30, 40-5=35 becomes 30 and
				// 3-8=-5 becomes 0. If deltaMax is 0, every delta ends at 0 before the gauge scale
				// falls back to 30.
				int delta = deltaFrom - deltaTo;
				if (delta > deltaMax){
					delta = deltaMax;
				}
				if (delta < 0){
					delta = 0;
				}
				if (firstCount > gaugeMax){
					firstCount = gaugeMax;
				}
				if (secondCount > gaugeMax){
					secondCount = gaugeMax;
				}
				// Computed after the two counts are capped, and capped only from above. With
				// gaugeMax 50, 80 parcels, first 60 (capped to 50) and second 10, remaining is 20.
				int remaining = parcelCount - firstCount - secondCount;
				if (remaining > gaugeMax){
					remaining = gaugeMax;
				}
				if (firstWeight > weightMax){
					firstWeight = weightMax;
				}
				if (secondWeight > weightMax){
					secondWeight = weightMax;
				}
				// totalWeight is unboxed here. Remaining weight follows the same capping scheme as
				// the counts, using weightMax.
				int remainingWeight = totalWeight - firstWeight - secondWeight;
				if (remainingWeight > weightMax){
					remainingWeight = weightMax;
				}
				// A zero maximum would leave the gauges without a range, so 100 and 30 are used as
				// fallback scales.
				int maxSpeed = gaugeMax == 0 ? 100 : gaugeMax;
				if (deltaMax == 0){
					deltaMax = 30;
				}

				context.qteTotalText.setText(String.valueOf(parcelCount));
				context.poiTotalText.setText(MessageFormat.format("{0} Kgs", totalWeight));
				// The pickup block is hidden, not zeroed, when there are no pickups.
				if (pickupCount > 0){
					context.qteRamText.setText(String.valueOf(pickupCount));
				}
				else {
					context.findViewById(R.id.my_dash_ramasse).setVisibility(View.GONE);
				}
				Gauge remainingGauge = context.speedometer1;
				float maxValue = maxSpeed;
				remainingGauge.setMaxSpeed(maxValue);
				context.speedometer2.setMaxSpeed(deltaMax);
				context.speedometer3.setMaxSpeed(maxValue);
				context.speedometer4.setMaxSpeed(maxValue);
				context.poiRestantText.setText(MessageFormat.format("{0} Kgs", remainingWeight));
				context.poiAttText.setText(MessageFormat.format("{0} Kgs", firstWeight));
				context.poiCamText.setText(MessageFormat.format("{0} Kgs", secondWeight));
				// Arrived weight is the sum of the two capped weights, so it can differ from the
				// raw total minus remaining.
				context.poiArrText.setText(MessageFormat.format("{0} Kgs", firstWeight + secondWeight));
				context.speedometer1.speedTo(remaining, 1000L);
				context.speedometer2.speedTo(delta, 1000L);
				context.speedometer3.speedTo(firstCount, 1000L);
				context.speedometer4.speedTo(secondCount, 1000L);
				// With no planned distance, gauge 5 gets a fixed -100..0 scale and the text reads
				// "0 km". Otherwise a positive distanceLeft (more done than planned) is shown as
				// 0.
				if (distanceTotal == 0){
					context.speedometer5.setMinSpeed(-100.0F);
					context.speedometer5.setMaxSpeed(0.0F);
					context.speedometer5.speedTo(0.0F, 2000L);
					distanceLeft = 0;
				}
				else {
					if (distanceLeft > 0){
						distanceLeft = 0;
					}
					context.speedometer5.setMinSpeed(minDistance);
					context.speedometer5.setMaxSpeed(0.0F);
					context.speedometer5.speedTo(distanceLeft, 1000L);
				}
				TextView distanceText = context.findViewById(R.id.textViewDistanceRestante);
				StringBuilder distanceBuilder = new StringBuilder();
				int absDistance = Math.abs(distanceLeft);
				distanceBuilder.append(absDistance);
				distanceBuilder.append(" km");
				// Only values above 1 get the plural suffix: 0 km, 1 km, 2 kms.
				if (absDistance > 1){
					distanceBuilder.append("s");
				}
				distanceText.setText(distanceBuilder.toString());
				if (alertCount > 0){
					// Blinking indicator
					context.astreinteIcon.setVisibility(View.VISIBLE);
					Animation animation = new AlphaAnimation(0.0F, 1.0F);
					animation.setDuration(750L);
					animation.setRepeatMode(Animation.REVERSE);
					animation.setRepeatCount(Animation.INFINITE);
					context.astreinteIcon.startAnimation(animation);
				}
				else {
					context.astreinteIcon.setVisibility(View.GONE);
					context.astreinteIcon.clearAnimation();
				}
				// A non-blank message closes any dialog already shown and opens a non-cancelable
				// one. It is stored in currentDialog so later calls can dismiss it. Show failures,
				// such as a BadTokenException when the window is gone, are ignored.
				if (message!=null && !message.trim().isEmpty()){
					new UserFeedback(context, 22).notifyWarning();
					if (context.currentDialog !=null && context.currentDialog.isShowing()){
						try {
							context.currentDialog.dismiss();
						}
						catch (IllegalArgumentException iae){
						}
					}
					AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ColixAppState.instance.appContext);
					AlertParams dialogParams = dialogBuilder.params;
					dialogParams.title = context.getString(R.string.colis_retour_collecte);
					dialogParams.message = message;
					dialogBuilder.setPositiveButton(R.string.button_ok, new DialogButtonListener(0));
					dialogParams.cancelable = false;
					try {
						context.currentDialog = dialogBuilder.create();
						context.currentDialog.show();
					}
					catch (WindowManager.BadTokenException bte){
					}
					catch (Exception ex){
					}
				}
				return;
			}
			case 1: {
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re0) {
				}
				try {
					reportLoginProgress(100);
				} catch (NullPointerException npe) {
					// Dialog no longer attached — ignore safely
				}
				// payload still holds the login screen here, because onStart does not replace it
				// for type 1.
				Control_Login login = (Control_Login)payload;
				// loginAccepted false is treated as a failed login, and all of the session setup
				// below is skipped.
				if(!ColixAppState.instance.loginAccepted){
					new UserFeedback(login, 22).notifyWarning();
					// While phase is below 3, each failure increments it and shows a toast. A
					// failure at phase 3 or above calls exitLogin instead.
					if(login.phase<3){
						login.phase++;
						Toast.makeText(ColixAppState.instance.appContext, login.getString(R.string.err_login), Toast.LENGTH_SHORT).show();
					}
					else {
						login.exitLogin();
					}
					return;
				}
				login.loginField.setText(ColixAppState.instance.login.toLowerCase());
				MyActivity.refreshSession();			
				ColixAppState.instance.updateCheckDue = true;
				
				// Asks for the Firebase installation id; CompletionListener(20) handles the answer
				// asynchronously, so the session setup below does not wait for it.
				FirebaseInstallations.getInstance().getId().addOnCompleteListener(new CompletionListener(20));
				// A driver whose login differs from the depot (ignoring case) and has all four
				// control preferences empty gets ChauffeurLoadTask. Every other case runs
				// UpdateTask.
				if(ColixAppState.instance.isDriver&&(ColixAppState.instance.login.compareToIgnoreCase(ColixAppState.instance.depot)!=0)){
					SharedPreferences settings = PreferencesProvider.get(Colix.instance);
					if (Objects.equals(settings.getString("control_saisie", ""), "")&&Objects.equals(settings.getString("control_pudo", ""), "")&&Objects.equals(settings.getString("control_group", ""), "")&&Objects.equals(settings.getString("control_tri", ""), "")){
						new ChauffeurLoadTask(login).execute(null);
					}
					else {
						new UpdateTask(login, false, true).execute(null);
					}
				}
				else {
					new UpdateTask(login, false, true).execute(null);
				}
				// The auto-login toast is shown once, then loginPending is cleared. Drivers get a
				// longer toast that adds the route string built from the depot.
				if(login.loginPending){
					if(ColixAppState.instance.isDriver){
						Toast.makeText(login, String.format(login.getString(R.string.auto_login), login.loginField.getText().toString().trim())+" "+String.format(login.getString(R.string.auto_login_route),ColixAppState.instance.depot), Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(login, String.format(login.getString(R.string.auto_login), login.loginField.getText().toString().trim()), Toast.LENGTH_SHORT).show();
					}
					login.loginPending = false;
				}
				return;
			}
			case 2: {
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re2) {
				}
				try {
					reportNearDepotProgress(100);
				} catch (NullPointerException npe) {
					// Dialog no longer attached — ignore safely
				}
				Control_Saisie saisie = (Control_Saisie)payload;
				
				// Controls are re-enabled before the response is examined, so the screen is usable
				// again whatever the outcome.
				saisie.enableControls();
				saisie.updateControlState();
				
				try{
					// A null response gives an error toast, and "NOK" or "" gives the empty-result
					// dialog. Anything else is parsed as XML with DEPOT elements. A
					// NullPointerException anywhere in this block is swallowed.
					if ((String)resultValue!=null){
						if (((String)resultValue).compareTo("NOK")!=0&&((String)resultValue).compareTo("")!=0){
							ArrayList<ShareRecord> items = new ArrayList<ShareRecord>();

							NodeList listDepotNode = XmlUtils.parse((String)resultValue).getElementsByTagName("DEPOT");

							for (int a = 0; a<listDepotNode.getLength(); a++){
								Element listDepots = (Element)listDepotNode.item(a);

								String depot_id = XmlUtils.getElementText(listDepots,"DEPOT_ID");

								// Each row label joins resource strings with DEPOT_DISTANCE,
								// DEPOT_NOM, DEPOT_CP and DEPOT_VILLE in that order, while
								// DEPOT_ID goes into the record's depot code.
								String item1 = saisie.getString(R.string.dialog_saisie_msg_agrave)+XmlUtils.getElementText(listDepots,"DEPOT_DISTANCE")+saisie.getString(R.string.dialog_saisie_msg_kms)+saisie.getString(R.string.dialog_saisie_msg_tiret)+XmlUtils.getElementText(listDepots,"DEPOT_NOM")+saisie.getString(R.string.dialog_saisie_msg_space)+XmlUtils.getElementText(listDepots,"DEPOT_CP")+saisie.getString(R.string.dialog_saisie_msg_space)+XmlUtils.getElementText(listDepots,"DEPOT_VILLE");
								ShareRecord depot = new ShareRecord();
								// The depot's position in the parsed list is stored in id.
								depot.id = a;
								depot.setDepotCode(depot_id);
								depot.setDepotName(item1);
								items.add(depot);
							}

							final ChauffeurAdapter adapter = new ChauffeurAdapter(saisie, items, 1);

							AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ColixAppState.instance.appContext);
							AlertParams dialogParams = dialogBuilder.params;
							dialogParams.iconId = R.mipmap.ic_launcher;
							dialogBuilder.setTitle(R.string.dialog_title_near_depot);
							dialogBuilder.setNegativeButton(R.string.annuler, new DialogButtonListener(2));
							dialogParams.cancelable = false;

							// The item listener gets the same adapter and list as the dialog, so a
							// tapped row can be matched back to its ShareRecord.
							dialogBuilder.setAdapter(adapter, new DialogItemListener(saisie, adapter, items,0));
							// Any dialog still showing is dismissed before currentDialog is
							// replaced; otherwise it would stay on screen with no reference left
							// to close it.
							if (saisie.currentDialog !=null){
								if (saisie.currentDialog.isShowing()){
									saisie.currentDialog.dismiss();
								}
							}
							saisie.currentDialog = dialogBuilder.create();
							try {
								saisie.currentDialog.show();
							}
							catch (WindowManager.BadTokenException bte){
							}
						} 
						else {
							AlertDialogBuilder dialogBuilder2 = new AlertDialogBuilder(ColixAppState.instance.appContext);
							AlertParams dialogParams2 = dialogBuilder2.params;
							dialogParams2.iconId = R.mipmap.ic_launcher;
							// searchParam "3" gives a yes/no dialog whose yes button goes to
							// YesListener(saisie, 3). Any other value gives an OK-only message.
							if (searchParam.compareTo("3")==0){
								dialogBuilder2.setTitle(R.string.dialog_title_near_depot_vide);
								dialogBuilder2.setMessage(R.string.dialog_title_near_depot_vide_3);
								dialogBuilder2.setNegativeButton(R.string.non, new DialogButtonListener(3));
								dialogBuilder2.setPositiveButton(R.string.oui, new YesListener(saisie, 3));
							}
							else {
								dialogBuilder2.setTitle(R.string.dialog_title_near_depot_vide);
								dialogBuilder2.setMessage(R.string.dialog_title_near_depot_vide_5);
								dialogBuilder2.setPositiveButton(R.string.ok, new DialogButtonListener(4));
							}
							dialogParams2.cancelable = false;
							if (saisie.currentDialog !=null){
								if (saisie.currentDialog.isShowing()){
									saisie.currentDialog.dismiss();
								}
							}
							saisie.currentDialog = dialogBuilder2.create();
							try {
								saisie.currentDialog.show();
							}
							catch (WindowManager.BadTokenException bte){
							}
						}
					} else {
						Toast.makeText(ColixAppState.instance.appContext, saisie.getString(R.string.msg_erreur), Toast.LENGTH_SHORT).show();
					}
				}catch(NullPointerException npe){}
				return;
			}
			case 3: {
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re3) {
				}

				MyActivity activity = (MyActivity)payload;
				// Types 3 and 4 reuse progressDialog and result as String[] holders for the
				// worker's response. The casts throw ClassCastException if anything else was
				// stored there, and payload must implement TagListener.
				String[] responseData = (String[])progressDialog;
				String[] responseExtra = (String[])result;
				((TagListener) activity).onTagResult(responseData, responseExtra);
				return;
			}
			case 4: {
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re4) {
				}

				ActivityHost host = (ActivityHost)payload;
				// The first entry must equal "OK", ignoring case, for success: "ok" succeeds,
				// while "" or any other text sets the error. A null or empty array throws and
				// lands in the catch with the same error, which is also what happens when no
				// worker ran because isReady was false.
				String[] locationData = (String[])progressDialog;
				// The host is cast to Control_Saisie, so this type only works when the
				// ActivityHost passed to the constructor is that screen.
				Control_Saisie saisie = (Control_Saisie) host;
				try {
					if (locationData[0].compareTo("")==0){
						saisie.etiquette.error = saisie.getString(R.string.erreur_envoi_poid);
					}
					else if (locationData[0].compareToIgnoreCase("OK")!=0){
						saisie.etiquette.error = saisie.getString(R.string.erreur_envoi_poid);
					}
				} catch (Throwable t){
					saisie.etiquette.error = saisie.getString(R.string.erreur_envoi_poid);
				}
				if (saisie.etiquette.error.compareToIgnoreCase("")!=0){
					saisie.showAlert(saisie.getString(R.string.avertissement), saisie.etiquette.error, false);
				}
				else {
					new UserFeedback(saisie, 22).notifySuccess();
					Toast.makeText(saisie, saisie.getString(R.string.dialog_msg_poid_envoye), Toast.LENGTH_SHORT).show();
				}
				// The error, the weight and the form are reset after both outcomes, so the next
				// label starts clean.
				saisie.etiquette.error = "";
				saisie.poidNumber = "";
				saisie.resetForm();
				saisie.enableControls();
				saisie.updateControlState();
				return;
			}
			case 5: {
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re5) {
				}
				try {
					reportTrackingProgress(100);
				} catch (NullPointerException npe) {
					// Dialog no longer attached — ignore safely
				}
				((ResultHandler)result).handleResult((String)resultValue);
				return;
			}
			default: {
				String response = (String)resultValue;
				try {
					if (wakeLock!=null){
						wakeLock.release();
					}
				} catch (RuntimeException re6) {
				}
				try {
					reportClientIdProgress(100);
				} catch (NullPointerException npe) {
					// Dialog no longer attached — ignore safely
				}
				// An empty response shows erreur_idclient when isReady is true, meaning the worker
				// ran and returned nothing, and erreur_connexion when no worker was started. A
				// non-empty response is passed to EtiqFiche as the "Contenu" extra.
				if (response.compareTo("")==0){
					if (ColixAppState.isReady){
						Toast.makeText(ColixAppState.instance.appContext, R.string.erreur_idclient, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(ColixAppState.instance.appContext, R.string.erreur_connexion, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Intent intent = new Intent(ColixAppState.instance.appContext, EtiqFiche.class);
					intent.putExtra("Contenu", response);
					ColixAppState.instance.appContext.startActivity(intent);
				}
				return;
			}
		}
	}

  // ==========================================
  
	@Override
	public final void onStart(){
		switch(taskType){
			case 0: {
				Control_Dashboard context = (Control_Dashboard)result;

				// For type 0, payload stops being a screen and becomes the stats list the worker
				// fills. doInBackground reads it back after the loop.
				payload = new ArrayList<Integer>();
				if (wakeLock!=null){
					// Each acquire has a timeout, 30 seconds here and 5 for type 2, so the lock
					// lapses by itself if the worker never finishes.
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				// Exactly 15 zero slots, one for each of indices 0 to 14 that onResult reads.
				for (int b = 0; b<15; b++){
					((ArrayList<Integer>)payload).add( 0 );
				}
				// The dialog is only created while the screen is alive. Otherwise progressDialog
				// stays null and the report helpers swallow the resulting NullPointerException.
				if((context!=null) && !context.isFinishing() && !context.isDestroyed())
				{
					progressDialog = new TaskProgressDialog(21, false);
					((TaskProgressDialog) progressDialog).show(ColixAppState.instance.appContext, context.getString(R.string.calculTask_txt));
				}
				return;
			}
			case 1: {
				Control_Login login = (Control_Login)payload;
				if (wakeLock!=null){
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				if((login!=null) && !login.isFinishing() && !login.isDestroyed())
				{
					ColixAppState.instance.setStatus(0, " ");
					progressDialog = new TaskProgressDialog(21, false);
					((TaskProgressDialog) progressDialog).show(ColixAppState.instance.appContext, login.getString(R.string.dialog_connexion_title));
				}
				return;
			}
			case 2: {
				Control_Saisie saisie = (Control_Saisie)payload;
				if (wakeLock!=null){
					wakeLock.acquire(5*1000L /*5 seconds*/);
				}
				if((saisie!=null) && !saisie.isFinishing() && !saisie.isDestroyed())
				{
					ColixAppState.instance.setStatus(0, " ");
					progressDialog = new TaskProgressDialog(21, false);
					((TaskProgressDialog) progressDialog).show(ColixAppState.instance.appContext, saisie.getString(R.string.dialog_rech_title));
				}
				return;
			}
			// Types 3 and 4 show no dialog, because progressDialog is reserved for their response
			// array.
			case 3:
				if (wakeLock!=null){
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				return;
			case 4:
				if (wakeLock!=null){
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				return;
			case 5: {
				// Type 5 has no screen of its own, so the app context is cast to Activity. That
				// cast requires appContext to be an Activity.
				Activity activity = (Activity)ColixAppState.instance.appContext;
				if (wakeLock!=null){
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				if((activity!=null) && !activity.isFinishing() && !activity.isDestroyed())
				{
					progressDialog = new TaskProgressDialog(21, false);
					((TaskProgressDialog) progressDialog).show(ColixAppState.instance.appContext, activity.getString(R.string.dialog_rech_title));
				}
				return;
			}
			default: {
				Control_Tracking host = (Control_Tracking)payload;
				if (wakeLock!=null){
					wakeLock.acquire(30*1000L /*30 seconds*/);
				}
				if((host!=null) && !host.isFinishing() && !host.isDestroyed())
				{
					progressDialog = new TaskProgressDialog(21, false);
					((TaskProgressDialog) progressDialog).show(ColixAppState.instance.appContext, host.getString(R.string.dialog_rech_title));
				}
				return;
			}
		}
	}

  // ==========================================
  
	@Override
	public final void onProgress(Integer params){
		// Each branch forwards the worker's code only while its host is set. If anything throws,
		// it calls the helper with 100 to close the dialog.
		switch(taskType){
			case 0:
				try {
					if ((Control_Dashboard)result!=null){
						reportStatsProgress(params);
					}
				} catch (Throwable t){
					reportStatsProgress(100); // exception must have occured, just dismiss the dialog
				}
				return;
			case 1:
				try {
					if ((Control_Login)payload!=null){
						reportLoginProgress(params);
					}
				} catch (Throwable t){
					reportLoginProgress(100); // exception must have occured, just dismiss the dialog
				}
				return;
			case 2:
				try {
					if ((Control_Saisie)payload!=null){
						reportNearDepotProgress(params);
					}
				} catch (Throwable t){
					reportNearDepotProgress(100); // exception must have occured, just dismiss the dialog
				}
				return;
			case 5:
				try {
					if ((ResultHandler)result!=null){
						reportTrackingProgress(params);
					}
				} catch (Throwable t){
					reportTrackingProgress(100); // exception must have occured, just dismiss the dialog
				}
				return;
			case 3: 
			case 4:
				// Types 3 and 4 keep response arrays in progressDialog, so no reportProgress
				// helper may run for them. Casting a String[] to TaskProgressDialog throws
				// ClassCastException, and those helpers do not catch it.
				return;
			default:
				try {
					if ((Control_Tracking)payload!=null){
						reportClientIdProgress(params);
					}
				} catch (Throwable t){
					reportClientIdProgress(100); // exception must have occured, just dismiss the dialog
				}
				return;
		}
	}
		
		/**
		 * Type 0 leaves searchParam null. doInBackground returns it as the load message, and
		 * onResult skips the message dialog when that is null or blank.
		 */
		public ScreenTask(Control_Dashboard context){
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			taskType = 0;
			progressDialog = null;
			// The dashboard sits in result rather than payload because onStart reuses payload
			// for the stats list.
			result = context;
			if (powerManager!=null){
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
			}
		}

	/** Starts the worker for the task type and waits until it reports completion. */
		@Override
		public final Object doInBackground(Object param){
			// Worker threads receive this task and report back through payload, result,
			// progressDialog or searchParam, and through ColixAppState.instance.lastCode. Each
			// loop below waits for that code to reach 100.
			switch(taskType){
				case 0: {
					ArrayList<Integer> statsResult = new ArrayList<Integer>();
					String loadMessage;

					try {
						ColixAppState.instance.setStatusFromRes(0, R.string.sendserveur_txt);
	
						// The loop does not sleep and ends only when lastCode reaches 100. Once
						// isExecutorDown is true it closes the dialog directly instead of
						// publishing, but it keeps waiting.
						new Thread(new DispatchRunnable(this, 2)).start();
						while(ColixAppState.instance.lastCode<100){
							if(!isExecutorDown()){
								publishProgress(ColixAppState.instance.lastCode);
								continue;
							}
							reportStatsProgress(100);
						}
						// Read only after the loop, once the worker has filled the list. If
						// anything throws, the message becomes "" and the list stays empty.
						statsResult = (ArrayList<Integer>)payload;
						loadMessage = searchParam;
					} catch (Throwable t){
						loadMessage = "";
					}
					return new LoadResult(loadMessage, statsResult);
				}
				case 1: {
					try {
						new Thread(new LoginCheckRunnable(this, 5)).start();
						while(ColixAppState.instance.lastCode<100){
							if(!isExecutorDown()){
								publishProgress(ColixAppState.instance.lastCode);
								continue;
							}
							reportLoginProgress(100);
						}
					} catch (Throwable t){
						// ignore
					}
					// Always "ok": onResult judges the login from
					// ColixAppState.instance.loginAccepted, not from this value.
					return "ok";
				}
				case 2: {
					String xmlResponse = ""; // default result
					try {
						ColixAppState.instance.setStatus(0, " "); 
						// When isReady is true, worker code 1 fills result. Otherwise the depots
						// are looked up in the local table using the current GPS longitude and
						// latitude and searchParam as the range in km.
						if (ColixAppState.isReady){
							new Thread(new BackgroundTask(this, 1)).start();
							while(ColixAppState.instance.lastCode<100){
								if(!isExecutorDown()){
									publishProgress(ColixAppState.instance.lastCode);
									continue;
								}
								reportNearDepotProgress(100);
							}
						}
						else {
							String[]gpsData = ColixAppState.instance.currentGpsData();
							result = buildNearestDepotsXml(gpsData[0], gpsData[1], searchParam);
						}
						// result starts as "" from the constructor, so a worker that stores
						// nothing leads to the empty-result dialog.
						xmlResponse = (String)result;
					} catch (Throwable t){
						// ignore
					}
					return xmlResponse;
				}
				case 3: {
					try {
						ColixAppState.instance.setStatusFromRes(0, R.string.sendserveur_txt);
						// When isReady is false no worker runs, and the response arrays stay as
						// they were. The returned boolean is ignored by onResult for both type 3
						// and type 4.
						if (ColixAppState.isReady){
							new Thread(new BackgroundTask(this, 11)).start();
							while(ColixAppState.instance.lastCode<100){
								if(!isExecutorDown()){
									publishProgress(ColixAppState.instance.lastCode);
								}
							}
						}
					} catch (Throwable t){
						return true;
					}
					return true;
				}
				case 4: {
					try {
						ColixAppState.instance.setStatusFromRes(0, R.string.sendserveur_txt);
						if (ColixAppState.isReady){
							new Thread(new BackgroundTask(this, 12)).start();
							while(ColixAppState.instance.lastCode<100){
								if(!isExecutorDown()){
									publishProgress(ColixAppState.instance.lastCode);
								}
							}
						}
					} catch (Throwable t){
						return false;
					}
					return true;
				}
				case 5: {
					String xmlResponse = ""; // default result
					try {
						ColixAppState.instance.setStatus(0, " "); 
						if (ColixAppState.isReady){
							new Thread(new BackgroundTask(this, 18)).start();
							while(ColixAppState.instance.lastCode<100){
								if(!isExecutorDown()){
									publishProgress(ColixAppState.instance.lastCode);
									continue;
								}
								reportTrackingProgress(100);
							}
						}
						// Type 5 reads the reply from payload, which the constructor seeds with
						// "".
						xmlResponse = (String)payload;
					} catch (Throwable t){
						// ignore
					}
					return xmlResponse;
				}
				default: {
					String xmlResponse = ""; // default result
					try {
						ColixAppState.instance.setStatus(0, " "); 
						if (ColixAppState.isReady){
							// Worker code 19 is expected to store its reply in result, which the
							// type 6 constructor seeds with "".
							new Thread(new BackgroundTask(this, 19)).start();
							while(ColixAppState.instance.lastCode<100){
								if(!isExecutorDown()){
									publishProgress(ColixAppState.instance.lastCode);
									continue;
								}
								reportClientIdProgress(100);
							}
						}
						xmlResponse = (String)result;
					} catch (Throwable t){
						// ignore
					}
					return xmlResponse;
				}
			}
		}

  	/** Weight sending request built from a label */
	public ScreenTask(ActivityHost context, CreaEtiq params, String param){
		// Type 4 sends the label's etiqPoids value as its query. The third argument is kept in
		// result, and the response comes back through progressDialog.
		taskType = 4;
		payload = context;
		searchParam = params.etiqPoids;
		result = param;
		PowerManager powerManager = (PowerManager) ((Activity) context).getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}

	/** Offline lookup of the ten nearest depots within the given range, returned as XML. */
					public static String buildNearestDepotsXml(String lon, String lat, String range){
						StringBuilder responseBuilder = new StringBuilder();
						// An empty longitude skips the lookup and returns "".
						if (lon.compareTo("")!=0){
							// The helper's context field holds the database here, as the cast in
							// the query call shows. An unparsable range throws
							// NumberFormatException, which the type 2 caller catches, leaving its
							// result "".
							DbHelperBase dbHelper = new TableDao(ColixAppState.instance.appContext, 2);
							ArrayList<ShareRecord> dataList = new ArrayList<ShareRecord>();
							double maxDistance = Double.parseDouble(range);

							if (lon.compareTo("")==0){ // empty dataList
								dataList.add(new ShareRecord());
							}
							else {
								// The angles come from the text coordinates through
								// TourMessageHandler.toRadians, and each depot row stores the
								// matching precomputed sine and cosine columns.
								double sinLon = Math.sin(TourMessageHandler.toRadians(lon));
								double cosLon = Math.cos(TourMessageHandler.toRadians(lon));

								double sinLat = Math.sin(TourMessageHandler.toRadians(lat));
								double cosLat = Math.cos(TourMessageHandler.toRadians(lat));

								// Earth radius in km
								double minDistanceCos = Math.cos(maxDistance / 6371);
								// SQL expression
								String qField = "*,";
								
								// By the angle-difference identity, the first factor is the cosine
								// of the latitude difference and the second the cosine of the
								// longitude difference. Their product is the distance column,
								// where larger means closer.
								qField += "(((" + sinLat + " * depot_sin_lat_rad)+("+cosLat+" * depot_cos_lat_rad))*(("+sinLon+"*depot_sin_lon_rad)+("+cosLon+" *depot_cos_lon_rad))) ";
								// Only primary depots are kept: rows whose depot_code equals
								// depot_primaire.
								String qWhere = " where depot_code=depot_primaire and distance >" + minDistanceCos;
								qField += " as distance";

								// Sorting by descending cosine puts the nearest depot first, and
								// LIMIT keeps the ten nearest.
								Cursor cursor = ((SQLiteDatabase) dbHelper.context).rawQuery("select " + qField + " FROM etiq_depot" + qWhere + " order by distance DESC LIMIT 10 ", null);
								if(cursor.getCount()!=0){
									cursor.moveToFirst();
									int columns = cursor.getColumnCount(); // the distance is the last column
									// Loop through all records and adding and preparing each one to be output:
									do {
										// select * puts the table's columns first in declared
										// order, so indices 0 to 45 depend on the etiq_depot
										// layout. Null text columns become "".
										ShareRecord record = new ShareRecord();
										if(cursor.getCount()!=0){
											record.id = cursor.getLong(0);
											record.setDepotCode(cursor.getString(1));
											record.setDepotName(cursor.getString(2));

											String value = cursor.getString(3);
											if (value==null){
												value = "";
											}
											record.overflowDepot = value;
											// tokenId carries the distance value as text, and
											// the XML step parses it back with Double.parseDouble.
											value = String.valueOf(cursor.getDouble(columns-1));
											if (value==null){
												value = "";
											}
											record.tokenId = value;

											value = cursor.getString(5);
											if (value==null){
												value = "";
											}
											record.token = value;

											record.tokenActive = cursor.getInt(6);
											record.listNumber = cursor.getInt(7);
											record.setLongitude(cursor.getString(8));
											record.setLatitude(cursor.getString(9));

											value = cursor.getString(10);
											if (value==null){
												value = "";
											}
											record.address1 = value;
											value = cursor.getString(11);
											if (value==null){
												value = "";
											}
											record.address2 = value;

											value = cursor.getString(12);
											if (value==null){
												value = "";
											}
											record.zipCode = value;
											value = cursor.getString(13);
											if (value==null){
												value = "";
											}
											record.town = value;
											value = cursor.getString(14);
											if (value==null){
												value = "";
											}
											record.countryCode = value;
											value = cursor.getString(15);
											if (value==null){
												value = "";
											}
											record.truck = value;
											value = cursor.getString(16);
											if (value==null){
												value = "";
											}
											record.openingTime = value;
											value = cursor.getString(17);
											if (value==null){
												value = "";
											}
											record.closingTime = value;
											value = cursor.getString(18);
											if (value==null){
												value = "";
											}
											record.type = value;

											record.sinLonRad = cursor.getString(19);
											record.cosLonRad = cursor.getString(20);
											record.sinLatRad = cursor.getString(21);
											record.cosLatRad = cursor.getString(22);

											value = cursor.getString(23);
											if (value==null){
												value = "";
											}
											record.route = value;
											value = cursor.getString(24);
											if (value==null){
												value = "";
											}
											record.tour = value;
											value = cursor.getString(25);
											if (value==null){
												value = "";
											}
											record.airlock = value;
											value = cursor.getString(26);
											if (value==null){
												value = "";
											}
											record.codeText = value;
											value = cursor.getString(27);
											if (value==null){
												value = "";
											}
											record.techLastName = value;
											value = cursor.getString(28);
											if (value==null){
												value = "";
											}
											record.techFirstName = value;
											value = cursor.getString(29);
											if (value==null){
												value = "";
											}
											record.comment = value;
											value = cursor.getString(30);
											if (value==null){
												value = "";
											}
											record.presta = value;
											value = cursor.getString(31);
											if (value==null){
												value = "";
											}
											record.keypad = value;

											record.openMonday = cursor.getInt(32);
											record.openTuesday = cursor.getInt(33);
											record.openWednesday = cursor.getInt(34);
											record.openThursday = cursor.getInt(35);
											record.openFriday = cursor.getInt(36);
											record.openSaturday = cursor.getInt(37);
											record.openSunday = cursor.getInt(38);

											value = cursor.getString(39);
											if (value==null){
												value = "";
											}
											record.techPhone = value;
											value = cursor.getString(40);
											if (value==null){
												value = "";
											}
											record.techMail = value;
											value = cursor.getString(41);
											if (value==null){
												value = "";
											}
											record.primaryDepot = value;
											value = cursor.getString(42);
											if (value==null){
												value = "";
											}
											record.hub = value;

											record.order = cursor.getInt(43);
											record.defaultDepot = cursor.getInt(44);
											record.onCall = cursor.getInt(45);
										}
										dataList.add(record);
									}
									while (cursor.moveToNext());
								}
								cursor.close();
							} // end else
							
							// No rows give "" rather than an empty envelope. The type 2 result
							// handling treats "" as "no depot found".
							if(!dataList.isEmpty()){
								String distResult = "";
								responseBuilder.append("<DEPOTS>");     // Envelope

								for (int a = 0; a<dataList.size(); a++){
									ShareRecord entry = dataList.get(a);
									// Records with an empty name are left out of the XML but still
									// count toward the ten-row limit.
									if (entry.depotName.compareTo("")!=0){
										// Go through list and concatenate it:
										distResult = "<DEPOT><DEPOT_ID>"+entry.depotCode+"</DEPOT_ID><DEPOT_NOM>"+entry.depotName+"</DEPOT_NOM><DEPOT_CP>"+entry.zipCode+"</DEPOT_CP><DEPOT_VILLE>"+entry.town+"</DEPOT_VILLE><DEPOT_PAYS>FR</DEPOT_PAYS><DEPOT_DISTANCE>"+ ( Math.round( ( Math.acos(Double.parseDouble(entry.tokenId))*6371*100) ) / 100d ) + "</DEPOT_DISTANCE></DEPOT>";
										responseBuilder.append(distResult);
									}
								}
								responseBuilder.append("</DEPOTS>"); // Close out the Envelope
							}
						} 
						String soapResponse = responseBuilder.toString();
						return soapResponse;
					}
  
	/**
	 * Type 5 keeps the handler in result and seeds payload with "", where the worker's reply is
	 * read after the loop.
	 */
	public ScreenTask(ResultHandler handler, String param){
		progressDialog = null;
		payload = "";
		taskType = 5;
		searchParam = param;
		result = handler;
		PowerManager powerManager = (PowerManager) ((Activity) ColixAppState.instance.appContext).getSystemService(Context.POWER_SERVICE);
		if (powerManager!=null){
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
		}
	}
  // ======================================================
  // UI helper methods
  // ======================================================

	public void reportTrackingProgress(int params){
		// All five report helpers share this body and differ only in name. A null progressDialog
		// raises a NullPointerException on the first call and is swallowed, so calling them when
		// no dialog was shown has no effect.
		try {
			((TaskProgressDialog) progressDialog).setProgress(params);
			((TaskProgressDialog) progressDialog).setMessage(ColixAppState.instance.lastMessage);
			if (params>=100){
				if((progressDialog!=null) && (((TaskProgressDialog) progressDialog).isActive())){
					((TaskProgressDialog) progressDialog).dismiss();
				}
			}    
		} catch (NullPointerException npe) { 
			//dialog was already dismissed or destroyed
		} catch (IllegalArgumentException iae) {
			//dialog was already dismissed or destroyed
		}
	}
	private void ignoreProgress(Integer params){
	}
	/**
	 * Dismisses only at 100 or above and only while the dialog is active. An
	 * IllegalArgumentException from a dialog whose window is gone is ignored.
	 */
	public void reportClientIdProgress(int params){
		try {      
			((TaskProgressDialog) progressDialog).setProgress(params);
			((TaskProgressDialog) progressDialog).setMessage(ColixAppState.instance.lastMessage);
			if (params>=100){
				if((progressDialog!=null) && (((TaskProgressDialog) progressDialog).isActive())){
					((TaskProgressDialog) progressDialog).dismiss();
				}
			}
		} catch (NullPointerException npe) { 
			//dialog was already dismissed or destroyed
		} catch (IllegalArgumentException iae) {
			//dialog was already dismissed or destroyed
		}
	}
	/**
	 * Type 0 calls this from the worker loop and from onResult, so it must tolerate a dialog that
	 * was already dismissed.
	 */
	public void reportStatsProgress(int params){
		try {      
			((TaskProgressDialog) progressDialog).setProgress(params);
			((TaskProgressDialog) progressDialog).setMessage(ColixAppState.instance.lastMessage);
			if (params>=100){
				if((progressDialog!=null) && (((TaskProgressDialog) progressDialog).isActive())){
					((TaskProgressDialog) progressDialog).dismiss();
				}
			}
		} catch (NullPointerException npe) { 
			//dialog was already dismissed or destroyed
		} catch (IllegalArgumentException iae) {
			//dialog was already dismissed or destroyed
		}
	}
	private void discardProgress(Integer params){
	}
	/**
	 * Used by type 2; its message text comes from ColixAppState.instance.lastMessage, which the
	 * worker updates.
	 */
	public void reportNearDepotProgress(int params){
		try {      
			((TaskProgressDialog) progressDialog).setProgress(params);
			((TaskProgressDialog) progressDialog).setMessage(ColixAppState.instance.lastMessage);
			if (params>=100){
				if((progressDialog!=null) && (((TaskProgressDialog) progressDialog).isActive())){
					((TaskProgressDialog) progressDialog).dismiss();
				}
			}
		} catch (NullPointerException npe) { 
			//dialog was already dismissed or destroyed
		} catch (IllegalArgumentException iae) {
			//dialog was already dismissed or destroyed
		}
	}

	/**
	 * Used by type 1 both while polling and after the result arrives. A second call at 100 finds
	 * the dialog inactive and leaves it alone.
	 */
	public void reportLoginProgress(int params){
		try { 
			((TaskProgressDialog) progressDialog).setProgress(params);
			((TaskProgressDialog) progressDialog).setMessage(ColixAppState.instance.lastMessage);
			if (params>=100){
				if((progressDialog!=null) && (((TaskProgressDialog) progressDialog).isActive())){
					((TaskProgressDialog) progressDialog).dismiss();
				}
			}
		} catch (NullPointerException npe) { 
			//dialog was already dismissed or destroyed
		} catch (IllegalArgumentException iae) {
			//dialog was already dismissed or destroyed
		}
	}
}
