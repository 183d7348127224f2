package colix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end (not the real service): a small HTTP server on 127.0.0.1 that
 * answers every server method the app calls (POST /my_accueil.php?aff0=&lt;Method&gt;, form
 * parameters, bare text answer), keeps what it is sent (events, PUDO events, signatures, photos,
 * positions, tokens, card scans) and answers from what it keeps (users, depots, parcels, tours,
 * shuttle positions). It starts from the plain seed file seed.txt next to this class.
 * Runs and tests start it with {@link #start()}; the app reaches it through the "config_server" setting.
 */
public final class BackendServer {

    /** One kept row: column name -> value. */
    public static final class Row extends LinkedHashMap<String, String> {
        public String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }

        public int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double d(String key) {
            try {
                return Double.parseDouble(s(key).trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Columns of the phone's tables (integer key left out), by GetConfigAndroid category. */
    public static final Map<String, String[]> TABLES = new LinkedHashMap<>();
    static {
        TABLES.put("depot", new String[]{"etiq_depot", "depot_code", "depot_nom", "depot_debordement", "depot_token_id",
                "depot_token", "depot_token_actif", "depot_liste", "depot_lon", "depot_lat", "depot_adr1", "depot_adr2",
                "depot_cp", "depot_ville", "depot_pays", "depot_camion", "depot_h_deb", "depot_h_fin", "depot_type",
                "depot_sin_lon_rad", "depot_cos_lon_rad", "depot_sin_lat_rad", "depot_cos_lat_rad", "depot_route",
                "depot_tournee", "depot_sas", "depot_code_txt", "depot_tech_nom", "depot_tech_prenom", "depot_commentaire",
                "depot_presta", "depot_clavier", "depot_ouv_lun", "depot_ouv_mar", "depot_ouv_mer", "depot_ouv_jeu",
                "depot_ouv_ven", "depot_ouv_sam", "depot_ouv_dim", "depot_tech_tel", "depot_tech_mail", "depot_primaire",
                "depot_hub", "depot_ordre", "depot_default", "depot_astreinte"});
        TABLES.put("presta", new String[]{"etiq_presta", "presta_id", "presta_nom", "presta_ch_clt", "presta_chg_depart",
                "presta_format_id"});
        TABLES.put("login", new String[]{"etiq_user", "user_login", "user_login_id", "user_pwd", "user_route", "user_depot",
                "user_camion", "user_pda", "user_base", "user_liste", "user_st", "user_offline"});
        TABLES.put("statut", new String[]{"etiq_statut", "statut_id", "statut_nom", "statut_pos", "statut_solde", "statut_photo"});
        TABLES.put("format", new String[]{"etiq_format", "format_qte", "format_regex", "format_presta"});
        TABLES.put("sous_traitant", new String[]{"soustraitant", "code", "nom", "adr1", "adr2", "cp", "ville", "pays", "tva",
                "siret", "naf"});
        TABLES.put("chauffeur", new String[]{"chauffeur", "chauffeur_code", "chauffeur_nom", "chauffeur_hub", "chauffeur_route"});
        TABLES.put("att", new String[]{"etiq_att", "etiq_num", "etiq_depot_actuel", "etiq_depot_fin", "etiq_retour",
                "depot_zone", "depot_route", "etiq_porte", "etiq_statut", "etiq_presta", "etiq_poids", "etiq_solde",
                "etiq_service", "etiq_date_creation", "etiq_astreinte"});
    }

    /** Numeric columns: an absent value is "0", not "". */
    static final Set<String> NUMERIC = new LinkedHashSet<>(Arrays.asList("depot_token_actif", "depot_liste", "depot_lon",
            "depot_lat", "depot_ouv_lun", "depot_ouv_mar", "depot_ouv_mer", "depot_ouv_jeu", "depot_ouv_ven",
            "depot_ouv_sam", "depot_ouv_dim", "depot_ordre", "depot_default", "depot_astreinte", "presta_ch_clt",
            "presta_chg_depart", "user_camion", "user_pda", "user_liste", "user_offline", "user_menu", "statut_pos",
            "statut_solde", "statut_photo", "format_qte", "etiq_retour", "etiq_poids", "etiq_solde", "etiq_astreinte"));

    static final String BAD_LOGIN = "NOK;Identifiant ou mot de passe incorrect";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // What it keeps. Maps are keyed by code (users by lower-case login, parcels by upper-case number).
    public final Map<String, Row> users = new LinkedHashMap<>();
    public final Map<String, Row> depots = new LinkedHashMap<>();
    public final Map<String, Row> prestas = new LinkedHashMap<>();
    public final Map<String, Row> statuts = new LinkedHashMap<>();
    public final List<Row> formats = new CopyOnWriteArrayList<>();
    public final Map<String, Row> soustraitants = new LinkedHashMap<>();
    /** Tours / drivers (the phone's chauffeur table). */
    public final Map<String, Row> chauffeurs = new LinkedHashMap<>();
    public final Map<String, Row> parcels = new LinkedHashMap<>();
    /** NFC cards by NDEF payload. */
    public final Map<String, Row> cards = new LinkedHashMap<>();
    /** Shuttles by route. */
    public final Map<String, Row> navettes = new LinkedHashMap<>();
    /** Parcel events (tracking DETA): seed, SendEvenementV4, SendPudoEvenement, SendDepotRetour. */
    public final List<Row> events = new CopyOnWriteArrayList<>();
    public final List<Row> pudoEvents = new CopyOnWriteArrayList<>();
    /** Signatures and parcel photos by number (fields; the image bytes are in images under "sign/&lt;num&gt;"). */
    public final Map<String, Row> signatures = new LinkedHashMap<>();
    /** Image bytes by "&lt;tbl&gt;/&lt;key&gt;": sign/&lt;num&gt;, profil/&lt;id&gt;. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public final List<Row> positions = new CopyOnWriteArrayList<>();
    public final List<Row> tokens = new CopyOnWriteArrayList<>();
    public final List<Row> cardScans = new CopyOnWriteArrayList<>();
    public final List<Row> avp = new CopyOnWriteArrayList<>();
    /** Every call received: "method" plus its parameters. */
    public final List<Row> calls = new CopyOnWriteArrayList<>();
    /** Last change of each GetConfigAndroid category. */
    public final Map<String, String> tableDates = new LinkedHashMap<>();

    HttpServer server;
    ExecutorService executor;

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.loadSeed();
        backend.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    /** Starts a seeded server on 127.0.0.1 with a free port. */
    public static BackendServer start() {
        try {
            BackendServer backend = new BackendServer();
            backend.loadSeed();
            backend.listen(0);
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    static String now() {
        return ZonedDateTime.now(ZoneId.of("Europe/Paris")).format(STAMP);
    }

    // ---------------------------------------------------------------------------------- seed

    public void loadSeed() throws IOException {
        String text = null;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.txt")) {
            if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (text == null) {
            Path p = seedPath();
            if (p == null) throw new IOException("seed.txt not found");
            text = Files.readString(p, StandardCharsets.UTF_8);
        }
        loadSeed(text);
    }

    /** seed.txt: system property colix.backend.seed, else stubs/colix/backend/seed.txt above the working or class directory. */
    static Path seedPath() {
        String prop = System.getProperty("colix.backend.seed");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (Path dir : starts) {
            for (Path d = dir; d != null; d = d.getParent()) {
                Path p = d.resolve("stubs/colix/backend/seed.txt");
                if (Files.isRegularFile(p)) return p;
            }
        }
        return null;
    }

    public synchronized void loadSeed(String text) {
        String kind = null;
        Row row = null;
        for (String line : (text + "\n[end]").split("\r?\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                if (row != null) addSeed(kind, row);
                kind = t.substring(1, t.length() - 1);
                row = new Row();
                continue;
            }
            int eq = t.indexOf('=');
            if (row != null && eq > 0) row.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
        }
        String stamp = now();
        for (String category : TABLES.keySet()) tableDates.put(category, stamp);
    }

    void addSeed(String kind, Row r) {
        switch (kind) {
            case "user":
                r.put("user_login", r.s("user_login").toLowerCase(Locale.ROOT));
                users.put(r.s("user_login"), complete("login", r));
                break;
            case "depot":
                r = depotRow(r);
                depots.put(r.s("depot_code"), r);
                break;
            case "presta":
                prestas.put(r.s("presta_id"), complete("presta", r));
                break;
            case "statut":
                statuts.put(r.s("statut_id"), complete("statut", r));
                break;
            case "format":
                formats.add(complete("format", r));
                break;
            case "soustraitant":
                soustraitants.put(r.s("code"), complete("sous_traitant", r));
                break;
            case "chauffeur":
                chauffeurs.put(r.s("chauffeur_code"), complete("chauffeur", r));
                break;
            case "parcel":
                r.put("etiq_num", r.s("etiq_num").toUpperCase(Locale.ROOT));
                parcels.put(r.s("etiq_num"), complete("att", r));
                break;
            case "event":
                events.add(r);
                break;
            case "card":
                cards.put(r.s("tag"), r);
                break;
            case "navette":
                navettes.put(r.s("route"), r);
                break;
            case "position":
                positions.add(r);
                break;
            default:
                break;
        }
    }

    /** Gives every column of the category a value ("0" for numbers). */
    static Row complete(String category, Row r) {
        String[] cols = TABLES.get(category);
        for (int c = 1; c < cols.length; c++) {
            if (r.s(cols[c]).isEmpty()) r.put(cols[c], NUMERIC.contains(cols[c]) ? "0" : "");
        }
        return r;
    }

    /** A depot row with its primary code and the sin/cos of its coordinates in radians. */
    static Row depotRow(Row r) {
        r.put("depot_code", r.s("depot_code").toUpperCase(Locale.ROOT));
        if (r.s("depot_primaire").isEmpty()) r.put("depot_primaire", r.s("depot_code"));
        double lon = Math.toRadians(r.d("depot_lon"));
        double lat = Math.toRadians(r.d("depot_lat"));
        r.put("depot_sin_lon_rad", String.valueOf(Math.sin(lon)));
        r.put("depot_cos_lon_rad", String.valueOf(Math.cos(lon)));
        r.put("depot_sin_lat_rad", String.valueOf(Math.sin(lat)));
        r.put("depot_cos_lat_rad", String.valueOf(Math.cos(lat)));
        return complete("depot", r);
    }

    // ---------------------------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String method = params.remove("aff0");
            if ("image".equals(method)) {
                byte[] bytes;
                synchronized (this) {
                    bytes = images.get(params.get("tbl") + "/" + params.get("image"));
                }
                if (bytes == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(bytes);
                    }
                }
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            parseForm(body.toString(StandardCharsets.UTF_8), params);
            String answer = answer(method == null ? "" : method, params);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answers one server method from the kept state. */
    public synchronized String answer(String method, Map<String, String> p) {
        Row call = new Row();
        call.put("method", method);
        call.putAll(p);
        calls.add(call);
        Row user = auth(p);
        switch (method) {
            case "GetLoginAndroid": return user == null ? BAD_LOGIN : login(user);
            case "GetConfigAndroid": return user == null ? BAD_LOGIN : config(p.getOrDefault("table", ""), p.getOrDefault("date", ""));
            case "GetDepotAndroid": return user == null ? BAD_LOGIN : depotCheck(p);
            case "SendTokenAndroid": return token(user, p);
            case "GetCamionAndroid": return user == null ? BAD_LOGIN : camion(user);
            case "GetNearDepot": return user == null ? "NOK" : nearDepot(p);
            case "GetPositionNavette": return user == null ? BAD_LOGIN : positionNavette(p.getOrDefault("route", ""));
            case "GetCardData": return cardData(p.getOrDefault("tag", ""));
            case "SetCardScan": return user == null ? BAD_LOGIN : cardScan(user, p);
            case "SendPoid": return user == null ? BAD_LOGIN : poid(p);
            case "GetQteRestante": return user == null ? BAD_LOGIN : qteRestante(user, p);
            case "SendDepotAVP": return user == null ? BAD_LOGIN : depotAvp(user, p);
            case "GetEtiqAndV7":
                if (user == null && !("demo_app_user".equals(p.get("user")) && p.getOrDefault("pwd", "").isEmpty())) return "NOK";
                return tracking(parcel(p.get("num")));
            case "GetIdClientAnd": return tracking(byClientId(p.getOrDefault("idclient", "")));
            case "GetIdClientAndV7": return user == null ? "NOK" : tracking(byClientId(p.getOrDefault("idclient", "")));
            case "GetListeTourneAndroid": return user == null ? "NOK" : tourList();
            case "sendTourneAndroid": return user == null ? BAD_LOGIN : chooseTour(user, p.getOrDefault("code", ""));
            case "SendPhotoProfil": return user == null ? BAD_LOGIN : photoProfil(user, p);
            case "GetNearDepotRetour": return user == null ? "NOK" : nearDepotRetour(user, p.getOrDefault("presta", ""));
            case "SendPudoEvenement": return user == null ? BAD_LOGIN : pudoEvent(user, p);
            case "SendEvenementV4": return user == null ? BAD_LOGIN : event(user, p);
            case "SendSignatureV3": return user == null ? BAD_LOGIN : signature(user, p, "V3");
            case "SendSignatureV5": return user == null ? BAD_LOGIN : signature(user, p, "V5");
            case "GetDepotEtiq": return user == null ? "NOK" : depotEtiq(p.getOrDefault("num", ""));
            case "SendDepotRetour": return user == null ? BAD_LOGIN : depotRetour(user, p);
            case "SendGeo": return user == null ? BAD_LOGIN : geo(user, p, "SendGeo");
            case "SendGeoGCMV2": return user == null ? BAD_LOGIN : geoGcm(user, p);
            default: return "NOK";
        }
    }

    Row auth(Map<String, String> p) {
        String login = p.get("user");
        if (login == null) return null;
        Row u = users.get(login.trim().toLowerCase(Locale.ROOT));
        return u != null && u.s("user_pwd").equals(p.getOrDefault("pwd", "")) ? u : null;
    }

    Row parcel(String num) {
        return num == null ? null : parcels.get(num.trim().toUpperCase(Locale.ROOT));
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
    }

    // ---------------------------------------------------------------------------------- login, configuration

    String login(Row u) {
        return String.join(";", "OK", u.s("user_login"), u.s("user_login_id"), String.valueOf(u.i("user_camion")),
                u.s("user_route"), u.s("user_hub"), u.s("user_depot"), u.s("user_st"), String.valueOf(u.i("user_offline")),
                String.valueOf(u.i("user_menu")), u.s("user_base"), String.valueOf(u.i("user_pda")));
    }

    String config(String category, String date) {
        String[] cols = TABLES.get(category);
        if (cols == null) return "NOK;Table inconnue";
        String stamp = tableDates.get(category);
        List<Row> rows = new ArrayList<>();
        if ("att".equals(category)) {
            for (Row r : parcels.values()) if (r.i("etiq_solde") == 0) rows.add(r);
        } else if (date.isEmpty() || stamp.compareTo(date) > 0) {
            switch (category) {
                case "depot": rows.addAll(depots.values()); break;
                case "presta": rows.addAll(prestas.values()); break;
                case "login": rows.addAll(users.values()); break;
                case "statut": rows.addAll(statuts.values()); break;
                case "format": rows.addAll(formats); break;
                case "sous_traitant": rows.addAll(soustraitants.values()); break;
                default: rows.addAll(chauffeurs.values()); break;
            }
        }
        return table(cols, stamp, rows);
    }

    static String table(String[] cols, String stamp, List<Row> rows) {
        StringBuilder sb = new StringBuilder("<TABLE NAME=\"").append(cols[0]).append("\" DATE=\"").append(stamp).append("\">");
        for (Row r : rows) {
            sb.append("<ROW>");
            for (int c = 1; c < cols.length; c++) tag(sb, cols[c], r.s(cols[c]));
            sb.append("</ROW>");
        }
        return sb.append("</TABLE>").toString();
    }

    String depotCheck(Map<String, String> p) {
        Row d = depots.get(p.getOrDefault("depot", "").trim().toUpperCase(Locale.ROOT));
        if (d == null) return "NOK;Dépôt inconnu";
        return table(TABLES.get("depot"), tableDates.get("depot"), List.of(d));
    }

    String token(Row u, Map<String, String> p) {
        String old = p.getOrDefault("old_sn", "");
        if (u == null && !old.isEmpty()) {
            for (Row r : users.values()) if (old.equals(r.s("gcm_sn"))) u = r;
        }
        if (u == null) return "NOK;NOK";
        Row t = new Row();
        t.put("user", u.s("user_login"));
        t.put("old_sn", old);
        t.put("gcm_sn", p.getOrDefault("gcm_sn", ""));
        t.put("date", now());
        tokens.add(t);
        u.put("gcm_sn", t.s("gcm_sn"));
        return "OK";
    }

    // ---------------------------------------------------------------------------------- depots, tours, shuttle

    String nearDepot(Map<String, String> p) {
        double lon = num(p.get("lon")), lat = num(p.get("lat")), dis = num(p.get("dis"));
        List<Object[]> near = new ArrayList<>();
        for (Row d : depots.values()) {
            if (!d.s("depot_code").equals(d.s("depot_primaire"))) continue;
            double km = km(lat, lon, d.d("depot_lat"), d.d("depot_lon"));
            if (km <= dis) near.add(new Object[]{km, d});
        }
        if (near.isEmpty()) return "NOK";
        near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        StringBuilder sb = new StringBuilder("<DEPOTS>");
        for (Object[] n : near.subList(0, Math.min(10, near.size()))) {
            depotXml(sb, (Row) n[1], String.format(Locale.US, "%.2f", (Double) n[0]));
        }
        return sb.append("</DEPOTS>").toString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double c = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl);
        return Math.acos(Math.max(-1, Math.min(1, c))) * 6371;
    }

    static void depotXml(StringBuilder sb, Row d, String distance) {
        sb.append("<DEPOT>");
        tag(sb, "DEPOT_ID", d.s("depot_code"));
        tag(sb, "DEPOT_NOM", d.s("depot_nom"));
        tag(sb, "DEPOT_CP", d.s("depot_cp"));
        tag(sb, "DEPOT_VILLE", d.s("depot_ville"));
        tag(sb, "DEPOT_PAYS", d.s("depot_pays"));
        if (distance != null) tag(sb, "DEPOT_DISTANCE", distance);
        sb.append("</DEPOT>");
    }

    /** Return depots of the user's route (all when he has none), by round order. */
    String nearDepotRetour(Row u, String presta) {
        String route = u.s("tour_route").isEmpty() ? u.s("user_route") : u.s("tour_route");
        List<Row> list = new ArrayList<>();
        for (Row d : depots.values()) {
            if (d.i("depot_liste") == 99 || !d.s("depot_route").startsWith(route)) continue;
            if (!presta.isEmpty() && !presta.equalsIgnoreCase(d.s("depot_presta"))) continue;
            list.add(d);
        }
        if (list.isEmpty()) return "NOK";
        list.sort((a, b) -> Integer.compare(a.i("depot_ordre"), b.i("depot_ordre")));
        StringBuilder sb = new StringBuilder("<DEPOTS>");
        for (Row d : list) depotXml(sb, d, null);
        return sb.append("</DEPOTS>").toString();
    }

    String tourList() {
        if (chauffeurs.isEmpty()) return "NOK";
        StringBuilder sb = new StringBuilder("<CHAUFFEURS>");
        for (Row c : chauffeurs.values()) {
            sb.append("<CHAUFFEUR>");
            tag(sb, "CHAUFFEUR_ID", c.s("chauffeur_code"));
            tag(sb, "CHAUFFEUR_NOM", c.s("chauffeur_nom"));
            sb.append("</CHAUFFEUR>");
        }
        return sb.append("</CHAUFFEURS>").toString();
    }

    String chooseTour(Row u, String code) {
        Row c = chauffeurs.get(code);
        if (c == null) return "NOK;Tournée inconnue";
        u.put("tour", code);
        u.put("tour_route", c.s("chauffeur_route"));
        return "OK;" + code + ";" + c.s("chauffeur_route");
    }

    String positionNavette(String route) {
        Row n = navettes.get(route);
        if (n == null) return "NOK;Aucune navette";
        for (int k = positions.size() - 1; k >= 0; k--) {
            Row pos = positions.get(k);
            if (pos.s("user").equalsIgnoreCase(n.s("user"))) {
                return String.join(";", "OK", n.s("label"), pos.s("lon"), pos.s("lat"), pos.s("date"));
            }
        }
        return "NOK;Aucune position";
    }

    // ---------------------------------------------------------------------------------- cards

    String cardData(String tag) {
        Row c = cards.get(tag);
        return c == null ? "NOK" : String.join(";", "OK", c.s("card_id"), c.s("name1"), c.s("name2"));
    }

    String cardScan(Row u, Map<String, String> p) {
        Row r = new Row();
        r.put("user", u.s("user_login"));
        r.put("type", p.getOrDefault("type", ""));
        r.put("old", p.getOrDefault("old", ""));
        r.put("new", p.getOrDefault("new", ""));
        r.put("nom", p.getOrDefault("nom", ""));
        r.put("date", now());
        cardScans.add(r);
        return "OK";
    }

    // ---------------------------------------------------------------------------------- parcels and events

    String poid(Map<String, String> p) {
        Row r = parcel(p.get("num"));
        if (r == null) return "NOK;Colis inconnu";
        r.put("etiq_poids", p.getOrDefault("poid", ""));
        return "OK";
    }

    /** Parcels in the user's truck. */
    List<Row> truck(Row u) {
        List<Row> list = new ArrayList<>();
        for (Row r : parcels.values()) if (r.s("camion").equalsIgnoreCase(u.s("user_login"))) list.add(r);
        return list;
    }

    String qteRestante(Row u, Map<String, String> p) {
        String ev = p.getOrDefault("evenement", "").toUpperCase(Locale.ROOT);
        String depot = p.getOrDefault("depot", "").trim().toUpperCase(Locale.ROOT);
        int n = 0;
        if (ev.equals("HUB")) {
            n = truck(u).size();
        } else if (ev.equals("LDE") || ev.equals("LRG")) {
            for (Row r : truck(u)) if (r.s("etiq_depot_fin").equals(depot)) n++;
        } else {
            for (Row r : parcels.values()) {
                if (r.s("etiq_depot_actuel").equals(depot) && r.i("etiq_retour") == 0 && r.i("etiq_solde") == 0
                        && r.s("camion").isEmpty()) n++;
            }
        }
        return "OK;" + n;
    }

    String depotAvp(Row u, Map<String, String> p) {
        String depot = p.getOrDefault("depot", "").trim().toUpperCase(Locale.ROOT);
        if (!depots.containsKey(depot)) return "NOK;NOK";
        Row r = new Row();
        r.put("user", u.s("user_login"));
        r.put("depot", depot);
        r.put("date", now());
        avp.add(r);
        return "OK;OK";
    }

    /** Records an event and moves the parcel to its new status, depot and truck. */
    Row applyEvent(Row u, Row parcel, String statut, String depot, Map<String, String> p, String method) {
        Row e = new Row();
        e.put("num", parcel.s("etiq_num"));
        e.put("statut", statut);
        e.put("user", u.s("user_login"));
        e.put("dep_user", p.getOrDefault("dep_user", ""));
        e.put("depot", depot);
        e.put("hub", u.s("user_hub"));
        e.put("date", now());
        e.put("stamp", p.getOrDefault("stamp", ""));
        e.put("id_sig", p.getOrDefault("id_sig", p.getOrDefault("sign", "")));
        e.put("nom", p.getOrDefault("nom", ""));
        e.put("lon", p.getOrDefault("lon", ""));
        e.put("lat", p.getOrDefault("lat", ""));
        e.put("change_route", p.getOrDefault("change_route", "0"));
        e.put("code_qualite", p.getOrDefault("code_qualite", ""));
        e.put("envoi_differe", p.getOrDefault("envoi_differe", "0"));
        e.put("erreur", "0");
        e.put("method", method);
        events.add(e);
        parcel.put("etiq_statut", statut);
        if (!depot.isEmpty()) parcel.put("etiq_depot_actuel", depot);
        Row st = statuts.get(statut);
        if (st != null && st.i("statut_solde") == 1) {
            parcel.put("etiq_solde", "1");
            parcel.put("date_solde", e.s("date"));
        }
        if (statut.equals("CAM") || statut.equals("COL")) {
            parcel.put("camion", u.s("user_login"));
            parcel.put("camion_date", e.s("date"));
        } else {
            parcel.put("camion", "");
        }
        if (statut.equals("RTK")) parcel.put("etiq_retour", "1");
        if ("1".equals(e.s("change_route")) && !u.s("user_route").isEmpty()) parcel.put("depot_route", u.s("user_route"));
        tableDates.put("att", e.s("date"));
        return e;
    }

    String event(Row u, Map<String, String> p) {
        Row parcel = parcel(p.get("num"));
        if (parcel == null) return "NOK;Colis inconnu";
        String statut = p.getOrDefault("evenement", "").trim().toUpperCase(Locale.ROOT);
        applyEvent(u, parcel, statut, p.getOrDefault("depot", "").trim().toUpperCase(Locale.ROOT), p, "SendEvenementV4");
        return "OK";
    }

    String pudoEvent(Row u, Map<String, String> p) {
        Row r = new Row();
        r.put("user", u.s("user_login"));
        for (String k : new String[]{"num", "statut", "nom", "numclient1", "numclient2", "depot", "stamp", "sign", "envoi_differe"}) {
            r.put(k, p.getOrDefault(k, ""));
        }
        r.put("date", now());
        pudoEvents.add(r);
        Row parcel = parcel(p.get("num"));
        if (parcel == null) return "INC;Colis inconnu";
        String statut = r.s("statut").trim().toUpperCase(Locale.ROOT);
        applyEvent(u, parcel, statut, r.s("depot").trim().toUpperCase(Locale.ROOT), p, "SendPudoEvenement");
        if (!r.s("numclient1").isEmpty()) parcel.put("num_client", r.s("numclient1"));
        if (!r.s("numclient2").isEmpty()) parcel.put("num_client2", r.s("numclient2"));
        return "OK;" + parcel.s("etiq_num");
    }

    String depotRetour(Row u, Map<String, String> p) {
        Row parcel = parcel(p.get("etiq"));
        String depot = p.getOrDefault("depot", "").trim().toUpperCase(Locale.ROOT);
        if (parcel == null) return "NOK;NOK";
        if (!depots.containsKey(depot)) return "NOK;Dépôt inconnu";
        applyEvent(u, parcel, "ATT", depot, p, "SendDepotRetour");
        parcel.put("etiq_retour", "1");
        return "OK";
    }

    String depotEtiq(String num) {
        Row r = parcel(num);
        if (r != null && !r.s("etiq_depot_fin").isEmpty()) return r.s("etiq_depot_fin");
        String depot = null;
        for (Row c : parcels.values()) {
            if (!c.s("num_group").equalsIgnoreCase(num.trim())) continue;
            if (depot != null && !depot.equals(c.s("etiq_depot_fin"))) return "NOK";
            depot = c.s("etiq_depot_fin");
        }
        return depot == null || depot.isEmpty() ? "NOK" : depot;
    }

    List<Row> byClientId(String id) {
        Row found = null;
        for (Row r : parcels.values()) {
            if (id.isEmpty() || !(id.equalsIgnoreCase(r.s("num_client")) || id.equalsIgnoreCase(r.s("num_client2")))) continue;
            if (found == null || r.s("etiq_date_creation").compareTo(found.s("etiq_date_creation")) > 0) found = r;
        }
        return found == null ? List.of() : List.of(found);
    }

    String tracking(Row parcel) {
        return parcel == null ? "NOK" : tracking(List.of(parcel));
    }

    /** The tracking XML: one ETIQ per parcel, holding the DETA of its events. */
    String tracking(List<Row> list) {
        if (list.isEmpty()) return "NOK";
        StringBuilder sb = new StringBuilder("<ETIQS>");
        for (Row r : list) {
            Row dep = depots.getOrDefault(r.s("depot_depart"), new Row());
            Row fin = depots.getOrDefault(r.s("etiq_depot_fin"), new Row());
            Row presta = prestas.getOrDefault(r.s("etiq_presta"), new Row());
            sb.append("<ETIQ>");
            tag(sb, "NUM", r.s("etiq_num"));
            tag(sb, "DATE_CREATION", r.s("etiq_date_creation"));
            tag(sb, "DATE_SOLDE", r.s("date_solde"));
            tag(sb, "PRESTA_NOM", presta.s("presta_nom"));
            tag(sb, "NUM_CLIENT", r.s("num_client"));
            tag(sb, "NUM_CLIENT2", r.s("num_client2"));
            tag(sb, "NUM_STATUT", r.s("etiq_statut"));
            tag(sb, "NUM_GROUP", r.s("num_group"));
            tag(sb, "POIDS", r.s("etiq_poids"));
            tag(sb, "COMMENT", r.s("comment"));
            tag(sb, "DEPOT_DEPART", r.s("depot_depart"));
            tag(sb, "DEPART_CP", dep.s("depot_cp"));
            tag(sb, "DEPART_VILLE", dep.s("depot_ville"));
            tag(sb, "DEPOT_ACTUEL", r.s("etiq_depot_actuel"));
            tag(sb, "ARRIVEE_LON", fin.s("depot_lon"));
            tag(sb, "ARRIVEE_LAT", fin.s("depot_lat"));
            tag(sb, "DEPOT_ARRIVEE", r.s("etiq_depot_fin"));
            tag(sb, "ARRIVEE_CP", fin.s("depot_cp"));
            tag(sb, "ARRIVEE_VILLE", fin.s("depot_ville"));
            for (Row e : events) {
                if (!e.s("num").equalsIgnoreCase(r.s("etiq_num"))) continue;
                Row st = statuts.getOrDefault(e.s("statut"), new Row());
                sb.append("<DETA>");
                tag(sb, "DETA_DATE", e.s("date"));
                tag(sb, "DETA_STATUT", e.s("statut"));
                tag(sb, "DETA_STATUT_TYPE", st.s("statut_type"));
                tag(sb, "DETA_STATUT_NOM", st.s("statut_nom"));
                tag(sb, "DETA_HUB", e.s("hub"));
                tag(sb, "DETA_DEPOT", e.s("depot"));
                tag(sb, "DETA_USER", e.s("user"));
                tag(sb, "DETA_SIGN", images.containsKey("sign/" + e.s("id_sig")) ? e.s("id_sig") : "");
                tag(sb, "DETA_LON", e.s("lon"));
                tag(sb, "DETA_LAT", e.s("lat"));
                tag(sb, "DETA_ERREUR", String.valueOf(e.i("erreur")));
                sb.append("</DETA>");
            }
            sb.append("</ETIQ>");
        }
        return sb.append("</ETIQS>").toString();
    }

    String camion(Row u) {
        List<Row> truck = truck(u);
        Set<String> groups = new LinkedHashSet<>();
        String created = "";
        for (Row r : truck) {
            if (!r.s("num_group").isEmpty()) groups.add(r.s("num_group"));
            if (created.isEmpty() || r.s("camion_date").compareTo(created) < 0) created = r.s("camion_date");
        }
        String today = now().substring(0, 10);
        Set<String> hub = new LinkedHashSet<>();
        Set<String> hubGroups = new LinkedHashSet<>();
        for (Row e : events) {
            if (!e.s("statut").equals("HUB") || !e.s("user").equalsIgnoreCase(u.s("user_login")) || !e.s("date").startsWith(today)) continue;
            hub.add(e.s("num"));
            Row r = parcel(e.s("num"));
            if (r != null && !r.s("num_group").isEmpty()) hubGroups.add(r.s("num_group"));
        }
        StringBuilder sb = new StringBuilder("<CAMION><CAM>");
        tag(sb, "CAMION_ROUTE", u.s("tour_route").isEmpty() ? u.s("user_route") : u.s("tour_route"));
        tag(sb, "CAMION_CAM", String.valueOf(truck.size()));
        tag(sb, "CAMION_CAMG", String.valueOf(groups.size()));
        tag(sb, "CAMION_HUB", String.valueOf(hub.size()));
        tag(sb, "CAMION_HUBG", String.valueOf(hubGroups.size()));
        tag(sb, "CAMION_CRE", created);
        sb.append("</CAM>");
        for (Row r : truck) {
            sb.append("<ETIQ>");
            tag(sb, "ETIQ_NUM", r.s("etiq_num"));
            tag(sb, "ETIQ_STATUT", r.s("etiq_statut"));
            tag(sb, "ETIQ_DEPOT_FIN", r.s("etiq_depot_fin"));
            sb.append("</ETIQ>");
        }
        return sb.append("</CAMION>").toString();
    }

    // ---------------------------------------------------------------------------------- signatures, photos, positions

    static byte[] hex(String s) {
        try {
            return HexFormat.of().parseHex(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    String signature(Row u, Map<String, String> p, String version) {
        String num = p.getOrDefault("num", "").trim();
        byte[] bytes = hex(p.getOrDefault("signature", ""));
        if (num.isEmpty() || bytes == null) return "NOK";
        Row s = new Row();
        s.put("num", num);
        for (String k : new String[]{"nom", "qte", "qte_vide", "qte_pleine", "qte_module", "reserve", "com"}) {
            s.put(k, p.getOrDefault(k, ""));
        }
        s.put("user", u.s("user_login"));
        s.put("version", version);
        s.put("date", now());
        signatures.put(num, s);
        images.put("sign/" + num, bytes);
        return "OK";
    }

    String photoProfil(Row u, Map<String, String> p) {
        byte[] bytes = hex(p.getOrDefault("photo", ""));
        if (bytes == null) return "NOK";
        String id = p.getOrDefault("id", "").trim();
        images.put("profil/" + (id.isEmpty() ? u.s("user_login_id") : id), bytes);
        return "OK";
    }

    String geo(Row u, Map<String, String> p, String method) {
        Row r = new Row();
        r.put("user", u.s("user_login"));
        r.put("lon", p.getOrDefault("lon", ""));
        r.put("lat", p.getOrDefault("lat", ""));
        r.put("vitesse", p.getOrDefault("vitesse", ""));
        r.put("depot", p.getOrDefault("depot", ""));
        r.put("date", now());
        r.put("method", method);
        positions.add(r);
        return "OK";
    }

    String geoGcm(Row u, Map<String, String> p) {
        u.put("gcm_sn", p.getOrDefault("gcm_sn", ""));
        return geo(u, p, "SendGeoGCMV2");
    }
}
