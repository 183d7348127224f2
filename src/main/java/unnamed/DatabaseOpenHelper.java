package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens colix.db, shared by every DAO through {@link #instance}. Columns are declared in the order
 * the DAOs read them by index (etiq_depot and soustraitant are read with select *).
 */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static SQLiteOpenHelper instance;

    public static final String[] TABLES = {
            "create table chauffeur (id integer primary key autoincrement, chauffeur_code text, chauffeur_nom text, chauffeur_hub text, chauffeur_route text)",
            "create table config (id integer primary key autoincrement, config_id text, config_date text)",
            "create table etiq_depot (depot_id integer primary key autoincrement, depot_code text, depot_nom text, depot_debordement text,"
                    + " depot_token_id text, depot_token text, depot_token_actif integer, depot_liste integer, depot_lon real, depot_lat real,"
                    + " depot_adr1 text, depot_adr2 text, depot_cp text, depot_ville text, depot_pays text, depot_camion text,"
                    + " depot_h_deb text, depot_h_fin text, depot_type text, depot_sin_lon_rad text, depot_cos_lon_rad text,"
                    + " depot_sin_lat_rad text, depot_cos_lat_rad text, depot_route text, depot_tournee text, depot_sas text,"
                    + " depot_code_txt text, depot_tech_nom text, depot_tech_prenom text, depot_commentaire text, depot_presta text,"
                    + " depot_clavier text, depot_ouv_lun integer, depot_ouv_mar integer, depot_ouv_mer integer, depot_ouv_jeu integer,"
                    + " depot_ouv_ven integer, depot_ouv_sam integer, depot_ouv_dim integer, depot_tech_tel text, depot_tech_mail text,"
                    + " depot_primaire text, depot_hub text, depot_ordre integer, depot_default integer, depot_astreinte integer)",
            "create table etiq_att (id integer primary key autoincrement, etiq_num text, etiq_depot_actuel text, etiq_depot_fin text,"
                    + " etiq_retour integer, depot_zone text, depot_route text, etiq_porte text, etiq_statut text, etiq_presta text,"
                    + " etiq_poids real, etiq_solde integer, etiq_service text, etiq_date_creation text, etiq_astreinte integer)",
            "create table etiq_mouv (mouv_id integer primary key autoincrement, mouv_num text, mouv_depot text, mouv_depot_user text,"
                    + " mouv_statut text, mouv_date text, mouv_stamp text, mouv_sig text, mouv_envoi integer, mouv_login text,"
                    + " mouv_pwd text, mouv_nb_envoi integer, mouv_lon text, mouv_lat text, mouv_nom text)",
            "create table etiq_presta (id integer primary key autoincrement, presta_id text, presta_nom text, presta_ch_clt integer,"
                    + " presta_chg_depart integer, presta_format_id text)",
            "create table pudo_mouv (mouv_id integer primary key autoincrement, mouv_num text, mouv_depot text, mouv_statut text,"
                    + " mouv_date text, mouv_stamp text, mouv_sig text, mouv_envoi integer, mouv_login text, mouv_pwd text,"
                    + " mouv_nb_envoi integer, mouv_nom text, mouv_numclient1 text, mouv_numclient2 text)",
            "create table signatures (id integer primary key autoincrement, sig_num text, sig_nom text, sig_data blob, sig_date text,"
                    + " sig_envoi integer, sig_nb_envoi integer, sig_qte integer, sig_qte_vide integer, sig_qte_pleine integer,"
                    + " sig_qte_module integer, sig_reserve integer, sig_commentaire text, sig_login text, sig_pwd text)",
            "create table soustraitant (id integer primary key autoincrement, code text, nom text, adr1 text, adr2 text, cp text,"
                    + " ville text, pays text, tva text, siret text, naf text)",
            "create table etiq_statut (id integer primary key autoincrement, statut_id text, statut_nom text, statut_pos integer,"
                    + " statut_solde integer, statut_photo integer)",
            "create table etiq_user (id integer primary key autoincrement, user_login text, user_login_id text, user_pwd text,"
                    + " user_route text, user_depot text, user_camion integer, user_pda integer, user_base text, user_liste integer,"
                    + " user_st text, user_offline integer)",
            // Parcel-code patterns: format_qte is the code length, read by PatternDatabase (DbHelperBase.queryList).
            "create table etiq_format (id integer primary key autoincrement, format_qte integer, format_regex text, format_presta text)"
    };

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES)
            db.execSQL(sql);
    }

    /** Version 66 is the only schema this build knows. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
