/*
 * Activity that shows one truck's header fields and its list of parcels (etiquettes), parsed from
 * the XML string in contentXml. onCreate binds the views, observes the shared network LiveData and
 * takes the CreaEtiq state from the launching intent or the saved bundle. It then starts a Handler
 * tick that posts refreshTask after one second. onResume builds the ColisAdapter once over
 * etiquetteState.details, restarts the tick and calls refreshAdapter. refreshAdapter calls
 * loadEtiquettes, which refills the header views and rebuilds the details list from the XML. The
 * CreaEtiq state and the XML survive recreation through the Etiq and Contenu bundle keys.
 */
package com.obteza.colix;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.UserFeedback;
import unnamed.ColixAppState;
import unnamed.CreaEtiq;
import unnamed.DelayedTask;
import unnamed.DispatchRunnable;
import unnamed.ColisAdapter;
import unnamed.EtiquetteDetail;
import unnamed.NetworkObserver;
import unnamed.RefreshListener;
import unnamed.XmlUtils;

public class Control_Camion extends AppCompatActivity implements RefreshListener {

    // Controler GUI fields
    // ************************************************************************

    public ImageButton reseauButton;
    public TextView labelRoute;
    public TextView labelCamion;
    public TextView camCode;
    public TextView camGarage;
    public TextView hubCode;
    public TextView hubGarage;
    public TextView creationDate;
    public RecyclerView recyclerView;
    public TextView counterLabel;


    // Control Parameters transmitís
    // ************************************************************************
    public CreaEtiq etiquetteState=null;
    /**
     * An empty string means there is nothing to parse; restoreState and loadEtiquettes both skip
     * their work in that case.
     */
    public String contentXml="";

    // cyclical iteration
    // ************************************************************************
    public Handler handler;        // handler for cyclical listener
    /**
     * Posted 1000 ms after onCreate and again after each onResume, and removed in onPause, so it
     * only fires while the activity is in the foreground.
     */
    public DelayedTask refreshTask ;  // asynchronous tasks waiting for call
    public Integer counterValue;

    // Control Parameters
    public static final int DEFAULT_FLAGS = 0;
    public ColisAdapter adapter = null;  // Adaptor
    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_camion);
        // Application instance, For variables that need to be used until the application ends
        ColixAppState.instance.appContext = this;


        reseauButton = (ImageButton) findViewById(R.id.img_Reseau);
        labelRoute = (TextView) findViewById(R.id.Lab_route);
        labelCamion = (TextView) findViewById(R.id.Lab_camion);
        camCode = (TextView) findViewById(R.id.T_cam_c);
        camGarage = (TextView) findViewById(R.id.T_cam_g);
        hubCode = (TextView) findViewById(R.id.T_hub_c);
        hubGarage = (TextView) findViewById(R.id.T_hub_g);
        creationDate = (TextView) findViewById(R.id.T_cre_g);
        counterLabel = (TextView) findViewById(R.id.T_counter);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ColixAppState.instance.appContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(false); // effeut des modifs dans la tableau d'etiquettes


        // Passing the activity as LifecycleOwner makes LiveData deliver updates only while the
        // activity is started and drop the observer when it is destroyed.
        ColixAppState.networkLive.observe(this, new NetworkObserver(this, 1));
        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            // If the intent carries extras, they must include an Etiq entry: getParcelable returns
            // null otherwise, and onResume reads etiquetteState.details.
            if (null != extras) {
                etiquetteState = extras.getParcelable("Etiq");
            }
            else
                etiquetteState=new CreaEtiq();
        } // if
        else
        {
            restoreState(savedInstanceState);
        } // else
        // Iterative Loop Timer
        handler = new Handler();
        refreshTask = new DelayedTask(this, 6);
        // onResume runs right after onCreate, removes this post and schedules it again, so only
        // one tick is pending at a time.
        handler.postDelayed(refreshTask, 1000);
    } // onCreate


    /**
     * Restores saved state
     */
    public final void restoreState(Bundle savedInstanceState) {
        this.etiquetteState = savedInstanceState.getParcelable("Etiq");
        contentXml = savedInstanceState.getString("Contenu");
        // A missing Contenu key yields null, which is turned into an empty string so the compareTo
        // below cannot throw.
        if (contentXml == null)
                contentXml = "";
        // When this runs from onCreate the adapter is still null, so refreshAdapter only calls
        // loadEtiquettes. That fills etiquetteState.details before onResume builds the adapter
        // over it.
        if (contentXml.compareTo("")!=0)
            refreshAdapter();
    }  // restoreState

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        // These two keys are the same ones restoreState reads back.
        savedInstanceState.putParcelable("Etiq", etiquetteState);
        savedInstanceState.putString("Contenu", contentXml);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    } // onRestoreInstanceState

    @Override
    public final void onDestroy() {
        this.etiquetteState = null;
        super.onDestroy();
    } // onDestroy

    @Override
    public final void onPause() {
        // The pending tick is removed here and re-posted in onResume.
        if (handler != null) // Call handler
            handler.removeCallbacks(refreshTask);
        super.onPause();
    } // onPause


    @Override
    public final void onResume() {
        // Application instance, For variables that need to be used until the application ends
        ColixAppState.instance.appContext = this;
        new UserFeedback(this, 22).resume();

        // The route label set here is overwritten by loadEtiquettes whenever contentXml holds a
        // CAM element with a CAMION_ROUTE value.
        labelCamion.setText(ColixAppState.login);
        labelRoute.setText(ColixAppState.route);
        // Adaptater Initialisation
        if (adapter==null) {
            // The adapter is built only once, from the current etiquette list; rows also show the
            // final depot.
            adapter = new ColisAdapter(this.etiquetteState.details, this);
            adapter.triMode = true;
            adapter.refresh();
            this.recyclerView.setAdapter(adapter);
        }

        counterValue = 15;      // Counter For Refresh parameters & Functionalities
        // onPause stopped the tick; it starts again here, once.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
        // contentXml is parsed again on every resume, so the header views and the list reflect its
        // current value.
        refreshAdapter();
        super.onResume();
    } // onResume


    /**
     * Does nothing while contentXml is empty. For each CAM element it sets the header views, so if
     * there are several, the last one's values stay on screen.
     */
    public final void loadEtiquettes() {
        if (contentXml.compareTo("")!=0) {
            Document doc = XmlUtils.parse(contentXml);
            // getElementsByTagName returns only elements, so the cast to Element below always
            // succeeds.
            NodeList options = doc.getElementsByTagName("CAM");
            for (int xi = 0; xi < options.getLength(); xi++) {
                Node node = options.item(xi);
                final Element elem = (Element) node;
                labelRoute.setText(XmlUtils.getElementText(elem,"CAMION_ROUTE"));

                camCode.setText(XmlUtils.getElementText(elem,"CAMION_CAM"));

                camGarage.setText(XmlUtils.getElementText(elem,"CAMION_CAMG"));

                hubCode.setText(XmlUtils.getElementText(elem,"CAMION_HUB"));

                hubGarage.setText(XmlUtils.getElementText(elem,"CAMION_HUBG"));

                creationDate.setText(XmlUtils.getElementText(elem,"CAMION_CRE"));
                // Etiquettes
                etiquetteState.clearEtiquettes();
                // The whole document is parsed again and every ETIQ element is collected, not only
                // those inside the current CAM. Example: one CAM and three ETIQ give a cleared
                // list followed by three added entries.
                Document docEtiq = XmlUtils.parse(contentXml);
                final NodeList optionsEtiq = docEtiq.getElementsByTagName("ETIQ");
                if (optionsEtiq.getLength()>0) {
                    for (int xj = 0; xj < optionsEtiq.getLength(); xj++) {
                        Node nodeEtiq = optionsEtiq.item(xj);
                        final Element elemEtiq = (Element) nodeEtiq;
                        EtiquetteDetail etiquette= new EtiquetteDetail();
                        etiquette.num =  XmlUtils.getElementText(elemEtiq,"ETIQ_NUM");
                        // Uppercasing with a fixed locale makes the result independent of the
                        // device's default locale.
                        etiquette.num= etiquette.num.toUpperCase(Locale.FRANCE);
                        etiquette.statusId =  XmlUtils.getElementText(elemEtiq,"ETIQ_STATUT");
                        etiquette.depot =  XmlUtils.getElementText(elemEtiq,"ETIQ_DEPOT_FIN");
                        // details is the list passed to ColisAdapter in onResume.
                        etiquetteState.details.add(etiquette);
                        if (adapter != null) {
                            // One DispatchRunnable is posted per parsed row, and only once the
                            // adapter exists. runOnUiThread runs it at once when the caller is
                            // already on the UI thread.
                            this.runOnUiThread(new DispatchRunnable(this,24));
                        }
                    } // for
                } // If
            } // for
        } // if
    } // loadEtiquettes()

    /**
     * RefreshListener callback; it reloads the header and the list from the current contentXml.
     */
    @Override
    public final void onRefresh() {
        loadEtiquettes();
    }

    /**
     * Attaches the adapter to the RecyclerView if it is not attached yet, then always reparses the
     * XML. Because of that, it still fills the list when the adapter is null.
     */
    public final void refreshAdapter()
    {
        if (adapter != null) {
            try {
                // Attachment happens only once the adapter has rows; any Throwable from this check
                // is swallowed so that loadEtiquettes still runs.
                if (adapter.items.size()>0 &&  recyclerView.getAdapter()==null) {
                    recyclerView.setAdapter(this.adapter);
                }
            } catch (Throwable ignore) {};

        } // If
        loadEtiquettes();
    } // refreshAdapter

} // class Control_Camion
