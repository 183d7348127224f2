/*
 * Binds one depot record to an expandable list row. The constructor looks up every child view
 * once. bind then fills those views from a ShareRecord and formats the delivery window and weight.
 * It also shows or hides optional groups, starts image loads for the depot photo and a static map,
 * and attaches the button listeners. bind stores a DepotItem in item and as the row tag, and
 * openMap reads item, so openMap only works after bind. Rows are recycled, so each visibility or
 * border choice in bind sets both states rather than only one.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.colix.common.objet.Map;
import com.obteza.colix.common.widget.ExpandableItemIndicator;
import com.obteza.sqytrace.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one depot row: a folded title part and an unfolded content part, both filled from a
 * ShareRecord: for example the quantity views get record.parcelCount and the name views get
 * record.depotName.
 */
public class DepotCardViewHolder extends AbstractExpandableItemViewHolder {
    /**
     * The same view passed to the constructor. bind reads its context for the avatar bitmaps and
     * stores the DepotItem on it as the tag.
     */
    public final View itemView;

    public final ExpandableItemIndicator indicator;

    public final LinearLayout titleContainer;
    public final LinearLayout contentContainer;
    public final FrameLayout depotContainer;

    /**
     * headImage shows the depot photo loaded by Picasso. astreinteIcon is visible, and blinking,
     * only when record.onCall is 1.
     */
    public final ImageView headImage, astreinteIcon;
    public final RelativeLayout rightTitle; // border

    /**
     * Title views hold the folded summary. Most have a content twin that bind fills with the same
     * value.
     */
    public final TextView titleDepot, titleName, titleQuantity, titleOrder, titleWeight;
    public final TextView titleAddress1, titleAddress2, titlePostalCode, titleCity, titleDelay;
    /**
     * headWeight repeats the formatted weight shown in titleWeight.
     */
    public final TextView headWeight, headDistance;
    public final TextView contentName, contentQuantity, contentDepot;
    public final TextView contentAddress1, contentAddress2, contentPostalCode, contentCity, contentDelay;
    public final ImageView contentAvatar;

    /**
     * One tick box per weekday, Monday to Sunday, set from the record's open flags.
     */
    public final ImageView openMonday, openTuesday, openWednesday, openThursday, openFriday, openSaturday, openSunday;
    public final TextView contentAirlock, contentKeypad;

    public final TextView contentCode, contentComment, contentLatitude, contentLongitude, contentTour, contentRoute;
    /**
     * Each group is hidden when its text is blank.
     */
    public final RelativeLayout codeGroup, commentGroup;

    /**
     * Each button gets its own DepotClickListener in bind, and viewImageButton is hidden on every
     * bind.
     */
    public final FloatingActionButton viewImageButton, findDepotButton1, findDepotButton2, phoneButton;
    public final TextView contentPhone, contentMail;

    /**
     * phoneGroup hides together with the number when techPhone is blank. contentMail hides on its
     * own.
     */
    public final RelativeLayout phoneGroup;

    /**
     * Receives a static map image centred on the depot position.
     */
    public final ImageView mapImage;

    /**
     * Null until the first bind, then rebuilt on every bind from the record. openMap and the map
     * URL read it.
     */
    public DepotItem item;

    /**
     * Looks up each child view once, so bind does no view searches for recycled rows. Each id must
     * exist in the row layout, or the matching field is null and bind throws when it uses it.
     */
    public DepotCardViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        depotContainer = itemView.findViewById(R.id.depot_container);

        indicator = itemView.findViewById(R.id.indicator);

        titleContainer = itemView.findViewById(R.id.folding_cell_title);
        contentContainer = itemView.findViewById(R.id.folding_cell_content);

        headImage = itemView.findViewById(R.id.head_image);
        astreinteIcon = itemView.findViewById(R.id.astreinte);

        rightTitle = itemView.findViewById(R.id.right_title);

        titleDepot = itemView.findViewById(R.id.titleDepot);
        titleOrder = itemView.findViewById(R.id.titleOrdre);
        titleQuantity = itemView.findViewById(R.id.titleQte);
        titleWeight = itemView.findViewById(R.id.titlePoids);
        titleName = itemView.findViewById(R.id.titleNom);
        titleAddress1 = itemView.findViewById(R.id.titleAdr1);
        titleAddress2 = itemView.findViewById(R.id.titleAdr2);
        titlePostalCode = itemView.findViewById(R.id.titleCp);
        titleCity = itemView.findViewById(R.id.titleVille);
        titleDelay = itemView.findViewById(R.id.titleDelai);

        headWeight = itemView.findViewById(R.id.head_contentPoids);
        headDistance = itemView.findViewById(R.id.head_contentDistance);

        contentAvatar = itemView.findViewById(R.id.content_avatar);
        contentDepot = itemView.findViewById(R.id.contentDepot);
        contentQuantity = itemView.findViewById(R.id.contentQte);
        contentName = itemView.findViewById(R.id.contentNom);
        contentAddress1 = itemView.findViewById(R.id.contentAdr1);
        contentAddress2 = itemView.findViewById(R.id.contentAdr2);
        contentPostalCode = itemView.findViewById(R.id.contentCp);
        contentCity = itemView.findViewById(R.id.contentVille);
        contentDelay = itemView.findViewById(R.id.contentDelai);

        openMonday = itemView.findViewById(R.id.contentOuvLun);
        openTuesday = itemView.findViewById(R.id.contentOuvMar);
        openWednesday = itemView.findViewById(R.id.contentOuvMer);
        openThursday = itemView.findViewById(R.id.contentOuvJeu);
        openFriday = itemView.findViewById(R.id.contentOuvVen);
        openSaturday = itemView.findViewById(R.id.contentOuvSam);
        openSunday = itemView.findViewById(R.id.contentOuvDim);

        contentAirlock = itemView.findViewById(R.id.contentSas);
        contentKeypad = itemView.findViewById(R.id.contentClavier);

        contentCode = itemView.findViewById(R.id.contentCodeTxt);
        contentComment = itemView.findViewById(R.id.contentCommentaire);
        contentLatitude = itemView.findViewById(R.id.contentLat);
        contentLongitude = itemView.findViewById(R.id.contentLon);
        contentTour = itemView.findViewById(R.id.contentTournee);
        contentRoute = itemView.findViewById(R.id.contentRoute);

        contentPhone = itemView.findViewById(R.id.contentTel);
        contentMail = itemView.findViewById(R.id.contentMail);

        codeGroup = itemView.findViewById(R.id.groupCodeTxt);
        commentGroup = itemView.findViewById(R.id.groupCommentaire);

        viewImageButton = itemView.findViewById(R.id.bt_viewimg);
        findDepotButton1 = itemView.findViewById(R.id.bt_finddepot1);
        findDepotButton2 = itemView.findViewById(R.id.bt_finddepot2);
        phoneButton = itemView.findViewById(R.id.bt_tel);

        phoneGroup = itemView.findViewById(R.id.groupTel);

        mapImage = itemView.findViewById(R.id.map_image);
    }

    /**
     * Opens the Map activity for the bound depot, with extras icon, depot, lat and lng taken from
     * item. This throws if bind has not run yet, because item is still null.
     */
    public final void openMap() {
        Intent intent = new Intent(ColixAppState.instance.appContext, Map.class);
        intent.putExtra("icon", item.icon);
        intent.putExtra("depot", item.depot);
        intent.putExtra("lat", item.position.latitude);
        intent.putExtra("lng", item.position.longitude);
        ColixAppState.instance.appContext.startActivity(intent);
    }

    /**
     * Fills every view from record and starts the asynchronous work for this row. codeText,
     * comment, techPhone and techMail must not be null, because bind calls trim on them without a
     * guard.
     */
    public final void bind(ShareRecord record) {
        // Both branches set the border colour, because a recycled row keeps whatever the previous
        // record set.
        if (record.retour == 1) {
            // Etiquete retour: couleur bordure
            rightTitle.setBackgroundResource(R.color.bgEtiqRetour);
        } else {
            rightTitle.setBackgroundResource(R.color.bgContent);
        }

        StringBuilder builder = new StringBuilder(record.depotCode);
        titleDepot.setText(builder);

        // An order of 999 hides the order label. Any other value is shown as its decimal text.
        if (String.valueOf(record.order).compareTo("999") == 0) {
            // Max
            titleOrder.setVisibility(View.GONE);
        } else {
            titleOrder.setVisibility(View.VISIBLE);
            titleOrder.setText(String.valueOf(record.order));
        }

        contentDepot.setText(record.depotCode);

        titleQuantity.setText(record.parcelCount);
        contentQuantity.setText(record.parcelCount);

        titleName.setText(record.depotName);
        contentName.setText(record.depotName);

        titleAddress1.setText(record.address1);
        contentAddress1.setText(record.address1);

        titleAddress2.setText(record.address2);
        contentAddress2.setText(record.address2);

        titlePostalCode.setText(record.zipCode);
        contentPostalCode.setText(record.zipCode);

        titleCity.setText(record.town);
        contentCity.setText(record.town);

        // DepotItem gets the depot code and the whole record. Its position, icon and markerImage
        // feed openMap and the map URL below.
        item = new DepotItem(record.depotCode, record);
        // getLatitude and getLongitude must return numeric strings. parseDouble throws
        // otherwise and nothing in bind catches it.
        double lat = Double.parseDouble(record.getLatitude());
        double lon = Double.parseDouble(record.getLongitude());
        // The task receives this holder and the parsed coordinates, and is started with a null
        // argument.
        new CoordinateTask(this, lat, lon).execute(null);

        // The tag lets code that holds only the row view reach its DepotItem.
        itemView.setTag(item);

        // stringStartTime ends up holding the full delivery window text. stringEndTime is only one
        // piece of it.
        String stringStartTime = "";
        String stringEndTime = "";

        // If either time is null, the window text stays blank unless the retour override below
        // fills it.
        if (record.openingTime != null &&
                record.closingTime != null) {
            try {
                // java.time needs API 26, so older devices use SimpleDateFormat to build the same
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DateTimeFormatter formatterTime = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.FRANCE);
                    DateTimeFormatter formatterHour = DateTimeFormatter.ofPattern("HH", Locale.FRANCE);
                    DateTimeFormatter formatterMinute = DateTimeFormatter.ofPattern("mm", Locale.FRANCE);

                    try {
                        // Times must be in HH:mm:ss form. For example, 08:30:00 gives 08H30, and
                        // 14:00:00 gives 14H because zero minutes drop the minute part.
                        LocalTime startTime = LocalTime.parse(record.openingTime, formatterTime);
                        if (startTime.getMinute() == 0) {
                            stringStartTime = formatterHour.format(startTime) + "H";
                        } else {
                            //Pour objet DATETIME ou TIME avec les minutes
                            stringStartTime = formatterHour.format(startTime) + "H" + formatterMinute.format(startTime);
                        }

                        LocalTime endTime = LocalTime.parse(record.closingTime, formatterTime);
                        if (endTime.getMinute() == 0) {
                            stringEndTime = formatterHour.format(endTime) + "H";
                        } else {
                            //Pour objet DATETIME ou TIME avec les minutes
                            stringEndTime = formatterHour.format(endTime) + "H" + formatterMinute.format(endTime);
                        }

                        // The connecting words come from string resources rather than being built
                        // here.
                        String linkBefore = ColixAppState.instance.appContext.getString(R.string.livraison_avant);
                        String linkBetween = ColixAppState.instance.appContext.getString(R.string.livraison_entre);
                        String and = ColixAppState.instance.appContext.getString(R.string.and);

                        // A start hour of 0 shows only the before text and the end time.
                        // Otherwise, with the times above, the text is the between text, 08H30,
                        // the and text and 14H, joined by single spaces.
                        if (startTime.getHour() == 0) {
                            stringStartTime = linkBefore + " " + stringEndTime;
                        } else {
                            stringStartTime = linkBetween + " " + stringStartTime + " " + and + " " + stringEndTime;
                        }
                    } catch (DateTimeParseException e) {
                        // Reached when either time does not match HH:mm:ss, so one bad value
                        // blanks the whole window.
                        stringStartTime = "";
                    }
                } else {
                    SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
                    // The quoted H is a literal, so 14:30:00 formats as 14H30. The replace then
                    // turns 14H00 into 14H, matching the branch above.
                    SimpleDateFormat formatterHour = new SimpleDateFormat("HH'H'mm", Locale.FRANCE);

                    try {

                        Date startTime = formatterTime.parse(record.openingTime);
                        Date endTime = formatterTime.parse(record.closingTime);

                        if (startTime != null && endTime != null) {
                            stringStartTime = formatterHour.format(startTime).replace("00", ""); // Si mm='00' Hyy
                            stringEndTime = formatterHour.format(endTime).replace("00", ""); // Si mm='00' Hyy
                            String linkBefore = ColixAppState.instance.appContext.getString(R.string.livraison_avant);
                            String linkBetween = ColixAppState.instance.appContext.getString(R.string.livraison_entre);
                            String and = ColixAppState.instance.appContext.getString(R.string.and);

                            // Hour 0 is detected by formatting the start hour alone and comparing
                            // the result with 00.
                            if ((new SimpleDateFormat("HH", Locale.FRANCE)).format(startTime).equals("00")) {
                                stringStartTime = linkBefore + " " + stringEndTime;
                            } else {
                                stringStartTime = linkBetween + " " + stringStartTime + " " + and + " " + stringEndTime;
                            }
                        } else {
                            stringStartTime = "";
                        }
                    } catch (ParseException e) {
                        stringStartTime = "";
                    }
                }
            } catch (NullPointerException e) {
                stringStartTime = "";
            }
        }

        // This runs after the time parsing, so for retour 1 the pickup label always replaces any
        // computed window.
        if (record.retour == 1) {
            // Ramassage
            stringStartTime = ColixAppState.instance.appContext.getString(R.string.ramasse);
        }

        // Title and content show the same window text.
        titleDelay.setText(stringStartTime);
        contentDelay.setText(stringStartTime);

        // Format Weight
        String stringWeight = String.format(Locale.getDefault(), "%.02f", Double.parseDouble(record.totalWeight));
        // record.totalWeight must parse as a number. For example "12.5" becomes "12.50", or "12,50" in
        // locales that use a comma, and then fills the weight resource string.
        String format = String.format(ColixAppState.instance.appContext.getString(R.string.weight), stringWeight);

        // The same formatted weight goes to the title and to the header.
        titleWeight.setText(format);
        format = String.format(ColixAppState.instance.appContext.getString(R.string.weight), stringWeight);
        headWeight.setText(format);

        // One pair of drawables is shared by all seven day boxes.
        Drawable drawableOn = ResourceUtils.getDrawable(ColixAppState.instance.appContext, R.mipmap.ic_check_box);
        Drawable drawableOff = ResourceUtils.getDrawable(ColixAppState.instance.appContext, R.mipmap.ic_check_box_blank);

        // Each day shows a ticked box only for exactly 1; any other value shows a blank box. openMonday
        // through openSunday map to Monday through Sunday.
        if (record.openMonday == 1)
            openMonday.setImageDrawable(drawableOn);
        else
            openMonday.setImageDrawable(drawableOff);
        if (record.openTuesday == 1)
            openTuesday.setImageDrawable(drawableOn);
        else
            openTuesday.setImageDrawable(drawableOff);
        if (record.openWednesday == 1)
            openWednesday.setImageDrawable(drawableOn);
        else
            openWednesday.setImageDrawable(drawableOff);
        if (record.openThursday == 1)
            openThursday.setImageDrawable(drawableOn);
        else
            openThursday.setImageDrawable(drawableOff);
        if (record.openFriday == 1)
            openFriday.setImageDrawable(drawableOn);
        else
            openFriday.setImageDrawable(drawableOff);
        if (record.openSaturday == 1)
            openSaturday.setImageDrawable(drawableOn);
        else
            openSaturday.setImageDrawable(drawableOff);
        if (record.openSunday == 1)
            openSunday.setImageDrawable(drawableOn);
        else
            openSunday.setImageDrawable(drawableOff);

        // Airlock and keypad text are shown as given, and nothing is hidden when they are blank.
        contentAirlock.setText(record.airlock);
        contentKeypad.setText(record.keypad);

        // Blank or whitespace-only text hides the whole group. The comment, phone and mail checks
        // below follow the same rule.
        if (record.codeText.trim().compareTo("") != 0) {
            codeGroup.setVisibility(View.VISIBLE);
            contentCode.setText(record.codeText);
        } else
            codeGroup.setVisibility(View.GONE);

        if (record.comment.trim().compareTo("") != 0) {
            commentGroup.setVisibility(View.VISIBLE);
            contentComment.setText(record.comment);
        } else
            commentGroup.setVisibility(View.GONE);

        // The raw coordinate strings are shown here, not the parsed doubles.
        contentLatitude.setText(record.getLatitude());
        contentLongitude.setText(record.getLongitude());

        contentTour.setText(record.tour);
        contentRoute.setText(record.route);

        if (record.techPhone.trim().compareTo("") != 0) {
            phoneGroup.setVisibility(View.VISIBLE);
            String phone = record.techPhone;
            contentPhone.setText(phone);
            // Tint the left compound icon
            Drawable phoneIcon = contentPhone.getCompoundDrawables()[0];
            // Index 0 of getCompoundDrawables is the left drawable, and it keeps the bounds that
            // setCompoundDrawables relies on. A row without a left icon is left untinted.
            if (phoneIcon != null) {
                phoneIcon.setTint(ResourceUtils.getColor(ColixAppState.instance.appContext, R.color.bg_group_item_important_color_expanded));
                contentPhone.setCompoundDrawables(phoneIcon, null, null, null);
            }
        } else {
            phoneGroup.setVisibility(View.GONE);
        }

        // Unlike the phone, only the mail text view itself is hidden when techMail is blank.
        if (record.techMail.trim().compareTo("") != 0) {
            contentMail.setVisibility(View.VISIBLE);
            contentMail.setText(record.techMail);
            // Tint the left compound icon
            Drawable mailIcon = contentMail.getCompoundDrawables()[0];
            if (mailIcon != null) {
                mailIcon.setTint(ResourceUtils.getColor(ColixAppState.instance.appContext, R.color.bg_group_item_important_color_expanded));
                contentMail.setCompoundDrawables(mailIcon, null, null, null);
            }
        } else {
            contentMail.setVisibility(View.GONE);
        }

        // Hidden on every bind, and bind never shows it again.
        viewImageButton.hide();

        // The depot photo is requested by record.depotCode, the same value shown as the depot title.
        String url = HttpRequestHelper.server() + "/my_accueil.php?aff0=" + "image" + "&tbl=" + "tabledepot" + "&image=" + record.depotCode;

        // Loading into the same headImage on a recycled row replaces the earlier request made for
        // that view.
        RequestCreator request = Picasso.get().load(url);
        // centerCrop needs the target size, which fit() waits for.
        request.fit().centerCrop();
        request.noFade();
        // The no_photo image shows while the photo loads and also when the load fails.
        request.placeholder(R.mipmap.no_photo);
        request.error(R.mipmap.no_photo);
        request.into(headImage, new Callback.EmptyCallback());

        // Alpha runs from 0 to 1 over 750 ms and then reverses forever, so the icon fades in and
        // out every 1500 ms. The else branch clears the animation so a recycled row does not keep
        // blinking.
        if (record.onCall == 1) {
            astreinteIcon.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(750);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            astreinteIcon.startAnimation(anim);
        } else {
            astreinteIcon.setVisibility(View.GONE);
            astreinteIcon.clearAnimation();
        }

        // New listeners are attached on each bind, each with this holder and its own index: 0 for
        // view image, 1 and 2 for find depot, 3 for phone.
        this.viewImageButton.setOnClickListener(new DepotClickListener(this, 0));
        this.findDepotButton1.setOnClickListener(new DepotClickListener(this, 1));
        this.findDepotButton2.setOnClickListener(new DepotClickListener(this, 2));
        this.phoneButton.setOnClickListener(new DepotClickListener(this, 3));

        Bitmap bitmap;

        // record.type must not be null, because a switch on a null String throws. Codes are
        // grouped in pairs that share an icon, and unknown codes fall back to the adh icon.
        switch (record.type) {
            case "MAG":
            case "PMV":
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.mag);
                break;
            case "CAB":
            case "VOI":
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.voi);
                break;
            case "CLT":
            case "CLF":
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.clt);
                break;
            case "PRE":
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.pre);
                break;
            case "OPT":
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.opt);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), R.mipmap.adh);
                break;
        }
        // A new bitmap is decoded on every bind. Passing the resources lets the drawable scale for
        // the screen density.
        BitmapDrawable dw = new BitmapDrawable(itemView.getContext().getResources(), bitmap);
        contentAvatar.setImageDrawable(dw);

        // Map Image
        Picasso imageLoader = Picasso.get();
        String apiKey = "";
        try {
            // The map key is read from the app's manifest meta-data. If the package lookup throws,
            // the exception is swallowed and the map is still requested.
            ApplicationInfo ai = ColixAppState.instance.appContext.getPackageManager()
                    .getApplicationInfo(ColixAppState.instance.appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            apiKey = bundle.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }

        // The key is appended after logging so it never reaches the log
        String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                "center=" + item.position.latitude + "," + item.position.longitude + "&" +
                "zoom=17&" +
                "size=600x300&" +
                "markers=icon:https://" + ColixAppState.base + ".depots.example/image/" + item.markerImage + ".png|" +
                item.position.latitude + "," + item.position.longitude + "&" +
                "style=element:geometry|hue:0xFF4500|visibility:on&" +
                "key=";
        // The map is centred on item.position at zoom 17 and is 600 by 300 pixels. It has a marker
        // at the same point, whose icon file is named by item.markerImage.
        Log.i("DepotViewHolder", "mapUrl: " + mapUrl);
        // The request variable is reused for the map, with the same fit, crop, fade and
        // placeholder settings as the photo.
        request = imageLoader.load(mapUrl + apiKey);
        request.fit().centerCrop();
        request.noFade();
        request.placeholder(R.mipmap.no_photo);
        request.error(R.mipmap.no_photo);
        // The callback does nothing and only satisfies the into overload that takes one.
        Callback imageTransform = new Callback.EmptyCallback();
        request.into(mapImage, imageTransform);
    }
}
