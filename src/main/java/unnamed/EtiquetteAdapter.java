/*
 * Parses an XML response into parcels, each with its tracking events, and serves them to an
 * expandable RecyclerView: one group per ETIQ element and one child per DETA element under it. The
 * constructor does all parsing up front. It upper-cases text, reformats dates and builds event
 * descriptions, so the bind methods only read the prepared Colis and EtiquetteDetail objects.
 * Group and child ids are the list positions assigned while parsing, which the stable-id setting
 * relies on. Group binding draws the expand state; child binding picks the background, the image
 * and the map button for each event.
 */
package unnamed;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Both holder types are declared as the library's base holder, so each bind method casts to the
 * concrete holder that the matching create method built.
 */
public final class EtiquetteAdapter extends AbstractExpandableItemAdapter<AbstractExpandableItemViewHolder, AbstractExpandableItemViewHolder> {
    /**
     * Raw list of one Colis per ETIQ element, in document order; it is filled once in the
     * constructor and then only read by position, so position i holds the parcel whose id is i.
     */
    public final ArrayList etiquettes;

    public EtiquetteAdapter(String xmlString) {
        NodeList etiquetteList;
        Document doc;

        // Stable ids are backed by the positional ids set below; the list never changes after
        // construction, so position and id stay paired.
        setHasStableIds(true);
        doc = XmlUtils.parse(xmlString);
        // getElementsByTagName searches all descendants in document order, so ETIQ elements at any
        // depth are collected; input without any gives an adapter with no groups.
        etiquetteList = doc.getElementsByTagName("ETIQ");
        ArrayList etiquettes = new ArrayList();
        for (int i = 0; i < etiquetteList.getLength(); i++) {
            Colis colis = new Colis();
            Locale locale = colis.locale;
            // The loop index doubles as the group id returned by getGroupId.
            colis.id = i;

            Element etiq = (Element) etiquetteList.item(i);

            String num = XmlUtils.getElementText(etiq, "NUM");
            colis.setNumber(num.toUpperCase(Locale.FRANCE));

            // java.time needs API 26 (Android O), so older devices take the SimpleDateFormat
            // branch; both turn yyyy-MM-dd HH:mm:ss text into dd/MM/yyyy HH:mm:ss, moving the day
            // first and keeping the time as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                DateTimeFormatter dtfOut = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
                try {
                    // Text that does not match the input pattern throws, and the catch leaves
                    // dateCreation as it was on the new Colis.
                    colis.dateCreation = dtfOut.format(LocalDateTime.parse(XmlUtils.getElementText(etiq, "DATE_CREATION"), dtf));
                } catch (DateTimeParseException e) {
                    e.getMessage();
                }
                // DATE_SOLDE is parsed only when non-empty, so parcels without it keep their
                // default dateSolde rather than going through a failing parse.
                if (XmlUtils.getElementText(etiq, "DATE_SOLDE").compareTo("") != 0) {
                    try {
                        colis.dateSolde = dtfOut.format(LocalDateTime.parse(XmlUtils.getElementText(etiq, "DATE_SOLDE"), dtf));
                    } catch (DateTimeParseException e) {
                        e.getMessage();
                    }
                }
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
                try {
                    // SimpleDateFormat is lenient by default and parse(String) may stop before the
                    // end of the text, so this branch can accept input that the java.time branch
                    // rejects.
                    Date date = dateFormat.parse(XmlUtils.getElementText(etiq, "DATE_CREATION"));
                    if (date != null) {
                        colis.dateCreation = outFormat.format(date);
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
                if (XmlUtils.getElementText(etiq, "DATE_SOLDE").compareTo("") != 0) {
                    try {
                        Date date = dateFormat.parse(XmlUtils.getElementText(etiq, "DATE_SOLDE"));
                        if (date != null) {
                            colis.dateSolde = outFormat.format(date);
                        }
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                }
            }

            String clientNom = XmlUtils.getElementText(etiq, "PRESTA_NOM");
            try {
                colis.prestaName = clientNom.trim().toUpperCase(locale);
            } catch (NullPointerException e) {
                // a missing value leaves the field unset
            }

            String numClient = XmlUtils.getElementText(etiq, "NUM_CLIENT");
            String numClient2 = XmlUtils.getElementText(etiq, "NUM_CLIENT2");
            // Both numbers are joined with " - " before trimming, so an empty second number leaves
            // a trailing dash: "123" and "" give "123 -".
            colis.clientNumber = (numClient + " - " + numClient2).trim().toUpperCase(locale);

            String numStatus = XmlUtils.getElementText(etiq, "NUM_STATUT");
            try {
                colis.statusNumber = numStatus.trim().toUpperCase(locale);
            } catch (NullPointerException e) {
                // a missing value leaves the field unset
            }

            String numGroup = XmlUtils.getElementText(etiq, "NUM_GROUP");
            colis.setGroup(numGroup);

            String poids = XmlUtils.getElementText(etiq, "POIDS");
            colis.weight = poids;

            colis.comment = XmlUtils.getElementText(etiq, "COMMENT");

            // These values are trimmed and upper-cased with no null guard, so each of these tags
            // must yield a non-null string for the constructor to finish.
            colis.departDepot = XmlUtils.getElementText(etiq, "DEPOT_DEPART").trim().toUpperCase(locale);
            colis.departCp = XmlUtils.getElementText(etiq, "DEPART_CP").trim().toUpperCase(locale);
            colis.departVille = XmlUtils.getElementText(etiq, "DEPART_VILLE").trim().toUpperCase(locale);

            colis.currentDepot = XmlUtils.getElementText(etiq, "DEPOT_ACTUEL").trim().toUpperCase(locale);
            // currentDepotCode reads the same DEPOT_ACTUEL text as currentDepot, so the two fields
            // always hold equal values.
            colis.currentDepotCode = XmlUtils.getElementText(etiq, "DEPOT_ACTUEL").trim().toUpperCase(locale);

            colis.arrivalLon = XmlUtils.getElementText(etiq, "ARRIVEE_LON");
            colis.arrivalLat = XmlUtils.getElementText(etiq, "ARRIVEE_LAT");
            colis.arrivalDepot = XmlUtils.getElementText(etiq, "DEPOT_ARRIVEE").trim().toUpperCase(locale);
            colis.arrivalCp = XmlUtils.getElementText(etiq, "ARRIVEE_CP").trim().toUpperCase(locale);
            colis.arrivalVille = XmlUtils.getElementText(etiq, "ARRIVEE_VILLE").trim().toUpperCase(locale);

            // The details are the DETA elements under this ETIQ.
            NodeList detaList = etiq.getElementsByTagName("DETA");
            for (int d = 0; d < detaList.getLength(); d++) {
                Element deta = (Element) detaList.item(d);

                EtiquetteDetail detail = new EtiquetteDetail();
                // The index within this ETIQ becomes the child id, so child ids restart at 0 for
                // each parcel.
                detail.id = d;

                // num comes from the parent ETIQ, not from the DETA element, so every event of a
                // parcel carries the parcel number used later for the photo URL and the map
                // marker.
                detail.num = XmlUtils.getElementText(etiq, "NUM").toUpperCase(Locale.FRANCE);

                String text;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    // MMM with the French locale gives an abbreviated French month name; date and
                    // time are stored apart for their two text views.
                    DateTimeFormatter dtfDate = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.FRANCE);
                    DateTimeFormatter dtfTime = DateTimeFormatter.ofPattern("HH:mm", Locale.FRANCE);
                    try {
                        LocalDateTime ldt = LocalDateTime.parse(XmlUtils.getElementText(deta, "DETA_DATE"), dtf);
                        detail.date = dtfDate.format(ldt);
                        detail.time = dtfTime.format(ldt);
                    } catch (DateTimeParseException e) {
                        e.getMessage();
                    }
                } else {
                    Date date = null;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    try {
                        date = dateFormat.parse(XmlUtils.getElementText(deta, "DETA_DATE"));
                        if (date != null) {
                            // The older branch reuses the same output patterns, so both API paths
                            // give the same date and time strings.
                            dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);
                            detail.date = dateFormat.format(date);
                            dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                            detail.time = dateFormat.format(date);
                        }
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                }
                detail.statusId = XmlUtils.getElementText(deta, "DETA_STATUT");
                detail.statutType = XmlUtils.getElementText(deta, "DETA_STATUT_TYPE");
                detail.user = XmlUtils.getElementText(deta, "DETA_USER");
                detail.statutNom = XmlUtils.getElementText(deta, "DETA_STATUT_NOM");
                // The description depends on DETA_STATUT, tested in this order. For HUB or GRO the
                // word HUB is removed from the status name and the hub is appended: name "X HUB"
                // with hub "H1" gives "X  au Hub H1", with a double space left by the removal.
                if (((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("HUB") == 0) || ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("GRO") == 0)) {
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM").replace("HUB", "");
                    text += " au Hub ";
                    text += XmlUtils.getElementText(deta, "DETA_HUB");
                    detail.description = text;
                } else if ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("COL") == 0) {
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM");
                    // The separator comes from a string resource read through the app context held
                    // by ColixAppState, so that singleton must be initialised before an adapter is
                    // built.
                    text += ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space);
                    text += XmlUtils.getElementText(deta, "DETA_DEPOT");
                    text += " au dépôt ";
                    text += XmlUtils.getElementText(deta, "DETA_HUB");
                    detail.description = text;
                } else if ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("CAM") == 0) {
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM");
                    text += ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space);
                    text += XmlUtils.getElementText(deta, "DETA_DEPOT");
                    text += " au Hub ";
                    text += XmlUtils.getElementText(deta, "DETA_HUB");
                    detail.description = text;
                } else if ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("LDE") == 0) {
                    // For LDE the word DEPOT is stripped from the name and the depot is appended
                    // after " au dépôt ".
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM").replace("DEPOT", "");
                    text += " au dépôt ";
                    text += XmlUtils.getElementText(deta, "DETA_DEPOT");
                    detail.description = text;
                } else if (((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("REC") == 0)
                        || ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("RTK") == 0)) {
                    // REC and RTK strip "->PUDO" from the name and append the depot.
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM").replace("->PUDO", "");
                    text += " au dépôt ";
                    text += XmlUtils.getElementText(deta, "DETA_DEPOT");
                    detail.description = text;
                } else if (((XmlUtils.getElementText(deta, "DETA_STATUT_TYPE")).compareTo("INCIDENT") == 0)
                        || ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("COL") == 0)
                        || ((XmlUtils.getElementText(deta, "DETA_STATUT")).compareTo("CRE") == 0)) {
                    // Reached for events of type INCIDENT and for CRE status; here the hub, not
                    // the depot, follows " au dépôt ".
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM");
                    text += " au dépôt ";
                    text += XmlUtils.getElementText(deta, "DETA_HUB");
                    detail.description = text;
                } else {
                    // Any other status gets the name, the separator resource and the depot.
                    text = XmlUtils.getElementText(deta, "DETA_STATUT_NOM");
                    text += ColixAppState.instance.appContext.getString(R.string.dialog_saisie_msg_space);
                    text += XmlUtils.getElementText(deta, "DETA_DEPOT");
                    detail.description = text;
                }
                detail.signUrl = XmlUtils.getElementText(deta, "DETA_SIGN");
                detail.lon = XmlUtils.getElementText(deta, "DETA_LON");
                detail.lat = XmlUtils.getElementText(deta, "DETA_LAT");
                text = XmlUtils.getElementText(deta, "DETA_ERREUR");
                // An empty DETA_ERREUR means 0. Anything else goes through Integer.parseInt, which
                // throws NumberFormatException out of the constructor on non-numeric text.
                detail.errorCode = text.compareTo("") == 0 ? 0 : Integer.parseInt(text);

                colis.details.add(detail);
            }

            etiquettes.add(colis);
        }

        this.etiquettes = etiquettes;
    }

    @Override
    public int getGroupCount() {
        int count = etiquettes.size();
        return count;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Positions come from the library within the counts reported here; a position outside the
        // list throws IndexOutOfBoundsException.
        int count = ((Colis) etiquettes.get(groupPosition)).details.size();
        return count;
    }

    @Override
    public AbstractExpandableItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_etiq_fiche, parent, false);
        return new FicheViewHolder(view, "fiche");
    }

    @Override
    public AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_etiq_deta, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Returns the index stored while parsing, which equals the position because the list is
        // never reordered.
        return ((Colis) etiquettes.get(groupPosition)).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the DETA index, so they are unique only within their own parcel.
        return ((EtiquetteDetail) ((Colis) etiquettes.get(groupPosition)).details.get(childPosition)).id;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(AbstractExpandableItemViewHolder groupViewHolder, int groupPosition, int x, int y, boolean expand) {
        // Every group may expand or collapse, wherever the tap lands.
        return true;
    }

    @Override
    public void onBindGroupViewHolder(AbstractExpandableItemViewHolder groupViewHolder, int groupPosition, int viewType) {
        FicheViewHolder holder = (FicheViewHolder) groupViewHolder;
        Colis colis = (Colis) etiquettes.get(groupPosition);
        // highest bit: state updated; 4: expanded; 8: expanded state changed
        if (((holder.getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0)) {
            boolean isExpanded = (holder.getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;
            boolean animateIndicator = (holder.getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0;
            holder.rowView.setBackgroundResource(isExpanded
                    ? R.drawable.bg_group_item_expanded_state
                    : R.drawable.bg_group_item_normal_state);
            holder.indicator.setExpanded(isExpanded, animateIndicator);
        }
        // bind runs on every group binding, whatever the flags.
        holder.bind(colis, 1);
    }

    @Override
    public void onBindChildViewHolder(AbstractExpandableItemViewHolder childViewHolder, int groupPosition, int childPosition, int viewType) {
        DetailViewHolder holder = (DetailViewHolder) childViewHolder;

        EtiquetteDetail deta = (EtiquetteDetail) ((Colis) etiquettes.get(groupPosition)).details.get(childPosition);
        View layout = holder.container;
        FloatingActionButton fab = holder.mapButton;
        ImageView imageView = holder.signatureImage;

        // Only error code 1 gets the error background; 0 and any other code use the normal colour.
        // Both branches set it because holders are recycled and would otherwise keep a previous
        // event's colour.
        if (deta.errorCode == 1) {
            layout.setBackgroundResource(R.color.bgEtiqErreur);
        } else {
            layout.setBackgroundResource(R.color.bgContent);
        }

        holder.statutText.setText(deta.statusId);
        holder.statutTypeText.setText(deta.statutType);
        holder.descriptionText.setText(deta.description);
        holder.dateText.setText(deta.date);
        holder.timeText.setText(deta.time);
        // The user name is upper-cased with the default locale and inserted into the tracking_user
        // format string.
        holder.userText.setText(String.format(holder.itemView.getContext().getString(R.string.tracking_user), deta.user.toUpperCase()));

        String imageUrl;
        // A HUB event by the gate user named here shows a fixed gate icon, and a tap opens a photo
        // named after the parcel number plus "-1.jpg", e.g. "AB12-1.jpg"; that remote image is not
        // loaded into the thumbnail.
        if (((deta.statusId.compareTo("HUB") == 0) && (deta.user.compareTo("carrier.gate") == 0))) {
            imageUrl = "https://images.carrier.example/tracking/img/" + deta.num + "-1.jpg";
            // Visibility is set on every bind because a recycled view may have been hidden by a
            // previous event.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.portique);
            imageView.setOnClickListener(new ImageLinkListener(imageUrl, 0));
        } else {
            String sign = deta.signUrl;
            // Other events pass the signature file name as the image parameter of a request to the
            // server given by HttpRequestHelper.server().
            imageUrl = HttpRequestHelper.server() + "/my_accueil.php?aff0=image&tbl=sign&image=" + sign;
            if (sign.compareTo("") == 0) {
                imageUrl = "file:///storage/emulated/0/DCIM/Camera/0.jpg";
            }

            if (sign.compareTo("") == 0) {
                // With no signature the image is hidden, and no load or click listener is set up.
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                RequestCreator request = Picasso.get().load(imageUrl);
                // The image is scaled to the view once it is laid out.
                request.fit();
                // The no_photo icon shows until the load completes.
                request.placeholder(R.mipmap.no_photo);
                // EmptyCallback ignores the outcome of the load.
                request.into(imageView, new Callback.EmptyCallback());
                // A tap shows the signature or the photo full screen.
                imageView.setOnClickListener(new ImageLinkListener(imageUrl, 0));
            }
        }

        // The button appears only when both coordinates are non-empty and parse as doubles; a
        // NumberFormatException from either parse hides it. Every path calls show or hide, which
        // resets recycled holders.
        try {
            if ((deta.lon.compareTo("") != 0) && (deta.lat.compareTo("") != 0)) {
                fab.show();
                // The marker is stored on the holder so that the click handler built from the same
                // holder can reach it; DepotItem takes latitude before longitude.
                holder.marker = new DepotItem(deta.num, Double.parseDouble(deta.lat), Double.parseDouble(deta.lon), R.mipmap.google_bip);
                fab.setOnClickListener(new ClickHandler(holder, 8));
            } else {
                fab.hide();
            }
        } catch (NumberFormatException e) {
            fab.hide();
        }
    }
}
