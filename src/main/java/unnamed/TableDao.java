package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data Access Object (DAO) for the app's internal SQLite tables.
 *
 * @see DbHelperBase
 * @see SignatureRecord
 * @see EtiquetteDetail
 * @see PudoMouvementRecord
 */
public final class TableDao extends DbHelperBase {

	/**
	 * Creates a new {@link PrestaRecord} object from the current cursor row data.
	 *
	 * @param cursor Cursor to retrieve data from
	 * @return PrestaRecord newly created object
	 */
	public static PrestaRecord createPrestaRecordFromCursor (Cursor cursor) {
		// Values left in place when the cursor has no rows. The caller must already have moved a
		// non-empty cursor onto its row.
		PrestaRecord prestaRecord = new PrestaRecord();
		prestaRecord.prestaId = "";
		prestaRecord.formatId = "";
		prestaRecord.chargeClient = 0;
		if (cursor.getCount() != 0){
			// Only the presta ID, client charge and format ID are kept
			cursor.getLong(0);
			// Indexes follow the projection in findPrestaById: 1 is presta_id, 3 is presta_ch_clt
			// and 5 is presta_format_id.
			prestaRecord.prestaId = cursor.getString(1);
			cursor.getString(2);
			prestaRecord.chargeClient = cursor.getInt(3);
			cursor.getInt(4);
			prestaRecord.formatId = cursor.getString(5);
		}
		return prestaRecord;
	}

	/**
	 * Creates a new {@link ShareRecord} object from the current cursor row data.
	 *
	 * @param cursor Cursor to retrieve data from
	 * @return ShareRecord newly created object
	 */
	public static ShareRecord createShareRecordFromCursor(Cursor cursor) {
		// With no rows, every field stays at its constructor value. Otherwise the cursor must sit
		// on a row holding the 46 columns of findDepotByCode, read by index 0 to 45.
		ShareRecord depot = new ShareRecord();
		if (cursor.getCount() != 0){
			depot.id = cursor.getLong(0);
			depot.setDepotCode(cursor.getString(1));
			depot.setDepotName(cursor.getString(2));
			// A NULL text column becomes an empty string here and in the same pattern below.
			// Indexes 19 to 22 and the setter arguments are passed on as read, so they can be
			// null.
			depot.overflowDepot = cursor.getString(3) == null ? "" : cursor.getString(3);
			depot.tokenId = cursor.getString(4) == null ? "" : cursor.getString(4);
			depot.token = cursor.getString(5) == null ? "" : cursor.getString(5);
			depot.tokenActive = cursor.getInt(6);
			depot.listNumber = cursor.getInt(7);
			depot.setLongitude(cursor.getString(8));
			depot.setLatitude(cursor.getString(9));
			depot.address1 = cursor.getString(10) == null ? "" : cursor.getString(10);
			depot.address2 = cursor.getString(11) == null ? "" : cursor.getString(11);
			depot.zipCode = cursor.getString(12) == null ? "" : cursor.getString(12);
			depot.town = cursor.getString(13) == null ? "" : cursor.getString(13);
			depot.countryCode = cursor.getString(14) == null ? "" : cursor.getString(14);
			depot.truck = cursor.getString(15) == null ? "" : cursor.getString(15);
			depot.openingTime = cursor.getString(16) == null ? "" : cursor.getString(16);
			depot.closingTime = cursor.getString(17) == null ? "" : cursor.getString(17);
			depot.type = cursor.getString(18) == null ? "" : cursor.getString(18);
			depot.sinLonRad = cursor.getString(19);
			depot.cosLonRad = cursor.getString(20);
			depot.sinLatRad = cursor.getString(21);
			depot.cosLatRad = cursor.getString(22);
			depot.route = cursor.getString(23) == null ? "" : cursor.getString(23);
			depot.tour = cursor.getString(24) == null ? "" : cursor.getString(24);
			depot.airlock = cursor.getString(25) == null ? "" : cursor.getString(25);
			depot.codeText = cursor.getString(26) == null ? "" : cursor.getString(26);
			depot.techLastName = cursor.getString(27) == null ? "" : cursor.getString(27);
			depot.techFirstName = cursor.getString(28) == null ? "" : cursor.getString(28);
			depot.comment = cursor.getString(29) == null ? "" : cursor.getString(29);
			depot.presta = cursor.getString(30) == null ? "" : cursor.getString(30);
			depot.keypad = cursor.getString(31) == null ? "" : cursor.getString(31);
			depot.openMonday = cursor.getInt(32);
			depot.openTuesday = cursor.getInt(33);
			depot.openWednesday = cursor.getInt(34);
			depot.openThursday = cursor.getInt(35);
			depot.openFriday = cursor.getInt(36);
			depot.openSaturday = cursor.getInt(37);
			depot.openSunday = cursor.getInt(38);
			depot.techPhone = cursor.getString(39) == null ? "" : cursor.getString(39);
			depot.techMail = cursor.getString(40) == null ? "" : cursor.getString(40);
			depot.primaryDepot = cursor.getString(41) == null ? "" : cursor.getString(41);
			depot.hub = cursor.getString(42) == null ? "" : cursor.getString(42);
			depot.order = cursor.getInt(43);
			depot.defaultDepot = cursor.getInt(44);
			depot.onCall = cursor.getInt(45);
		}
		return depot;
	}


	/**
	 * Creates a new {@link DataRecord} object from the current cursor row data.
	 *
	 * @param cursor Cursor to retrieve data from
	 * @return DataRecord newly created object
	 */
	public static DataRecord createDataRecordFromCursor(Cursor cursor) {
		// Indexes follow the projection in findChauffeurByCode: id, chauffeur_code, chauffeur_nom,
		// chauffeur_hub, chauffeur_route. With no rows, all fields keep their constructor values.
		DataRecord dataRecord = new DataRecord();
		if (cursor.getCount() != 0){
			dataRecord.timestamp = cursor.getLong(0);
			dataRecord.label = cursor.getString(1);
			dataRecord.detail = cursor.getString(2);
			dataRecord.code = cursor.getString(3);
			dataRecord.route = cursor.getString(4);
		}
		return dataRecord;
	}

	/**
	 * Creates a new {@link TextRecord} object from the current cursor row data.
	 *
	 * @param cursor Cursor to retrieve data from
	 * @return TextRecord newly created object
	 */
	public static TextRecord createTextRecordFromCursor(Cursor cursor) {
		// The ten fields start as empty strings. A row with NULL columns overwrites them with
		// null. The cursor needs at least 11 columns.
		TextRecord textRecord = new TextRecord();
		textRecord.code = "";
		textRecord.name = "";
		textRecord.address1 = "";
		textRecord.address2 = "";
		textRecord.postalCode = "";
		textRecord.city = "";
		textRecord.country = "";
		textRecord.vat = "";
		textRecord.siret = "";
		textRecord.naf = "";
		if (cursor.getCount() != 0){
			textRecord.id = cursor.getLong(0);
			textRecord.code = cursor.getString(1);
			textRecord.name = cursor.getString(2);
			textRecord.address1 = cursor.getString(3);
			textRecord.address2 = cursor.getString(4);
			textRecord.postalCode = cursor.getString(5);
			textRecord.city = cursor.getString(6);
			textRecord.country = cursor.getString(7);
			textRecord.vat = cursor.getString(8);
			textRecord.siret = cursor.getString(9);
			textRecord.naf = cursor.getString(10);
		}
		return textRecord;
	}

	// Table type this DAO works on
	public final int _type;

	// Table this DAO works on; DbHelperBase's queries read it from executor
	public String tableName;

	/**
	 * Constructor.
	 *
	 * @param context Current context
	 * @param type Table type
	 */
	public TableDao (Context context, int type) {
		super(context, 2);
		this._type = type;

		// Update the target table name
		switch(_type){
			default:
				this.tableName = "chauffeur";
				break;
			case 9:
				this.tableName = "etiq_statut";
				break;
			case 3:
				this.tableName = "etiq_att";
				break;
			case 7:
				this.tableName = "signatures";
				break;
			case 4:
				this.tableName = "etiq_mouv";
				break;
			case 10:
				this.tableName = "etiq_user";
				break;
			case 2:
				this.tableName = "etiq_depot";
				break;
			case 1:
				this.tableName = "config";
				break;
			case 8:
				this.tableName = "soustraitant";
				break;
			case 6:
				this.tableName = "pudo_mouv";
				break;
			case 5:
				this.tableName = "etiq_presta";
				break;
		}
		this.executor = this.tableName;
	}

	/**
	 * Converts a {@link Cursor} object to a typed list.
	 *
	 * The process is based on the type of DAO the instance belongs to.
	 * The cursor is closed afterwards.
	 *
	 * @param cur Current cursor to extract data from
	 * @return ArrayList List of records to return
	 */
	public ArrayList cursorToList(Cursor cur) {

		// The element class depends on _type: 0 DataRecord, 2 ShareRecord, 4 EtiquetteDetail, 6
		// PudoMouvementRecord, 7 SignatureRecord, any other TextRecord. The cursor's column order
		// must match the one these mappers read by index.
		ArrayList list = new ArrayList();

		switch(_type){
			case 0:

				// Get chauffeur data
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					do {
						list.add(createDataRecordFromCursor(cur));
					} while (cur.moveToNext());
				}
				cur.close();
				return list;

			case 7:
				list = new ArrayList();
				if (cur.getCount() != 0){
					cur.moveToFirst();
					do{
						SignatureRecord sigRecord = new SignatureRecord();
						if (cur.getCount() != 0){
							// Indexes 0 to 14 follow the signatures projection in listAll. Index 3
							// is read as a blob.
							sigRecord.id = cur.getLong(0);
							sigRecord.number = cur.getString(1);
							sigRecord.name = cur.getString(2) == null ? "" : cur.getString(2);
							sigRecord.signatureBytes = cur.getBlob(3);
							sigRecord.date = cur.getString(4);
							sigRecord.envoi = cur.getInt(5);
							sigRecord.attempts = cur.getInt(6);
							sigRecord.quantity = cur.getInt(7);
							sigRecord.emptyQuantity = cur.getInt(8);
							sigRecord.fullQuantity = cur.getInt(9);
							sigRecord.moduleQuantity = cur.getInt(10);
							sigRecord.reserve = cur.getInt(11);
							sigRecord.comment = cur.getString(12) == null ? "" : cur.getString(12);
							sigRecord.login = cur.getString(13);
							sigRecord.pwd = cur.getString(14);
						}
						list.add(sigRecord);
					}
					while (cur.moveToNext());
				}
				cur.close();
				return list;

			case 4:

				// Get detail etiq. data
				list = new ArrayList();
				if (cur.getCount() != 0){
					cur.moveToFirst();
					do{
						EtiquetteDetail record = new EtiquetteDetail();
						if (cur.getCount() != 0){
							// Indexes 0 to 14 follow the etiq_mouv projection in listAll.
							record.id = cur.getLong(0);
							record.num = cur.getString(1);
							record.depot = cur.getString(2);
							record.depotUser = cur.getString(3);
							record.statusId = cur.getString(4);
							record.date = cur.getString(5);
							record.stamp = cur.getString(6);
							record.sig = cur.getString(7);
							record.envoi = cur.getInt(8);
							record.user = cur.getString(9);
							record.pwd = cur.getString(10);
							record.nbEnvoi = cur.getInt(11);
							record.lon = cur.getString(12);
							record.lat = cur.getString(13);
							record.nom = cur.getString(14);
						}
						list.add(record);
					}
					while (cur.moveToNext());
				}
				cur.close();
				return list;

			case 2:
				list = new ArrayList();
				if (cur.getCount() != 0){
					cur.moveToFirst();
					do{
						list.add(createShareRecordFromCursor(cur));
					}
					while (cur.moveToNext());
				}
				cur.close();
				return list;

			case 6:
				list = new ArrayList();
				if (cur.getCount() != 0){
					cur.moveToFirst();
					do{
						PudoMouvementRecord record = new PudoMouvementRecord();
						if (cur.getCount() != 0){
							// Lines are not in column order. Only the indexes must match the
							// pudo_mouv projection in listAll: 7 is mouv_envoi, 8 mouv_login, 9
							// mouv_pwd.
							record.id = cur.getLong(0);
							record.colisCode = cur.getString(1);
							record.depot = cur.getString(2);
							record.statut = cur.getString(3);
							record.date = cur.getString(4);
							record.stamp = cur.getString(5);
							record.sig = cur.getString(6);
							record.login = cur.getString(8);
							record.pwd = cur.getString(9);
							record.envoi = cur.getInt(7);
							record.nbEnvoi = cur.getInt(10);
							record.nom = cur.getString(11);
							record.refClient1 = cur.getString(12);
							record.refClient2 = cur.getString(13);
						}
						list.add(record);
					}
					while (cur.moveToNext());
				}
				cur.close();
				return list;

			default:

				// Get generic text records
				list = new ArrayList();
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					do {
						list.add(createTextRecordFromCursor(cur));
					} while (cur.moveToNext());
				}
				cur.close();
				return list;
		}
	}

	/**
	 * Deletes a record having the given data ID in the related database table. If the given data ID is 0, the whole table content is deleted.
	 * For the etiq_att table the whole content is always deleted.
	 *
	 * @param id Data ID to delete in the related table
	 */
	public void deleteById(long id) {

		SQLiteDatabase db = (SQLiteDatabase) context;

		// The target table is chosen here, not from tableName. Every type other than 3, 4 and 6
		// deletes from signatures.
		switch(_type){
			case 3:
				db.delete("etiq_att", null, null);
				break;

			case 4:
				// An id of 0 clears the whole table. It never selects a row whose mouv_id is 0.
				if (id == 0)
					db.delete("etiq_mouv", null, null);
				else
					db.delete("etiq_mouv", "mouv_id = ?", new String[]{String.valueOf(id)});
				break;

			case 6:
				if (id == 0)
					db.delete("pudo_mouv", null, null);
				else
					db.delete("pudo_mouv", "mouv_id = ?", new String[]{String.valueOf(id)});
				break;

			default:
				if (id == 0)
					db.delete("signatures", null, null);
				else
					db.delete("signatures", "id=?", new String[]{String.valueOf(id)});
				break;
		}

	}

	/**
	 * Fetches data from the related table depending on the DAO type, and returns a typed List object.
	 *
	 * @return List Data to return to the caller
	 *
	 * @see TableDao#cursorToList(Cursor) 
	 */
	public List listAll() {
		List list;
		SQLiteDatabase db = (SQLiteDatabase) context;
		Cursor cur;

		// Only etiq_mouv, pudo_mouv and signatures are queried. Every type other than 4 and 6
		// reads signatures, and cursorToList maps those rows by _type.
		switch(_type){
			// Column order is read by index in cursorToList case 4. Add or reorder columns in both
			// places.
			case 4:
				// Get all EtiquetteDetail data
				cur = db.query("etiq_mouv", new String[]{"mouv_id", "mouv_num", "mouv_depot", "mouv_depot_user", "mouv_statut", "mouv_date", "mouv_stamp", "mouv_sig", "mouv_envoi", "mouv_login", "mouv_pwd", "mouv_nb_envoi", "mouv_lon", "mouv_lat", "mouv_nom"}, null, null, null, null, null);
				break;

			// Column order is read by index in cursorToList case 6, where mouv_envoi is index 7.
			case 6:
				// Get all PUDO records
				cur = db.query("pudo_mouv", new String[]{"mouv_id", "mouv_num", "mouv_depot", "mouv_statut", "mouv_date", "mouv_stamp", "mouv_sig", "mouv_envoi", "mouv_login", "mouv_pwd", "mouv_nb_envoi", "mouv_nom", "mouv_numclient1", "mouv_numclient2"}, null, null, null, null, null);
				break;

			// Column order is read by index in cursorToList case 7. Index 3 (sig_data) is a blob.
			default:
				// Get signatures collection
				cur = db.query("signatures", new String[]{"id", "sig_num", "sig_nom", "sig_data", "sig_date", "sig_envoi", "sig_nb_envoi", "sig_qte", "sig_qte_vide", "sig_qte_pleine", "sig_qte_module", "sig_reserve", "sig_commentaire", "sig_login", "sig_pwd"}, null, null, null, null, null);
				break;
		}

		// cursorToList closes the cursor, so it must not be used after this call.
		list = cursorToList(cur);
		return list;
	}

	/**
	 * Fetches a chauffeur by code.
	 *
	 * @param num Chauffeur code
	 *
	 * @return DataRecord
	 */
	public DataRecord findChauffeurByCode(String num) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		// A null code is bound as the text "null", not as SQL NULL.
		Cursor cur = db.query("chauffeur", new String[]{"id", "chauffeur_code", "chauffeur_nom", "chauffeur_hub", "chauffeur_route"}, "chauffeur_code=?", new String[]{String.valueOf(num)}, null, null, null);

		// With no match the cursor is not moved and an empty default record comes back, never
		// null. With several matches only the first is used.
		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		DataRecord dataRecord = createDataRecordFromCursor(cur);

		cur.close();

		return dataRecord;
	}

	/**
	 * Fetches a depot by code.
	 *
	 * @param code Depot code
	 *
	 * @return ShareRecord
	 */
	public ShareRecord findDepotByCode(String code) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		final List<String> columnNames = Arrays.asList(
				"depot_id",
				"depot_code",
				"depot_nom",
				"depot_debordement",
				"depot_token_id",
				"depot_token",
				"depot_token_actif",
				"depot_liste",
				"depot_lon",
				"depot_lat",
				"depot_adr1",
				"depot_adr2",
				"depot_cp",
				"depot_ville",
				"depot_pays",
				"depot_camion",
				"depot_h_deb",
				"depot_h_fin",
				"depot_type",
				"depot_sin_lon_rad",
				"depot_cos_lon_rad",
				"depot_sin_lat_rad",
				"depot_cos_lat_rad",
				"depot_route",
				"depot_tournee",
				"depot_sas",
				"depot_code_txt",
				"depot_tech_nom",
				"depot_tech_prenom",
				"depot_commentaire",
				"depot_presta",
				"depot_clavier",
				"depot_ouv_lun",
				"depot_ouv_mar",
				"depot_ouv_mer",
				"depot_ouv_jeu",
				"depot_ouv_ven",
				"depot_ouv_sam",
				"depot_ouv_dim",
				"depot_tech_tel",
				"depot_tech_mail",
				"depot_primaire",
				"depot_hub",
				"depot_ordre",
				"depot_default",
				"depot_astreinte"
		);
		// The column order must match indexes 0 to 45 in createShareRecordFromCursor. Inserting a
		// name shifts every field after it.
		Cursor cur = db.query("etiq_depot", columnNames.toArray(new String[0]), "depot_code=?", new String[]{String.valueOf(code)}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		ShareRecord depot = createShareRecordFromCursor(cur);

		cur.close();

		return depot;
	}

	/**
	 * Fetches a presta by code.
	 *
	 * @param prestaId Presta ID to retrieve data with
	 *
	 * @return PrestaRecord
	 */
	public PrestaRecord findPrestaById(String prestaId) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		// Projection order is read by index in createPrestaRecordFromCursor.
		Cursor cur = db.query("etiq_presta", new String[]{"id", "presta_id", "presta_nom", "presta_ch_clt", "presta_chg_depart", "presta_format_id"}, "presta_id=?", new String[]{String.valueOf(prestaId)}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		PrestaRecord prestaRecord = createPrestaRecordFromCursor(cur);

		cur.close();

		return prestaRecord;
	}

	/**
	 * Fetches a statut by code.
	 *
	 * @param statutId Statut ID to retrieve data with
	 *
	 * @return StatutRecord
	 */
	public StatutRecord findStatutById(String statutId) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		// Unlike the other lookups, statutId is bound as is. SQLiteDatabase rejects a null bind
		// argument.
		Cursor cur = db.query("etiq_statut", new String[]{"id", "statut_id", "statut_nom", "statut_pos", "statut_solde", "statut_photo"}, "statut_id=?", new String[]{statutId}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		StatutRecord statutRecord = new StatutRecord();
		// solde stays 0 when no statut matches.
		statutRecord.solde = 0;

		if (cur.getCount() != 0){
			// Only the solde flag is kept
			cur.getLong(0);
			cur.getString(1);
			cur.getString(2);
			cur.getInt(3);
			// Index 4 is statut_solde.
			statutRecord.solde = cur.getInt(4);
			cur.getInt(5);
		}

		cur.close();

		return statutRecord;
	}

	/**
	 * Fetches a config by code.
	 *
	 * @param id Config ID to retrieve data with
	 *
	 * @return ConfigRecord
	 */
	public ConfigRecord findConfigById(String id) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		Cursor cur = db.query("config", new String[]{"id", "config_id", "config_date"}, "config_id=?", new String[]{String.valueOf(id)}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		// When nothing matches, these empty strings are returned and id keeps its constructor
		// value.
		ConfigRecord configRecord = new ConfigRecord();
		configRecord.configId = "";
		configRecord.configDate = "";

		if (cur.getCount() != 0){
			configRecord.id = cur.getLong(0);
			configRecord.configId = cur.getString(1);
			configRecord.configDate = cur.getString(2);
		}

		cur.close();

		return configRecord;
	}

	/**
	 * Fetches a EtiqAtt record via its etiquette number.
	 *
	 * @param etiqAttNum Etiquette number
	 *
	 * @return EtiqAttRecord Object to return
	 */
	public EtiqAttRecord findAttByNum(String etiqAttNum) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		// Indexes 4, 11 and 14 (etiq_retour, etiq_solde, etiq_astreinte) are read as ints, the
		// rest after id as strings.
		Cursor cur = db.query("etiq_att", new String[]{"id", "etiq_num", "etiq_depot_actuel", "etiq_depot_fin", "etiq_retour", "depot_zone", "depot_route", "etiq_porte", "etiq_statut", "etiq_presta", "etiq_poids", "etiq_solde", "etiq_service", "etiq_date_creation", "etiq_astreinte"}, "etiq_num=?", new String[]{String.valueOf(etiqAttNum)}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		// Defaults for a missing etiquette. id is not set here.
		EtiqAttRecord record = new EtiqAttRecord();
		record.num = "";
		record.depotActuel = "";
		record.depotFin = "";
		record.statut = "";
		record.porte = "";
		record.zone = "";
		record.route = "";
		record.presta = "";
		record.poids = "";
		record.service = "";
		record.dateCreation = "";
		record.retour = 0;
		record.solde = 0;
		record.astreinte = 0;

		// NULL columns replace the empty-string defaults with null.
		if (cur.getCount() != 0) {
			record.id = cur.getLong(0);
			record.num = cur.getString(1);
			record.depotActuel = cur.getString(2);
			record.depotFin = cur.getString(3);
			record.retour = cur.getInt(4);
			record.zone = cur.getString(5);
			record.route = cur.getString(6);
			record.porte = cur.getString(7);
			record.statut = cur.getString(8);
			record.presta = cur.getString(9);
			record.poids = cur.getString(10);
			record.solde = cur.getInt(11);
			record.service = cur.getString(12);
			record.dateCreation = cur.getString(13);
			record.astreinte = cur.getInt(14);
		}

		cur.close();
		return record;
	}

	/**
	 * Fetches a user by login. The login is compared in lower case.
	 *
	 * @param login User login
	 *
	 * @return UserRecord
	 */
	public UserRecord findUserByLogin(String login) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		// The login is lowercased before binding and compared with user_login as stored. A null
		// login becomes "null".
		Cursor cur = db.query("etiq_user", new String[]{"id", "user_login", "user_login_id", "user_pwd", "user_route", "user_depot", "user_camion", "user_pda", "user_base", "user_liste", "user_st", "user_offline"}, "user_login=?", new String[]{String.valueOf(login).toLowerCase()}, null, null, null);

		if (cur.getCount() != 0){
			cur.moveToFirst();
		}

		UserRecord userRecord = new UserRecord();
		userRecord.base = "";
		userRecord.loginId = "";
		userRecord.pwd = "";
		userRecord.route = "";
		userRecord.status = "";
		userRecord.depot = "";
		userRecord.visible = 0;
		userRecord.camion = 0;
		userRecord.pda = 0;

		// Indexes follow the projection above. user_login (1) and user_liste (9) are read but not
		// stored.
		if (cur.getCount() != 0) {
			cur.getLong(0);
			cur.getString(1);
			userRecord.loginId = cur.getString(2);
			userRecord.pwd = cur.getString(3);
			userRecord.route = cur.getString(4);
			userRecord.depot = cur.getString(5);
			userRecord.camion = cur.getInt(6);
			userRecord.pda = cur.getInt(7);
			userRecord.base = cur.getString(8);
			cur.getInt(9);
			userRecord.status = cur.getString(10);
			userRecord.visible = cur.getInt(11);
		}

		cur.close();
		return userRecord;
	}

	/**
	 * Counts all records in the signatures table.
	 *
	 * @return int Number of signatures in the related table
	 */
	public int countSignatures() {
		SQLiteDatabase db = (SQLiteDatabase) context;
		Cursor cur = db.rawQuery("select count(id) as 'nb' from signatures", null);
		int nb = 0;
		// count() always yields exactly one row, even for an empty table, so the cursor needs no
		// row check.
		cur.moveToFirst();
		nb = cur.getInt(0);
		cur.close();
		return nb;
	}

	/**
	 * Inserts a new signature record into the database.
	 * An empty date is replaced by the current date.
	 *
	 * @param sig Record to insert
	 */
	public void insertSignature(SignatureRecord sig) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		ContentValues values = new ContentValues();

		values.put("sig_num", sig.number);
		values.put("sig_nom", sig.name);
		values.put("sig_data", sig.signatureBytes);
		// sig.date must not be null, because compareTo on null throws. The caller's record is
		// changed too, so it keeps the date that was stored.
		if (sig.date.compareTo("") == 0)
			sig.date = ColixAppState.nowParisDateTime();
		values.put("sig_date", sig.date);
		values.put("sig_envoi", sig.envoi);
		values.put("sig_nb_envoi", sig.attempts);
		values.put("sig_qte", sig.quantity);
		values.put("sig_qte_vide", sig.emptyQuantity);
		values.put("sig_qte_pleine", sig.fullQuantity);
		values.put("sig_qte_module", sig.moduleQuantity);
		values.put("sig_reserve", sig.reserve);
		values.put("sig_commentaire", sig.comment);
		values.put("sig_login", sig.login);
		values.put("sig_pwd", sig.pwd);

		// A failed insert returns -1 without throwing, and this method returns nothing.
		db.insert("signatures", null, values);
	}

	/**
	 * Inserts an {@link EtiquetteDetail} record into the database.
	 *
	 * @param record Record to insert
	 *
	 * @return boolean Status
	 */
	public boolean insertEtiquetteDetail(EtiquetteDetail record) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		ContentValues values = new ContentValues();

		values.put("mouv_num", record.num);
		values.put("mouv_depot", record.depot);
		values.put("mouv_depot_user", record.depotUser);
		values.put("mouv_statut", record.statusId);
		values.put("mouv_date", record.date);
		values.put("mouv_stamp", record.stamp);
		values.put("mouv_sig", record.sig);
		values.put("mouv_envoi", record.envoi);
		values.put("mouv_login", record.user);
		values.put("mouv_pwd", record.pwd);
		values.put("mouv_nb_envoi", record.nbEnvoi);
		values.put("mouv_lon", record.lon);
		values.put("mouv_lat", record.lat);
		values.put("mouv_nom", record.nom);

		// SQLiteDatabase.insert returns -1 when the row could not be written.
		long resp = db.insert("etiq_mouv", null, values);
		return resp != -1;
	}


	/**
	 * Updates a basic EtiqAtt record into the database.
	 *
	 * @param etiquetteAtt Object to update
	 */
	public void updateAtt(EtiqAttRecord etiquetteAtt) {
		SQLiteDatabase db = (SQLiteDatabase) context;
		ContentValues values = new ContentValues();
		values.put("etiq_num", etiquetteAtt.num);
		values.put("etiq_depot_actuel", etiquetteAtt.depotActuel);
		values.put("etiq_depot_fin", etiquetteAtt.depotFin);
		values.put("etiq_retour", etiquetteAtt.retour);
		values.put("depot_zone", etiquetteAtt.zone);
		values.put("depot_route", etiquetteAtt.route);
		values.put("etiq_porte", etiquetteAtt.porte);
		values.put("etiq_statut", etiquetteAtt.statut);
		values.put("etiq_presta", etiquetteAtt.presta);
		values.put("etiq_poids", etiquetteAtt.poids);
		values.put("etiq_solde", etiquetteAtt.solde);
		values.put("etiq_service", etiquetteAtt.service);
		values.put("etiq_date_creation", etiquetteAtt.dateCreation);
		values.put("etiq_astreinte", etiquetteAtt.astreinte);

		// Matches on id only. An id with no row changes nothing and creates no row. etiq_num is
		// rewritten along with the rest.
		db.update("etiq_att", values, "id=?", new String[]{String.valueOf(etiquetteAtt.id)});
	}

}
