/*
 * Binds one subcontractor row of an expandable list into three groups of views: the record's own
 * details, a delivery block and a hub block. The constructor looks up every child view once, and
 * bind fills them each time the holder is reused. For a record whose code is not st000, bind shows
 * the record in the content fields, reads the st000 subcontractor row from the local database into
 * the delivery fields, and loads the current hub depot and its image. For st000 itself, bind hides
 * the status and hub layouts and shows the record in the delivery fields. Both paths then fill the
 * tour and route from app state and load the header image.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Keeps direct references to the row's views so that bind never searches the view hierarchy. All
 * fields are final and set once in the constructor.
 */
public final class SubcontractorViewHolder extends AbstractExpandableItemViewHolder {

    /**
     * The content fields show the bound record only when its code is not st000. contentTour and
     * contentRoute are refilled on every bind from app state.
     */
    public final ImageView headImage;
    public final ImageView hubAvatar;
    public final TextView contentName;
    public final TextView contentAddress1;
    public final TextView contentAddress2;
    public final TextView contentPostalCode;
    public final TextView contentCity;
    public final TextView contentCountry;
    public final TextView contentVat;
    public final TextView contentSiret;
    public final TextView contentNaf;
    public final TextView contentTour;
    public final TextView contentRoute;

    /**
     * The status layouts are shown or hidden on each bind. The delivery fields always get a
     * subcontractor: the st000 default row for other codes, or the record itself when it is st000.
     */
    public final RelativeLayout status1Layout;
    public final RelativeLayout status2Layout;
    public final RelativeLayout status3Layout;
    public final TextView deliveryName;
    public final TextView deliveryAddress1;
    public final TextView deliveryAddress2;
    public final TextView deliveryPostalCode;
    public final TextView deliveryCity;
    public final TextView deliveryCountry;
    public final TextView deliveryVat;
    public final TextView deliverySiret;
    public final TextView deliveryNaf;

    /**
     * The hub text is filled only for non-st000 records. For st000 the hub layouts are set GONE
     * and the hub text views keep whatever they last held.
     */
    public final RelativeLayout hub1Layout;
    public final RelativeLayout hub2Layout;
    public final RelativeLayout hub3Layout;
    public final TextView hubName;
    public final TextView hubAddress1;
    public final TextView hubAddress2;
    public final TextView hubPostalCode;
    public final TextView hubCity;
    public final TextView hubCountry;

    /**
     * Each cast assumes the inflated row layout has a view of that type under the id. The lookups
     * run once per holder, not once per bind.
     */
    public SubcontractorViewHolder(View view) {
        super(view);
        FrameLayout depotContainer = (FrameLayout) view.findViewById(R.id.depot_container);

        headImage = (ImageView) view.findViewById(R.id.head_image);
        hubAvatar = (ImageView) view.findViewById(R.id.hub_avatar);
        contentName = (TextView) view.findViewById(R.id.contentNom);
        contentAddress1 = (TextView) view.findViewById(R.id.contentAdr1);
        contentAddress2 = (TextView) view.findViewById(R.id.contentAdr2);
        contentPostalCode = (TextView) view.findViewById(R.id.contentCp);
        contentCity = (TextView) view.findViewById(R.id.contentVille);
        contentCountry = (TextView) view.findViewById(R.id.contentPays);
        contentVat = (TextView) view.findViewById(R.id.contentTva);
        contentSiret = (TextView) view.findViewById(R.id.contentSiret);
        contentNaf = (TextView) view.findViewById(R.id.contentNaf);
        contentTour = (TextView) view.findViewById(R.id.contentTournee);
        contentRoute = (TextView) view.findViewById(R.id.contentRoute);

        status1Layout = (RelativeLayout) view.findViewById(R.id.st_1);
        status2Layout = (RelativeLayout) view.findViewById(R.id.st_2);
        status3Layout = (RelativeLayout) view.findViewById(R.id.st_3);
        deliveryName = (TextView) view.findViewById(R.id.doNom);
        deliveryAddress1 = (TextView) view.findViewById(R.id.doAdr1);
        deliveryAddress2 = (TextView) view.findViewById(R.id.doAdr2);
        deliveryPostalCode = (TextView) view.findViewById(R.id.doCp);
        deliveryCity = (TextView) view.findViewById(R.id.doVille);
        deliveryCountry = (TextView) view.findViewById(R.id.doPays);
        deliveryVat = (TextView) view.findViewById(R.id.doTva);
        deliverySiret = (TextView) view.findViewById(R.id.doSiret);
        deliveryNaf = (TextView) view.findViewById(R.id.doNaf);

        hub1Layout = (RelativeLayout) view.findViewById(R.id.hub_1);
        hub2Layout = (RelativeLayout) view.findViewById(R.id.hub_2);
        hub3Layout = (RelativeLayout) view.findViewById(R.id.hub_3);
        hubName = (TextView) view.findViewById(R.id.hubNom);
        hubAddress1 = (TextView) view.findViewById(R.id.hubAdr1);
        hubAddress2 = (TextView) view.findViewById(R.id.hubAdr2);
        hubPostalCode = (TextView) view.findViewById(R.id.hubCp);
        hubCity = (TextView) view.findViewById(R.id.hubVille);
        hubCountry = (TextView) view.findViewById(R.id.hubPays);
    }

    /**
     * Call this each time the holder is bound to a record. Holders are recycled, so the status and
     * hub layouts and deliveryAddress2 get an explicit visibility in both branches; otherwise
     * state from an earlier record would carry over.
     */
    public final void bind(TextRecord itemRecord){

        // The comparison ignores case, so a code of ST000 or St000 also takes the else branch.
        if (itemRecord.code.compareToIgnoreCase("st000") != 0) {
            status1Layout.setVisibility(View.VISIBLE);
            status2Layout.setVisibility(View.VISIBLE);
            status3Layout.setVisibility(View.VISIBLE);
            hub1Layout.setVisibility(View.VISIBLE);
            hub2Layout.setVisibility(View.VISIBLE);
            hub3Layout.setVisibility(View.VISIBLE);
            contentName.setText(itemRecord.name);
            contentAddress1.setText(itemRecord.address1);

            // compareToIgnoreCase against the empty string returns zero only for an empty value.
            // An empty second address line is therefore set GONE instead of leaving a blank line.
            if (itemRecord.address2.compareToIgnoreCase("") != 0) {
                contentAddress2.setVisibility(View.VISIBLE);
                contentAddress2.setText(itemRecord.address2);
            } else {
                contentAddress2.setVisibility(View.GONE);
            }
            contentPostalCode.setText(itemRecord.postalCode);
            contentCity.setText(itemRecord.city);
            contentCountry.setText(itemRecord.country);
            contentVat.setText(itemRecord.vat);
            contentSiret.setText(itemRecord.siret);
            contentNaf.setText(itemRecord.naf);

            // default subcontractor "st000"
            Cursor cursor = ((SQLiteDatabase) new TableDao(ColixAppState.instance.appContext, 8).context).query("soustraitant", new String[]{"id", "code", "nom", "adr1", "adr2", "cp", "ville", "pays", "tva", "siret", "naf"}, "code=?", new String[]{"st000"}, null, null, null);

            // moveToFirst is called only when the query matched a row. With no match the cursor
            // stays before the first row.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
            }

            // The record must be built before close, because a closed cursor can no longer be
            // read.
            TextRecord subContractor = TableDao.createTextRecordFromCursor(cursor);
            cursor.close();

            deliveryName.setText(subContractor.name);
            deliveryAddress1.setText(subContractor.address1);

            if (subContractor.address2.compareToIgnoreCase("") != 0) {
                deliveryAddress2.setVisibility(View.VISIBLE);
                deliveryAddress2.setText(subContractor.address2);
            } else {
                deliveryAddress2.setVisibility(View.GONE);
            }
            deliveryPostalCode.setText(subContractor.postalCode);
            deliveryCity.setText(subContractor.city);
            deliveryCountry.setText(subContractor.country);
            deliveryVat.setText(subContractor.vat);
            deliverySiret.setText(subContractor.siret);
            deliveryNaf.setText(subContractor.naf);

                    /*
                    hub
                     */

            TableDao hubDb = new TableDao(ColixAppState.instance.appContext, 2);
            // Looks up the depot whose code is stored as the current hub in app state. The same
            // hub code later selects the avatar image.
            ShareRecord hub = hubDb.findDepotByCode(ColixAppState.instance.hub);

            hubName.setText(hub.depotName);
            hubAddress1.setText(hub.address1);

            // Unlike the two address checks above, this one also treats a null second address line
            // as empty and hides it.
            if (hub.address2 != null && hub.address2.compareToIgnoreCase("") != 0) {
                hubAddress2.setVisibility(View.VISIBLE);
                hubAddress2.setText(hub.address2);
            } else {
                hubAddress2.setVisibility(View.GONE);
            }
            hubPostalCode.setText(hub.zipCode);
            hubCity.setText(hub.town);
            hubCountry.setText(hub.countryCode);
            // The hub code is appended to the query string unchanged, so the image request and the
            // depot lookup use the same key.
            String url = HttpRequestHelper.server() + "/my_accueil.php?aff0=image&tbl=tabledepot&image=" +ColixAppState.instance.hub;

                    RequestCreator requestBuilder = Picasso.get().load(url);
                    requestBuilder.centerInside();
                    // centerInside needs the target size, which fit() waits for.
                    requestBuilder.fit();
                    // The no_photo resource shows while the image downloads and stays in place if
                    // the download fails.
                    requestBuilder.placeholder(R.mipmap.no_photo);
                    requestBuilder.error(R.mipmap.no_photo);
                    // EmptyCallback does nothing on success or on error, so a failed load has no
                    // effect beyond showing the error image.
                    requestBuilder.into(hubAvatar,new Callback.EmptyCallback());
        } else {
            // For st000 the record is itself the default subcontractor, so the status and hub
            // blocks are hidden and only the delivery block shows it.
            status1Layout.setVisibility(View.GONE);
            status2Layout.setVisibility(View.GONE);
            status3Layout.setVisibility(View.GONE);
            hub1Layout.setVisibility(View.GONE);
            hub2Layout.setVisibility(View.GONE);
            hub3Layout.setVisibility(View.GONE);

            deliveryName.setText(itemRecord.name);
            deliveryAddress1.setText(itemRecord.address1);
            // Set VISIBLE again because a recycled holder may have hidden it for an earlier
            // record. In this branch even an empty second line stays visible.
            deliveryAddress2.setVisibility(View.VISIBLE);
            deliveryAddress2.setText(itemRecord.address2);
            deliveryPostalCode.setText(itemRecord.postalCode);
            deliveryCity.setText(itemRecord.city);
            deliveryCountry.setText(itemRecord.country);
            deliveryVat.setText(itemRecord.vat);
            deliverySiret.setText(itemRecord.siret);
            deliveryNaf.setText(itemRecord.naf);
        }
        // Runs after both branches. The depot code from app state is shown upper-cased, and
        // toUpperCase with no argument uses the default locale.
        contentTour.setText(ColixAppState.instance.depot.toUpperCase());
        contentRoute.setText(ColixAppState.instance.route);

        // The header image uses a fixed image key in the do table. Every row therefore requests
        // the same URL, whatever record is bound.
        String url = HttpRequestHelper.server() + "/my_accueil.php?aff0=image&tbl=do&image=AD02";

                RequestCreator requestBuilder = Picasso.get().load(url);
                requestBuilder.centerInside();
                // centerInside needs the target size, which fit() waits for.
                requestBuilder.fit();
                requestBuilder.placeholder(R.mipmap.no_photo);
                requestBuilder.error(R.mipmap.no_photo);
                requestBuilder.into(headImage,new Callback.EmptyCallback());
    }
}
