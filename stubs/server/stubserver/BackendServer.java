/*
 * BackendServer: a stand-in for the Loading Tempo app's backend web service (the real service
 * can't be had), for tests and local runs. All state is kept in memory; nothing is persisted,
 * no SMS or push message is really sent. JDK only (Java 11), no dependencies.
 *
 * Start it either way:
 *   java stubs/server/stubserver/BackendServer.java [port]   (default 8080; prints the base URL,
 *                                                             every OTP and every reset password)
 *   BackendServer s = new BackendServer(0); s.start(); ... s.stop();      (JUnit; 0 = free port)
 *
 * Protocol (see /work/shared/notes/protocol.md): every app request is a form-urlencoded (UTF-8)
 * POST to /web_access/, dispatched on the field "tempo_tags". The reply is always HTTP 200 with
 * one JSON object that carries "success" and "error" as strings:
 *   ok              {"success":"1","error":"0","success_msg":"...", ...}
 *   business error  {"success":"0","error":"1","error_msg":"..."}
 *   old app         {"success":"0","error":"100",...}  (app_version != loading_tempo1.1.2)
 *   other device    {"success":"0","error":"500",...}  (driver request whose device_id is not the
 *                                                       device the driver last logged in with)
 * Other paths:
 *   GET  /images/upload/<name>          images uploaded as Base64 form fields (404 if unknown)
 *   GET  /web_access/invoice/<id>       tiny HTML invoice (the "invoicepath" of a booking)
 *   GET|POST /web_access/Main_Function/paywithpayu/u_trigger/payment_trigger.php?...
 *        payment_method=cod records cash on delivery (JSON); online / Online Transfer answers an
 *        HTML page saying the payment was not made (billing stand-in; nothing is marked paid).
 *
 * Choices where the app leaves the server free:
 *   - Prices: straight-line (haversine) distance between the given coordinates. Where a price
 *     request gives none (missing or (0,0), as the booking form), the point is placed by its pin
 *     code: the seeded service area with that pin code (each has coordinates); a pin code that no
 *     area has gets error 1. Elsewhere missing coordinates count as 0 km (the base fare).
 *     price = base fare + km * per-km rate of the vehicle type,
 *     driver_price = 80 % of it. "distance" is in km, "duration" in minutes (at 25 km/h).
 *   - A booking is offered ("Incoming") to every available driver when it is made, and to drivers
 *     that become available later (on login, on the availability toggle and on
 *     FetchDriverRequests) while it is still pending. The first driver to accept gets it.
 *   - Pushes: queued per GCM registration id (takePushes). Customer: 1 accepted, 2 trip ended,
 *     101..104 track stages, 105 other track status. Driver: 3 new offer, 4 offer withdrawn
 *     (given to another driver), 5 booking cancelled by the customer.
 *   - Referral: a customer registering with ref_code = another customer's phone earns that
 *     customer 200 credit. Credit is applied to the next booking (refunded on cancel).
 *   - Ids: customers 1001.., drivers 2001.., vehicles 3001.., bookings 1.. (display code LT10001..).
 *
 * Seed data: states 20 Rajasthan, 12 Karnataka, 15, 7, 9; districts 493 Jaipur, 494-496 (20),
 * 692 Banglore, 693 (12), ...; areas 1-6 of Jaipur and 101-103 of Banglore; vehicle types 1 Tata
 * Ace, 2 Bolero Pickup, 3 Tata 407, 4 Eicher 14 ft (categories 11-14); merchants 1, 2.
 * Test hooks: lastOtp, lastPassword, takePushes, seedCustomer, seedDriver, setGcmId,
 * serviceRecord, adminLog.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final String APP_VERSION = "loading_tempo1.1.2";

    private static final String WEB = "/web_access/";
    private static final String IMAGES = "/images/upload/";
    private static final String INVOICE = WEB + "invoice/";
    private static final String PAYMENT = WEB + "Main_Function/paywithpayu/u_trigger/payment_trigger.php";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";

    private static final int REFERRAL_CREDIT = 200;
    private static final double NEARBY_KM = 10.0;
    private static final double AVERAGE_KMH = 25.0;
    private static final long DEDUPE_MILLIS = 10_000;

    /** Track stages in order; stage n (1-based) is pushed to the customer as action 100 + n. */
    private static final String[] STAGES = {
        "Started for pickup", "Loading started", "Started for delivery", "Unloading started"};
    private static final String COMPLETED = "Completed";

    private static final String[] PROFILE_KEYS = {
        "first_name", "middle_name", "last_name", "email", "birth_date", "address", "city", "state",
        "country", "zip_code", "paddress", "pcity", "pstate", "pcountry", "pzip_code"};
    private static final String[] VEHICLE_KEYS = {
        "licence_number", "fitness_certificate_number", "polution_certificate_number",
        "police_verification", "insurance_company", "insurance_policy", "loading_service", "max_weight"};
    /** Base64 form field -> key under which the stored image name is kept and returned. */
    private static final String[][] DOC_IMAGES = {
        {"VRP", "registration_image"}, {"DLN", "license_image"}, {"VPC", "polution_certificate_image"},
        {"VFC", "fitness_certificate_image"}, {"INS", "insurance_image"}, {"DPV", "police_verification_image"}};
    /** Plain string fields of a booking record (§3.3 and a few extras), stored as sent or computed. */
    private static final String[] RECORD_TEXT_KEYS = {
        "pickup_location", "pickup_landmark", "pickup_city", "pickup_state", "pickup_country",
        "pickup_zip_code", "pickup_name", "pickup_phone", "delivery_location", "dropoff_landmark",
        "delivery_city", "delivery_state", "delivery_country", "delivery_zip_code", "delivery_name",
        "delivery_phone"};
    private static final Set<String> NO_SESSION_CHECK = Set.of(
        "driver_login_new", "driver_login", "cust_login", "customer_logout", "driver_logout", "activaion");
    /** 1x1 transparent PNG, served as the icon of every vehicle type (get_vichle). */
    private static final String PIXEL_PNG =
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private final int requestedPort;
    private final Object lock = new Object();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;

    // reference data
    private final List<String[]> states = new ArrayList<>();      // {StateId, StateName}
    private final List<String[]> districts = new ArrayList<>();   // {DistrictId, DistrictName, StateId}
    private final List<String[]> areas = new ArrayList<>();       // {areaid, areaname, DistrictId, pincode, lat, long}
    private final List<String[]> categories = new ArrayList<>();  // {id, categoryname}
    private final List<String[]> merchants = new ArrayList<>();   // {id, merchantname}
    private final Map<String, VehicleType> vehicleTypes = new LinkedHashMap<>();
    private final double alertDistance = 0.5;
    private final int alertMinutes = 15;
    private final int freeLoadingMinutes = 30;
    private final int codDiscountPct = 2;
    private final int onlineDiscountPct = 5;

    // state
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();            // "customer:phone" -> code
    private final Map<String, String> lastOtps = new HashMap<>();        // phone -> last code
    private final Map<String, String> lastPasswords = new HashMap<>();   // phone -> last reset password
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> adminLog = new ArrayList<>();
    private int nextCustomer = 1001;
    private int nextDriver = 2001;
    private int nextVehicle = 3001;
    private int nextService = 1;
    private int nextImage = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(port);
        server.start();
        System.out.println("Loading Tempo stand-in backend: " + server.baseUrl());
        System.out.println("Images: " + server.imageUrl());
    }

    public BackendServer(int port) {
        this.requestedPort = port;
        seedReferenceData();
    }

    // ------------------------------------------------------------------ lifecycle

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + WEB;
    }

    public String imageUrl() {
        return "http://127.0.0.1:" + port() + IMAGES;
    }

    // ------------------------------------------------------------------ test hooks

    /** The last OTP issued to that phone (customer or driver), or null. */
    public String lastOtp(String phone) {
        synchronized (lock) {
            return lastOtps.get(phone10(phone));
        }
    }

    /** The last password forget_password set for that phone, or null. */
    public String lastPassword(String phone) {
        synchronized (lock) {
            return lastPasswords.get(phone10(phone));
        }
    }

    /** Returns and clears the push messages queued for a GCM registration id. */
    public List<Map<String, String>> takePushes(String registrationId) {
        synchronized (lock) {
            List<Map<String, String>> list = pushes.remove(registrationId);
            return list != null ? list : new ArrayList<>();
        }
    }

    /** Creates a verified customer; returns the customer object (§3.1) as strings. */
    public Map<String, String> seedCustomer(String phone, String password, String name) {
        synchronized (lock) {
            Customer c = newCustomer(phone10(phone));
            c.password = password;
            c.verified = true;
            setName(c, name);
            return strings(customerJson(c));
        }
    }

    /**
     * Creates a verified, available driver in Jaipur (service areas: the first two of district
     * 493), with a primary vehicle of type 1 if asked; returns the driver object (§3.2) as strings
     * plus "service_areas" and "service_city".
     */
    public Map<String, String> seedDriver(String phone, String name, boolean withVehicle) {
        synchronized (lock) {
            Driver d = newDriver(phone10(phone));
            d.verified = true;
            setName(d, name);
            d.p.put("city", "493");
            d.p.put("state", "20");
            d.p.put("zip_code", "302017");
            d.serviceCity = "493";
            d.areas = new ArrayList<>(Arrays.asList("1", "2"));
            if (withVehicle) {
                Vehicle v = addVehicle(d, "1", "RJ14GA" + d.id);
                v.f.put("licence_number", "RJ14-2015-00" + d.id);
                v.f.put("loading_service", "Y");
                v.f.put("police_verification", "N");
                v.f.put("max_weight", vehicleTypes.get("1").maxWeight);
                v.serviceCity = "493";
            }
            Map<String, String> m = strings(driverJson(d));
            m.put("service_areas", areaNames(d.areas));
            m.put("service_city", districtName(d.serviceCity));
            return m;
        }
    }

    /** Sets the GCM registration id of the customer or driver with that phone (customer first). */
    public void setGcmId(String phone, String gcmId) {
        synchronized (lock) {
            Person p = customerByPhone(phone10(phone));
            if (p == null) p = driverByPhone(phone10(phone));
            if (p != null) p.gcmId = gcmId;
        }
    }

    /** The booking record (§3.3, customer view) as strings, or null; accepts the id or service_id. */
    public Map<String, String> serviceRecord(String id) {
        synchronized (lock) {
            Service s = service(id);
            return s == null ? null : strings(serviceJson(s, null));
        }
    }

    /** Lines logged by the log-only requests (feedback, alerts, crash reports, ...). */
    public List<String> adminLog() {
        synchronized (lock) {
            return new ArrayList<>(adminLog);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(IMAGES)) {
                serveImage(ex, path.substring(IMAGES.length()));
                return;
            }
            Req r = Req.read(ex);
            if (path.equals(PAYMENT)) {
                paymentTrigger(ex, r);
            } else if (path.startsWith(INVOICE)) {
                String html;
                synchronized (lock) {
                    html = invoiceHtml(path.substring(INVOICE.length()));
                }
                send(ex, html == null ? 404 : 200, HTML_TYPE, html == null ? "<p>No such invoice</p>" : html);
            } else if (path.equals(WEB) || path.equals("/web_access")) {
                Map<String, Object> reply;
                synchronized (lock) {
                    reply = dispatch(r);
                }
                send(ex, 200, JSON_TYPE, Json.write(reply));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, JSON_TYPE, Json.write(err("Server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (lock) {
            data = images.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "No such image");
        } else {
            String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, data);
        }
    }

    private Map<String, Object> dispatch(Req r) {
        if (!APP_VERSION.equals(r.p("app_version"))) {
            return fail("100", "New version available. Please update your app");
        }
        String tag = r.p("tempo_tags");
        Map<String, Object> denied = checkSession(tag, r);
        if (denied != null) return denied;
        switch (tag) {
            // reference data
            case "state": return statesReply(r);
            case "distirict": return districtsReply(r);
            case "distirict_area": return areasReply(r);
            case "vehicle": return vehicleTypesReply();
            case "category": return categoriesReply();
            case "get_vichle": return vehicleIconsReply();
            // accounts
            case "cust_register": return custRegister(r);
            case "drive_register_step1_insert": return driverRegisterStep1(r);
            case "activaion": return activate(r);
            case "resendcode": return resendCode(r);
            case "cust_login": return custLogin(r);
            case "driver_login": return driverLogin(r);
            case "forget_password": return forgetPassword(r);
            case "change_password": return changePassword(r);
            case "customer_update": return customerUpdate(r);
            case "customer_logout": return logout(customerByPhone(phone10(r.p("phone"))));
            case "driver_logout": return logout(driverByPhone(phone10(r.p("phone"))));
            case "mycredit": return myCredit(r);
            // drivers and vehicles
            case "drive_registeration_with_mobile": return driverSignUp(r);
            case "driver_login_new": return driverLoginNew(r);
            case "drive_register_step2_insert": return driverRegisterStep2(r);
            case "driver_update": return driverUpdate(r);
            case "change_available_status": return changeAvailability(r);
            case "FetchDriverVehicle": return driverVehicles(r);
            case "vehicle_add": return vehicleAdd(r);
            case "vehicle_update": return vehicleUpdate(r);
            // bookings
            case "getpriceforlocation": return priceReply(r);
            case "cust_service": return custService(r);
            case "accept": return accept(r);
            case "FetchDriverRequests": return driverRequests(r);
            case "FetchCustomerRequests": return customerRequests(r);
            case "FetchCustomerService": return customerService(r);
            case "FetchDriverServiceInfo": return driverServiceInfo(r);
            case "DeleteRequest": return deleteRequest(r);
            case "feedback": return feedback(r);
            case "givememydiscount": return discount(r);
            // trip
            case "start_my_trip": return startTrip(r);
            case "track_driver": return trackDriver(r);
            case "started_for_pickup": return offlineStage(r, 1);
            case "loading_started": return offlineStage(r, 2);
            case "started_for_delivery": return offlineStage(r, 3);
            case "unloading_started": return offlineStage(r, 4);
            case "end_my_trip": return endTrip(r);
            // locations
            case "update_driver_location": return updateDriverLocation(r);
            case "get_location": return getLocation(r);
            case "get_driver_last_location": return driverLastLocation(r);
            case "infobyserviceid": return driverInfoByService(r);
            case "get_current_driver": return currentDrivers(r);
            // settings and logs
            case "alert_setting_get": return alertSettings();
            case "send_driver_location_to_admin":
                updatePosition(driver(r.p("driver_id")), r.p("driver_lat"), r.p("driver_long"));
                return logged(tag, r, "Your location has been shared with the admin");
            case "multi_drop_point": return logged(tag, r, "Waiting time recorded");
            case "direct_feedback": return logged(tag, r, "Thank you for your feedback");
            case "send_alert_if_driver_unavailable": return logged(tag, r, "Admin has been informed");
            case "alert_admin": return logged(tag, r, "Admin has been alerted");
            case "login_failed_email": return logged(tag, r, "Admin has been informed");
            case "upload_report": return logged(tag, r, "Report uploaded");
            case "update_gps_status": return logged(tag, r, "GPS status updated");
            default: return err("Unknown request: " + tag);
        }
    }

    /** A driver request carrying a device_id other than the one of the driver's last login -> 500. */
    private Map<String, Object> checkSession(String tag, Req r) {
        String device = r.p("device_id");
        if (device.isEmpty() || NO_SESSION_CHECK.contains(tag)) return null;
        Driver d = driver(first(r.p("driver_id"), r.p("driverid")));
        if (d == null || d.deviceId.isEmpty() || d.deviceId.equals(device)) return null;
        return fail("500", "You are logged in on another device. Please log in again");
    }

    // ------------------------------------------------------------------ reference data

    private Map<String, Object> statesReply(Req r) {
        List<Object> data = new ArrayList<>();
        if (r.p("Country_ID").isEmpty() || r.p("Country_ID").equals("1")) {
            for (String[] s : states) {
                data.add(obj("StateId", s[0], "StateName", s[1]));
            }
        }
        return okData("States", data);
    }

    private Map<String, Object> districtsReply(Req r) {
        List<Object> data = new ArrayList<>();
        for (String[] d : districts) {
            if (d[2].equals(r.p("State_Id"))) data.add(obj("DistrictId", d[0], "DistrictName", d[1], "StateId", d[2]));
        }
        return okData("Cities", data);
    }

    /**
     * distirict_area (DistrictId, zip_code): the request carries no driver id, so the driver whose
     * areas get select = 1 is the one named by an optional driver_id, else the first driver whose
     * zip_code equals the given zip_code.
     */
    private Map<String, Object> areasReply(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null && !r.p("zip_code").isEmpty()) {
            for (Driver x : drivers.values()) {
                if (x.p("zip_code").equals(r.p("zip_code"))) {
                    d = x;
                    break;
                }
            }
        }
        List<Object> data = new ArrayList<>();
        for (String[] a : areas) {
            if (a[2].equals(r.p("DistrictId"))) {
                int select = d != null && d.areas.contains(a[0]) ? 1 : 0;
                data.add(obj("areaid", a[0], "areaname", a[1], "pincode", a[3], "select", select));
            }
        }
        return okData("Service areas", data);
    }

    private Map<String, Object> vehicleTypesReply() {
        List<Object> data = new ArrayList<>();
        for (VehicleType t : vehicleTypes.values()) {
            data.add(obj("id", t.id, "vehiclename", t.name, "maxweight", t.maxWeight, "category_id", t.category));
        }
        return okData("Vehicle types", data);
    }

    private Map<String, Object> categoriesReply() {
        List<Object> data = new ArrayList<>();
        for (String[] c : categories) {
            data.add(obj("id", c[0], "categoryname", c[1]));
        }
        List<Object> refer = new ArrayList<>();
        for (String[] m : merchants) {
            refer.add(obj("id", m[0], "merchantname", m[1]));
        }
        Map<String, Object> m = okData("Categories", data);
        m.put("refer", refer);
        return m;
    }

    /** get_vichle: data[]{id, name, url, vehiclename, maxweight}; url is a served PNG icon. */
    private Map<String, Object> vehicleIconsReply() {
        List<Object> data = new ArrayList<>();
        for (VehicleType t : vehicleTypes.values()) {
            data.add(obj("id", t.id, "name", t.name, "url", imageUrl() + "vehicle_" + t.id + ".png",
                "vehiclename", t.name, "maxweight", t.maxWeight));
        }
        return okData("Vehicles", data);
    }

    // ------------------------------------------------------------------ customer accounts

    private Map<String, Object> custRegister(Req r) {
        String phone = phone10(r.p("phone"));
        if (phone.length() != 10) return err("Please enter a valid 10 digit mobile number");
        if (r.p("password").length() < 6) return err("Password must be at least 6 characters long");
        if (r.p("first_name").trim().isEmpty()) return err("Please enter your name");
        String done = "Registration successful. Please enter the verification code sent to your mobile number";
        String fingerprint = r.fingerprint();
        Customer c = customerByPhone(phone);
        if (c != null) {
            return fingerprint.equals(c.registration) ? ok(done)
                : err("This mobile number is already registered");
        }
        c = newCustomer(phone);
        c.password = r.p("password");
        c.registration = fingerprint;
        c.gcmId = r.p("gcm_id");
        setProfile(c, r);
        c.image = orEmpty(storeImage("dp", r.p("DP")));
        Customer referrer = customerByPhone(phone10(r.p("ref_code")));
        if (referrer != null && referrer != c) {
            referrer.credit += REFERRAL_CREDIT;
            referrer.totalCredit += REFERRAL_CREDIT;
            referrer.refCount++;
        }
        issueOtp("customer", phone);
        return ok(done);
    }

    /** activaion (code, phone, on = customer | driver | absent). */
    private Map<String, Object> activate(Req r) {
        String phone = phone10(r.p("phone"));
        String on = r.p("on");
        if (!on.equals("customer") && !on.equals("driver")) on = customerByPhone(phone) != null ? "customer" : "driver";
        Person who = on.equals("driver") ? driverByPhone(phone) : customerByPhone(phone);
        if (who == null) return err("This mobile number is not registered");
        String expected = otps.get(on + ":" + phone);
        if (expected == null || !expected.equals(r.p("code").trim())) {
            return err("Invalid verification code. Please try again");
        }
        who.verified = true;
        if (who instanceof Driver) return driverReply((Driver) who, "Your mobile number has been verified", true);
        return okData("Your account has been activated", list(customerJson((Customer) who)));
    }

    private Map<String, Object> resendCode(Req r) {
        String phone = phone10(r.p("phone"));
        String on = r.p("on").equals("driver") ? "driver" : "customer";
        Person who = on.equals("driver") ? driverByPhone(phone) : customerByPhone(phone);
        if (who == null) return err("This mobile number is not registered");
        issueOtp(on, phone);
        return ok("A new verification code has been sent to your mobile number");
    }

    private Map<String, Object> custLogin(Req r) {
        Customer c = customerByPhone(phone10(r.p("phone")));
        if (c == null || !c.password.equals(r.p("password"))) return err("Invalid mobile number or password");
        if (!c.verified) {
            return err("Your mobile number is not verified yet. Please verify it with the code sent by SMS");
        }
        if (!r.p("gcm_id").isEmpty()) c.gcmId = r.p("gcm_id");
        c.deviceId = r.p("device_id");
        return okData("Login successful", list(customerJson(c)));
    }

    private Map<String, Object> forgetPassword(Req r) {
        String phone = phone10(r.p("phone"));
        Person who = r.p("on").equals("driver") ? driverByPhone(phone) : customerByPhone(phone);
        if (who == null) return err("This mobile number is not registered");
        who.password = String.valueOf(100000 + random.nextInt(900000));
        lastPasswords.put(phone, who.password);
        System.out.println("New password for " + (who instanceof Driver ? "driver " : "customer ") + phone
            + ": " + who.password);
        return ok("A new password has been sent to your mobile number");
    }

    private Map<String, Object> changePassword(Req r) {
        Person who = r.p("on").equals("driver") ? drivers.get(r.p("id")) : customers.get(r.p("id"));
        if (who == null || (!r.p("phone").isEmpty() && !phone10(r.p("phone")).equals(who.phone))) {
            return err("Account not found");
        }
        if (r.p("password").length() < 6) return err("Password must be at least 6 characters long");
        who.password = r.p("password");
        return ok("Your password has been changed");
    }

    /** customer_update: city/state/pcity/pstate arrive as ids and are returned as names. */
    private Map<String, Object> customerUpdate(Req r) {
        Customer c = customers.get(r.p("id"));
        if (c == null) return err("Customer not found");
        String phone = phone10(r.p("phone"));
        if (!phone.isEmpty() && !phone.equals(c.phone)) {
            if (phone.length() != 10) return err("Please enter a valid 10 digit mobile number");
            if (customerByPhone(phone) != null) return err("This mobile number is already registered");
            c.phone = phone;
        }
        setProfile(c, r);
        if (!r.p("password").isEmpty()) c.password = r.p("password");
        if (!r.p("gcm_id").isEmpty()) c.gcmId = r.p("gcm_id");
        String image = storeImage("dp", r.p("DP"));
        if (image != null) c.image = image;
        return okData("Your profile has been updated", list(customerJson(c)));
    }

    /** customer_logout / driver_logout (phone): forgets the gcm_id and the device session. */
    private Map<String, Object> logout(Person who) {
        if (who != null) {
            who.gcmId = "";
            who.deviceId = "";
        }
        return ok("You have been logged out");
    }

    /** mycredit (phone): data[0]{credit_amount, total_credit, ref_count}, integer strings. */
    private Map<String, Object> myCredit(Req r) {
        Customer c = customerByPhone(phone10(r.p("phone")));
        if (c == null) return err("Credits are available for customers only");
        return okData("Your credits", list(obj("credit_amount", String.valueOf(c.credit),
            "total_credit", String.valueOf(c.totalCredit), "ref_count", String.valueOf(c.refCount))));
    }

    // ------------------------------------------------------------------ driver accounts

    /** drive_registeration_with_mobile: a driver stub known only by phone; logs in by OTP. */
    private Map<String, Object> driverSignUp(Req r) {
        String phone = phone10(r.p("phone"));
        if (phone.length() != 10) return err("Please enter a valid 10 digit mobile number");
        String done = "Thank you for registering. You can now log in with your mobile number";
        Driver d = driverByPhone(phone);
        if (d != null) {
            boolean resend = d.registration.equals("mobile") && now() - d.created < DEDUPE_MILLIS;
            return resend ? ok(done) : err("This mobile number is already registered");
        }
        d = newDriver(phone);
        d.registration = "mobile";
        return ok(done);
    }

    /** driver_login_new: myotp "" issues a 4-digit OTP, otherwise verifies it and opens a session. */
    private Map<String, Object> driverLoginNew(Req r) {
        String phone = phone10(r.p("phone"));
        Driver d = driverByPhone(phone);
        if (d == null) return err("This mobile number is not registered. Please sign up first");
        String code = r.p("myotp").trim();
        if (code.isEmpty()) {
            issueOtp("driver", phone);
            return ok("An OTP has been sent to your mobile number");
        }
        String expected = otps.get("driver:" + phone);
        if (expected == null || !expected.equals(code)) return err("Invalid OTP. Please try again");
        return openDriverSession(d, r, "Login successful");
    }

    private Map<String, Object> driverLogin(Req r) {
        Driver d = driverByPhone(phone10(r.p("phone")));
        if (d == null || d.password.isEmpty() || !d.password.equals(r.p("password"))) {
            return err("Invalid mobile number or password");
        }
        return openDriverSession(d, r, "Login successful");
    }

    private Map<String, Object> openDriverSession(Driver d, Req r, String message) {
        d.verified = true;
        d.deviceId = r.p("device_id");
        if (!r.p("gcm_id").isEmpty()) d.gcmId = r.p("gcm_id");
        if (d.available) offerPendingTo(d);
        return driverReply(d, message, true);
    }

    /** drive_register_step1_insert: the driver variant of cust_register (unverified + OTP). */
    private Map<String, Object> driverRegisterStep1(Req r) {
        String phone = phone10(r.p("phone"));
        if (phone.length() != 10) return err("Please enter a valid 10 digit mobile number");
        if (r.p("password").length() < 6) return err("Password must be at least 6 characters long");
        String done = "Registration successful. Please enter the verification code sent to your mobile number";
        String fingerprint = r.fingerprint();
        Driver d = driverByPhone(phone);
        if (d != null && fingerprint.equals(d.registration)) return ok(done);
        if (d != null && (d.verified || !d.password.isEmpty())) return err("This mobile number is already registered");
        if (d == null) d = newDriver(phone);
        d.registration = fingerprint;
        d.password = r.p("password");
        d.gcmId = r.p("gcm_id");
        setProfile(d, r);
        d.image = orEmpty(storeImage("dp", r.p("DP")));
        issueOtp("driver", phone);
        return ok(done);
    }

    /** drive_register_step2_insert: service city/areas and the first vehicle with its documents. */
    private Map<String, Object> driverRegisterStep2(Req r) {
        Driver d = drivers.get(first(r.p("id"), r.p("driver_id")));
        if (d == null) return err("Driver not found. Please register again");
        Map<String, Object> bad = saveVehicle(d, r);
        if (bad != null) return bad;
        d.serviceCity = first(r.p("service_city"), d.serviceCity, "493");
        List<String> newAreas = parseAreas(r);
        if (!newAreas.isEmpty()) d.areas = newAreas;
        return driverReply(d, "Your registration is complete", true);
    }

    /** driver_update: "data" is a JSON object here, not an array. */
    private Map<String, Object> driverUpdate(Req r) {
        Driver d = drivers.get(first(r.p("id"), r.p("driver_id")));
        if (d == null) return err("Driver not found");
        String phone = phone10(r.p("phone"));
        if (!phone.isEmpty() && !phone.equals(d.phone)) {
            if (phone.length() != 10) return err("Please enter a valid 10 digit mobile number");
            if (driverByPhone(phone) != null) return err("This mobile number is already registered");
            d.phone = phone;
        }
        setProfile(d, r);
        String image = storeImage("dp", r.p("DP"));
        if (image != null) d.image = image;
        return driverReply(d, "Your profile has been updated", false);
    }

    private Map<String, Object> changeAvailability(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null) return err("Driver not found");
        String value = r.p("isavailable").trim().toLowerCase();
        d.available = value.equals("true") || value.equals("1") || value.equals("y");
        if (d.available) offerPendingTo(d);
        return driverReply(d, d.available ? "You are now available for services"
            : "You are now unavailable for services", true);
    }

    /** FetchDriverVehicle: driver[0] = driver object, data[] = vehicles (§3.4). */
    private Map<String, Object> driverVehicles(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null) return err("Driver not found");
        List<Object> data = new ArrayList<>();
        for (Vehicle v : d.vehicles) {
            data.add(vehicleJson(d, v));
        }
        Map<String, Object> m = ok(data.isEmpty() ? "No vehicle added yet" : "Your vehicles");
        put(m, "driver", list(driverJson(d)), "data", data, "service_areas", areaNames(d.areas),
            "service_city", districtName(d.serviceCity));
        return m;
    }

    private Map<String, Object> vehicleAdd(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null) return err("Driver not found");
        Map<String, Object> bad = saveVehicle(d, r);
        return bad != null ? bad : ok("Your vehicle has been added");
    }

    private Map<String, Object> vehicleUpdate(Req r) {
        Driver d = driver(r.p("driver_id"));
        Vehicle v = null;
        if (d != null) {
            for (Vehicle x : d.vehicles) {
                if (x.id.equals(r.p("id"))) v = x;
            }
        }
        if (v == null) return err("Vehicle not found");
        fillVehicle(v, r);
        return ok("Your vehicle has been updated");
    }

    /**
     * Adds the vehicle of vehicle_make / registration_number to the driver (the first one is the
     * primary), or updates it when the driver already has it (re-sent request); null when done.
     */
    private Map<String, Object> saveVehicle(Driver d, Req r) {
        if (!vehicleTypes.containsKey(r.p("vehicle_make"))) return err("Please select a vehicle type");
        String reg = normaliseReg(r.p("registration_number"));
        if (reg.isEmpty()) return err("Please enter the vehicle registration number");
        Vehicle v = vehicleByReg(reg);
        if (v != null && !d.vehicles.contains(v)) return err("This vehicle is already registered by another driver");
        if (v == null) v = addVehicle(d, r.p("vehicle_make"), reg);
        fillVehicle(v, r);
        return null;
    }

    private Vehicle addVehicle(Driver d, String typeId, String reg) {
        Vehicle v = new Vehicle();
        v.id = String.valueOf(nextVehicle++);
        v.typeId = typeId;
        v.registration = reg;
        d.vehicles.add(v);
        return v;
    }

    private void fillVehicle(Vehicle v, Req r) {
        for (String k : VEHICLE_KEYS) {
            if (r.has(k)) v.f.put(k, r.p(k));
        }
        for (String[] img : DOC_IMAGES) {
            String name = storeImage(img[0].toLowerCase(), r.p(img[0]));
            if (name != null) v.f.put(img[1], name);
        }
        if (!r.p("service_city").isEmpty()) v.serviceCity = r.p("service_city");
        List<String> newAreas = parseAreas(r);
        if (!newAreas.isEmpty()) v.areas = newAreas;
    }

    private Customer newCustomer(String phone) {
        Customer c = new Customer();
        c.id = String.valueOf(nextCustomer++);
        c.phone = phone;
        c.regDate = date(now());
        c.p.put("country", "1");
        c.p.put("pcountry", "1");
        customers.put(c.id, c);
        return c;
    }

    private Driver newDriver(String phone) {
        Driver d = new Driver();
        d.id = String.valueOf(nextDriver++);
        d.phone = phone;
        d.regDate = date(now());
        d.created = now();
        d.p.put("country", "1");
        d.p.put("pcountry", "1");
        drivers.put(d.id, d);
        return d;
    }

    // ------------------------------------------------------------------ prices and bookings

    /**
     * getpriceforlocation. Reply keys (union of what the price dialogs and
     * RequestQuoteActivity.calculateMyPrice read), all strings unless noted:
     *   price, demo_price, price_cal, price_detail, distance (km), distance_text, duration (minutes),
     *   duration_text, driver_price, credit, credit_price (integer strings), merchant_bonus,
     *   driver_bonus, cod_customer_discount, online_customer_discount (percent),
     *   cod_data{cod_price_info, cod_service_price}, online_data{online_price_info,
     *   online_service_price}, pickup_lat, pickup_long, dropoff_lat, dropoff_long, driver_id
     *   (driver of r_registration_no for referral_type "Tempo Driver", else ""), referral_type,
     *   vehicle_make, vehiclename, rand_tag, success_msg.
     * vehicle_make is a vehicle type id, or a category id (the booking form sends its category).
     * Unknown vehicle type -> error 1 with data[]{vehicle_category, id, vehiclename}.
     */
    private Map<String, Object> priceReply(Req r) {
        VehicleType t = vehicleType(r.p("vehicle_make"), first(r.p("category_id"), r.p("vehicle_make")));
        if (t == null) {
            Map<String, Object> m = err("Please select a vehicle type.");
            List<Object> data = new ArrayList<>();
            for (VehicleType x : vehicleTypes.values()) {
                data.add(obj("vehicle_category", x.category, "id", x.id, "vehiclename", x.name));
            }
            m.put("data", data);
            return m;
        }
        String[] pick = place(first(r.p("p_latitude"), r.p("pickup_lat")), first(r.p("p_longitute"), r.p("pickup_long")),
            r.p("p_pin_code"));
        String[] drop = place(first(r.p("d_latitude"), r.p("dropoff_lat")), first(r.p("d_longitute"), r.p("dropoff_long")),
            r.p("d_pin_code"));
        if (pick == null || drop == null) {
            return err("Sorry, we can't find the " + (pick == null ? "pickup pin code " + r.p("p_pin_code")
                : "drop-off pin code " + r.p("d_pin_code")) + " in our service areas.");
        }
        String pLat = pick[0], pLong = pick[1], dLat = drop[0], dLong = drop[1];
        Customer c = customers.get(first(r.p("cust_id"), r.p("customer_id")));
        Quote q = quote(t, distanceKm(pLat, pLong, dLat, dLong), c == null ? 0 : c.credit);
        String referralDriver = "";
        if (r.p("referral_type").equalsIgnoreCase("Tempo Driver")) {
            Vehicle v = vehicleByReg(normaliseReg(r.p("r_registration_no")));
            referralDriver = v == null ? "" : ownerOf(v).id;
        }
        long payable = q.price - q.credit;
        Map<String, Object> m = ok("Estimated price for " + t.name + ": Rs " + q.price + " for "
            + q.distanceText + " (" + q.durationText + ")");
        put(m, "price", String.valueOf(q.price), "demo_price", String.valueOf(q.price), "price_cal", q.detail,
            "price_detail", q.detail, "distance", q.distance, "distance_text", q.distanceText,
            "duration", String.valueOf(q.minutes), "duration_text", q.durationText,
            "driver_price", String.valueOf(q.driverPrice), "credit", String.valueOf(q.credit),
            "credit_price", String.valueOf(q.credit), "merchant_bonus", "0", "driver_bonus", "0",
            "cod_customer_discount", String.valueOf(codDiscountPct),
            "online_customer_discount", String.valueOf(onlineDiscountPct));
        m.put("cod_data", obj("cod_price_info", q.detail + (q.credit > 0 ? ", credit Rs " + q.credit : "")
            + ", cash on delivery", "cod_service_price", String.valueOf(payable)));
        m.put("online_data", obj("online_price_info", q.detail + (q.credit > 0 ? ", credit Rs " + q.credit : "")
            + ", online payment", "online_service_price", String.valueOf(payable)));
        put(m, "pickup_lat", coordText(pLat), "pickup_long", coordText(pLong), "dropoff_lat", coordText(dLat),
            "dropoff_long", coordText(dLong), "driver_id", referralDriver, "referral_type", r.p("referral_type"),
            "vehicle_make", t.id, "vehiclename", t.name, "rand_tag", r.p("rand_tag"));
        return m;
    }

    /** The given point, else the point of the service area with the given pin code (null if none has it). */
    private String[] place(String lat, String lon, String pin) {
        if (num(lat, 0) != 0 || num(lon, 0) != 0) return new String[] {lat, lon};
        for (String[] a : areas) {
            if (a[3].equals(pin.trim())) return new String[] {a[4], a[5]};
        }
        return null;
    }

    private Quote quote(VehicleType t, double km, int credit) {
        Quote q = new Quote();
        double rounded = Math.round(km * 10) / 10.0;
        q.distance = String.format(Locale.ROOT, "%.1f", rounded);
        q.distanceText = q.distance + " km";
        q.price = Math.round(t.baseFare + t.perKm * rounded);
        q.driverPrice = Math.round(q.price * 0.8);
        q.credit = Math.min(credit, q.price);
        q.minutes = Math.round(rounded / AVERAGE_KMH * 60);
        q.durationText = q.minutes < 60 ? q.minutes + " mins" : (q.minutes / 60) + " hr " + (q.minutes % 60) + " mins";
        q.detail = "Base fare Rs " + t.baseFare + " + " + q.distance + " km x Rs " + t.perKm + "/km = Rs " + q.price;
        return q;
    }

    /**
     * cust_service (old and new form). Re-sends are answered with the booking already made: same
     * rand_tag, or an identical payload within DEDUPE_MILLIS. Missing price fields are computed.
     */
    private Map<String, Object> custService(Req r) {
        Customer c = customers.get(r.p("customer_id"));
        if (c == null || !c.verified) return err("Please log in again to book a service");
        String fingerprint = r.fingerprint();
        for (Service s : services.values()) {
            boolean sameTag = !r.p("rand_tag").isEmpty() && r.p("rand_tag").equals(s.randTag);
            boolean samePayload = fingerprint.equals(s.fingerprint) && now() - s.created < DEDUPE_MILLIS;
            if (s.customerId.equals(c.id) && (sameTag || samePayload)) return serviceCreated(s);
        }
        if (r.p("p_address").trim().isEmpty() || r.p("d_address").trim().isEmpty()) {
            return err("Please enter the pickup and drop-off address");
        }
        VehicleType t = vehicleType(r.p("vehicle_make"), r.p("category_id"));
        Service s = new Service();
        s.id = String.valueOf(nextService++);
        s.code = "LT" + (10000 + Integer.parseInt(s.id));
        s.customerId = c.id;
        s.created = now();
        s.randTag = r.p("rand_tag");
        s.fingerprint = fingerprint;
        s.pLat = num(r.p("pickup_lat"), 0);
        s.pLong = num(r.p("pickup_long"), 0);
        s.dLat = num(r.p("dropoff_lat"), 0);
        s.dLong = num(r.p("dropoff_long"), 0);
        String pickupDate = r.p("pickup_date");
        if (!pickupDate.contains(":") && !r.p("pickup_time").isEmpty()) {
            pickupDate = (pickupDate + " " + r.p("pickup_time")).trim();
        }
        String[][] copy = {
            {"pickup_location", "p_address"}, {"pickup_landmark", "pickup_landmark"}, {"pickup_city", "p_city"},
            {"pickup_state", "p_state"}, {"pickup_zip_code", "p_pin_code"}, {"pickup_name", "p_name"},
            {"pickup_phone", "p_phone"}, {"delivery_location", "d_address"}, {"dropoff_landmark", "dropoff_landmark"},
            {"delivery_city", "d_city"}, {"delivery_state", "d_state"}, {"delivery_zip_code", "d_pin_code"},
            {"delivery_name", "d_name"}, {"delivery_phone", "d_phone"}, {"immediate_support", "immediate_support"},
            {"pickup_time", "pickup_time"}, {"extras", "extras"}, {"labour", "labour"},
            {"load_unload_check", "load_unload_check"}, {"price_quote", "price_quote"},
            {"referral_code", "referral_code"}, {"referral_type", "referral_type"},
            {"price_cals", "price_cals"}, {"category_id", "category_id"}};
        for (String[] kv : copy) {
            s.f.put(kv[0], r.p(kv[1]));
        }
        s.f.put("pickup_country", "India");
        s.f.put("delivery_country", "India");
        s.f.put("pickup_date", pickupDate);
        s.f.put("datetime", dateTime(s.created));
        s.f.put("invoice_no", "INV" + (100000 + Integer.parseInt(s.id)));
        s.f.put("vehicle_make", t == null ? "" : t.id);
        s.f.put("vehicle_name", t == null ? "" : t.name);
        Quote q = t == null ? null : quote(t, distanceKm(s.pLat, s.pLong, s.dLat, s.dLong), 0);
        s.f.put("total", first(numeric(r.p("price")), q == null ? "" : String.valueOf(q.price), "0"));
        s.f.put("driver_price", first(numeric(r.p("driver_price")), q == null ? "" : String.valueOf(q.driverPrice), "0"));
        s.f.put("distance", first(r.p("distance"), q == null ? "" : q.distance));
        s.f.put("distance_text", first(r.p("distance_text"), q == null ? "" : q.distanceText));
        s.f.put("duration", first(r.p("duration"), q == null ? "" : String.valueOf(q.minutes)));
        s.f.put("duration_text", first(r.p("duration_text"), q == null ? "" : q.durationText));
        if (s.f("price_cals").isEmpty() && q != null) s.f.put("price_cals", q.detail);
        s.creditUsed = (int) Math.min(c.credit, Math.round(num(s.f("total"), 0)));
        c.credit -= s.creditUsed;
        Driver preferred = driverByPhone(phone10(r.p("preffered_driver")));
        if (preferred != null && preferred.available) s.preferredDriverId = preferred.id;
        services.put(s.id, s);
        offerToDrivers(s);
        return serviceCreated(s);
    }

    private Map<String, Object> serviceCreated(Service s) {
        Map<String, Object> m = ok("Your service request " + s.code + " has been received. Invoice no "
            + s.f("invoice_no"));
        put(m, "Service_id", s.id, "service_id", s.code, "customer_id", s.customerId,
            "invoice_no", s.f("invoice_no"), "invoicepath", baseUrl() + "invoice/" + s.id,
            "data", list(serviceJson(s, null)));
        return m;
    }

    private void offerToDrivers(Service s) {
        for (Driver d : drivers.values()) {
            if (d.available && (s.preferredDriverId.isEmpty() || s.preferredDriverId.equals(d.id))) offer(s, d);
        }
    }

    private void offerPendingTo(Driver d) {
        for (Service s : services.values()) {
            if (s.status.equals("pending") && (s.preferredDriverId.isEmpty() || s.preferredDriverId.equals(d.id))) {
                offer(s, d);
            }
        }
    }

    private void offer(Service s, Driver d) {
        if (!s.offers.containsKey(d.id)) {
            s.offers.put(d.id, "Incoming");
            push(d.gcmId, "3", "New service " + s.code + ": " + placeText(s.f("pickup_city"), s.f("pickup_location"))
                + " to " + placeText(s.f("delivery_city"), s.f("delivery_location")), "serviceid", s.id);
        }
    }

    /** accept (driverid, serviceid, action y|n): the first driver to accept gets the booking. */
    private Map<String, Object> accept(Req r) {
        Driver d = driver(first(r.p("driverid"), r.p("driver_id")));
        if (d == null) return err("Driver not found");
        Service s = service(r.p("serviceid"));
        if (s == null) return err("Service not found");
        String action = r.p("action").trim().toLowerCase();
        if (action.equals("n")) {
            if (d.id.equals(s.driverId)) return err("You have already accepted this service");
            s.offers.put(d.id, "Rejected");
            if (s.status.equals("pending")) {
                if (d.id.equals(s.preferredDriverId)) {
                    s.preferredDriverId = "";
                    offerToDrivers(s);
                }
                if (!s.offers.containsValue("Incoming") && !s.offers.containsValue("Accepted")) {
                    s.status = "Driver Not Found";
                    refundCredit(s);
                }
            }
            return ok("You have rejected the service " + s.code);
        }
        if (!action.equals("y")) return err("Invalid action");
        if (d.id.equals(s.driverId)) return ok("You have accepted the service " + s.code);
        if (!s.driverId.isEmpty()) return err("This service is already assigned to another driver");
        if (!s.status.equals("pending")) return err("This service is no longer available (" + s.status + ")");
        s.offers.put(d.id, "Accepted");
        s.status = "Confirmed";
        s.driverId = d.id;
        s.acceptedAt = now();
        Vehicle v = d.primary();
        s.f.put("driver_name", fullName(d));
        s.f.put("registration_number", v == null ? "" : v.registration);
        for (Map.Entry<String, String> o : s.offers.entrySet()) {
            if (!o.getKey().equals(d.id) && o.getValue().equals("Incoming")) {
                o.setValue("Withdrawn");
                Driver other = drivers.get(o.getKey());
                push(other == null ? "" : other.gcmId, "4", "Service " + s.code + " has been assigned to another driver",
                    "serviceid", s.id);
            }
        }
        push(customerGcm(s), "1", "Driver " + fullName(d) + " has accepted your service " + s.code,
            "dropoff_lat", str(s.dLat), "dropoff_long", str(s.dLong), "pickup_lat", str(s.pLat),
            "pickup_long", str(s.pLong), "driver_id", d.id, "sid", s.id, "current_track_status", s.track,
            "id", s.code);
        return ok("You have accepted the service " + s.code + ". Please reach the pickup location on time");
    }

    /**
     * FetchDriverRequests: per driver, unanswered offers of pending bookings are "Incoming",
     * accepted offers of bookings not (yet) assigned "Accepted" (with first-accept-wins this does
     * not last), bookings assigned to this driver "Confirmed" while running and "Served" when done.
     */
    private Map<String, Object> driverRequests(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null) return err("Driver not found");
        if (d.available) offerPendingTo(d);
        List<Object> data = new ArrayList<>();
        for (Service s : newestFirst()) {
            String view = driverView(s, d);
            if (view != null) data.add(serviceJson(s, view));
        }
        return okData(data.isEmpty() ? "No services yet" : "Your services", data);
    }

    private String driverView(Service s, Driver d) {
        if (d.id.equals(s.driverId)) {
            return s.status.equals("Confirmed") ? "Confirmed" : s.status.equals("served") ? "Served" : null;
        }
        String offer = s.offers.get(d.id);
        if (offer == null || !s.status.equals("pending")) return null;
        return offer.equals("Incoming") ? "Incoming" : offer.equals("Accepted") ? "Accepted" : null;
    }

    private Map<String, Object> customerRequests(Req r) {
        Customer c = customers.get(r.p("customer_id"));
        if (c == null) return err("Customer not found");
        List<Object> data = new ArrayList<>();
        for (Service s : newestFirst()) {
            if (s.customerId.equals(c.id)) data.add(serviceJson(s, null));
        }
        return okData(data.isEmpty() ? "No services yet" : "Your services", data);
    }

    private Map<String, Object> customerService(Req r) {
        Service s = service(r.p("service_id"));
        if (s == null) return err("Service not found");
        return okData("Service details updated", list(serviceJson(s, null)));
    }

    private Map<String, Object> driverServiceInfo(Req r) {
        Service s = service(r.p("service_id"));
        Driver d = driver(r.p("driver_id"));
        if (s == null) return err("Service not found");
        if (d != null && !s.driverId.isEmpty() && !s.driverId.equals(d.id)) {
            return err("This service is assigned to another driver");
        }
        String view = d == null ? null : driverView(s, d);
        return okData("Service details", list(serviceJson(s, view)));
    }

    /** DeleteRequest (id, customerid): pending, or Confirmed before loading -> Cancelled. */
    private Map<String, Object> deleteRequest(Req r) {
        Service s = service(r.p("id"));
        if (s == null || (!r.p("customerid").isEmpty() && !r.p("customerid").equals(s.customerId))) {
            return err("Service not found");
        }
        if (s.status.equals("Cancelled")) return ok("Your service " + s.code + " has been cancelled");
        boolean early = s.track.isEmpty() || s.track.equals(STAGES[0]);
        if (!s.status.equals("pending") && !(s.status.equals("Confirmed") && early)) {
            return err("This service can no longer be cancelled");
        }
        s.status = "Cancelled";
        refundCredit(s);
        for (Map.Entry<String, String> o : s.offers.entrySet()) {
            boolean concerned = o.getKey().equals(s.driverId) || o.getValue().equals("Incoming");
            Driver d = drivers.get(o.getKey());
            if (concerned && d != null) {
                push(d.gcmId, "5", "Service " + s.code + " has been cancelled by the customer", "serviceid", s.id);
            }
            if (o.getValue().equals("Incoming")) o.setValue("Withdrawn");
        }
        return ok("Your service " + s.code + " has been cancelled");
    }

    private Map<String, Object> feedback(Req r) {
        Service s = service(r.p("id"));
        if (s == null) return err("Service not found");
        if (!s.status.equals("served")) return err("You can rate a service once it is completed");
        double rating = num(r.p("rating"), -1);
        if (rating < 0 || rating > 5) return err("Please give a rating between 0 and 5");
        s.comment1 = r.p("comment");
        s.ratingid = r.p("rating").trim();
        return ok("Thank you for your feedback");
    }

    /** givememydiscount: success_msg plus data = discount amount in Rs (string); nothing stored. */
    private Map<String, Object> discount(Req r) {
        Service s = service(r.p("SERVICE_ID"));
        if (s == null) return err("Service not found");
        boolean cod = r.p("paymentmethod").equalsIgnoreCase("cod");
        int pct = cod ? codDiscountPct : onlineDiscountPct;
        long amount = Math.round(num(s.f("total"), 0) * pct / 100.0);
        log("givememydiscount", r);
        Map<String, Object> m = ok("You get " + pct + "% discount (Rs " + amount + ") with "
            + first(r.p("pay_name"), cod ? "Cash On delivery" : "Online Transfer"));
        m.put("data", String.valueOf(amount));
        return m;
    }

    // ------------------------------------------------------------------ trip

    private Map<String, Object> startTrip(Req r) {
        Service s = service(r.p("id"));
        Driver d = driver(r.p("driver_id"));
        Map<String, Object> bad = checkTrip(s, d);
        if (bad != null) return bad;
        updatePosition(d, r.p("driver_lat"), r.p("driver_long"));
        advance(s, 1, now());
        return okData("Trip started", list(serviceJson(s, "Confirmed")));
    }

    /** track_driver: known stages advance (never back); any other text is stored and pushed as 105. */
    private Map<String, Object> trackDriver(Req r) {
        Service s = service(r.p("service_id"));
        Driver d = driver(r.p("driver_id"));
        Map<String, Object> bad = checkTrip(s, d);
        if (bad != null) return bad;
        updatePosition(d, r.p("lat"), r.p("long"));
        String status = r.p("track_status").trim();
        int stage = stageOf(status);
        if (stage > 0) {
            advance(s, stage, now());
        } else if (!status.isEmpty() && !status.equals(s.track)) {
            s.track = status;
            push(customerGcm(s), "105", "Service " + s.code + ": " + status, "sid", s.id,
                "current_track_status", status);
        }
        Map<String, Object> m = ok("Status updated: " + s.track);
        m.put("current_track_status", s.track);
        return m;
    }

    /** Offline tags: the same stage change back-dated to "timestamp"; repeats are no-ops. */
    private Map<String, Object> offlineStage(Req r, int stage) {
        Service s = service(r.p("service_id"));
        Driver d = driver(r.p("driver_id"));
        if (s != null && d != null && d.id.equals(s.driverId) && s.status.equals("served")) {
            return ok("Already recorded");
        }
        Map<String, Object> bad = checkTrip(s, d);
        if (bad != null) return bad;
        updatePosition(d, r.p("offline_lat"), r.p("offline_lon"));
        advance(s, stage, parseTime(r.p("timestamp")));
        Map<String, Object> m = ok("Status updated: " + s.track);
        m.put("current_track_status", s.track);
        return m;
    }

    private Map<String, Object> checkTrip(Service s, Driver d) {
        if (s == null) return err("Service not found");
        if (d == null || !d.id.equals(s.driverId)) return err("This service is not assigned to you");
        if (!s.status.equals("Confirmed")) return err("This service is " + s.status);
        return null;
    }

    private void advance(Service s, int stage, long at) {
        if (stage <= s.stage) return;
        for (int i = s.stage + 1; i <= stage; i++) {
            s.stageTimes[i] = at;
        }
        s.stage = stage;
        s.track = STAGES[stage - 1];
        push(customerGcm(s), String.valueOf(100 + stage), "Service " + s.code + ": " + s.track,
            "sid", s.id, "current_track_status", s.track);
    }

    /**
     * end_my_trip (driver_id, id, lat, long): serves the booking and answers the summary that
     * DriverSummaryDialog reads from the top level of the reply: service_id, service_price,
     * pickup_location, delivery_location, loading_unloading_free_time, loading_time,
     * unloading_time, ride_time, distance_text (data[0] = the booking record as well).
     * loading = loading started -> started for delivery; unloading = unloading started -> end;
     * ride = (started for pickup -> loading) + (started for delivery -> unloading).
     */
    private Map<String, Object> endTrip(Req r) {
        Service s = service(r.p("id"));
        Driver d = driver(r.p("driver_id"));
        if (s != null && d != null && d.id.equals(s.driverId) && s.status.equals("served")) {
            return tripSummary(s, "Trip already completed");
        }
        Map<String, Object> bad = checkTrip(s, d);
        if (bad != null) return bad;
        updatePosition(d, r.p("lat"), r.p("long"));
        long end = now();
        long[] t = s.stageTimes;
        long loading = span(t[2], t[3]);
        long unloading = span(t[4], end);
        long ride = span(t[1], t[2]) + span(t[3], t[4]);
        if (ride == 0) ride = Math.max(0, span(t[1] != 0 ? t[1] : s.acceptedAt, end) - loading - unloading);
        s.status = "served";
        s.track = COMPLETED;
        s.f.put("loading_time", minutesText(loading));
        s.f.put("unloading_time", minutesText(unloading));
        s.f.put("ride_time", minutesText(ride));
        s.f.put("loading_unloading_free_time", freeLoadingMinutes + " mins");
        if (s.paymentMethod.equals("cod")) s.paid = true;
        push(customerGcm(s), "2", "Your service " + s.code + " has been completed", "sid", s.id,
            "current_track_status", s.track);
        return tripSummary(s, "Trip completed");
    }

    private Map<String, Object> tripSummary(Service s, String message) {
        Map<String, Object> m = ok(message);
        Map<String, Object> record = serviceJson(s, "Served");
        for (String k : new String[] {"id", "service_id", "service_price", "pickup_location", "delivery_location",
            "loading_unloading_free_time", "loading_time", "unloading_time", "ride_time", "distance_text",
            "payment_method", "payment_status"}) {
            m.put(k, record.get(k));
        }
        m.put("data", list(record));
        return m;
    }

    // ------------------------------------------------------------------ locations

    private Map<String, Object> updateDriverLocation(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d != null) {
            updatePosition(d, r.p("driver_lat"), r.p("driver_long"));
            d.lastSpeed = r.p("speed");
        }
        return ok("Location updated");
    }

    /*
     * Location / driver-info replies (read by LocationTracking and HomeFragment). All values are strings.
     *   get_location (customer_id, id, driver_id)  data[0]: id, service_id, driver_id, lat, long,
     *       speed, last_update, current_track_status, service_status, pickup_lat, pickup_long,
     *       dropoff_lat, dropoff_long.            error 1 if no driver / no position yet.
     *   get_driver_last_location (driver_id)       data[0]: driver_id, lat, long, speed,
     *       last_update, isavailable ("true"/"false").   error 1 if no position yet.
     *   infobyserviceid (service_id)               data[0]: id, service_id, driver_id, driver_name,
     *       driver_phone, driver_image (name under imageUrl), vehicle_make, vehicle_name,
     *       registration_number, current_track_status, service_status, lat, long ("" if unknown).
     *   get_current_driver (customer_lat, customer_long)  data[]: driver_id, driver_name, lat,
     *       long, distance (km), vehicle_make, vehicle_name, registration_number; available
     *       drivers with a known position within 10 km, nearest first (may be empty).
     *   get_vichle                                 data[]: id, name, url, vehiclename, maxweight.
     */
    private Map<String, Object> getLocation(Req r) {
        Service s = service(r.p("id"));
        if (s == null || (!r.p("customer_id").isEmpty() && !r.p("customer_id").equals(s.customerId))) {
            return err("Service not found");
        }
        Driver d = drivers.get(first(s.driverId, r.p("driver_id")));
        if (d == null) return err("No driver has been assigned yet");
        if (d.lastLat == null) return err("Driver location is not available yet");
        Map<String, Object> m = position(d);
        put(m, "id", s.id, "service_id", s.code, "current_track_status", s.track, "service_status", s.status,
            "pickup_lat", str(s.pLat), "pickup_long", str(s.pLong), "dropoff_lat", str(s.dLat),
            "dropoff_long", str(s.dLong));
        return okData("Driver location", list(m));
    }

    private Map<String, Object> driverLastLocation(Req r) {
        Driver d = driver(r.p("driver_id"));
        if (d == null) return err("Driver not found");
        if (d.lastLat == null) return err("Driver location is not available yet");
        Map<String, Object> m = position(d);
        m.put("isavailable", String.valueOf(d.available));
        return okData("Driver location", list(m));
    }

    private Map<String, Object> position(Driver d) {
        return obj("driver_id", d.id, "lat", str(d.lastLat), "long", str(d.lastLong), "speed", d.lastSpeed,
            "last_update", dateTime(d.lastSeen));
    }

    private Map<String, Object> driverInfoByService(Req r) {
        Service s = service(r.p("service_id"));
        if (s == null) return err("Service not found");
        Driver d = drivers.get(s.driverId);
        if (d == null) return err("No driver has been assigned yet");
        Vehicle v = d.primary();
        VehicleType t = v == null ? null : vehicleTypes.get(v.typeId);
        return okData("Driver details", list(obj("id", s.id, "service_id", s.code, "driver_id", d.id,
            "driver_name", fullName(d), "driver_phone", d.phone, "driver_image", d.image,
            "vehicle_make", v == null ? "" : v.typeId, "vehicle_name", t == null ? "" : t.name,
            "registration_number", first(s.f("registration_number"), v == null ? "" : v.registration),
            "current_track_status", s.track, "service_status", s.status,
            "lat", d.lastLat == null ? "" : str(d.lastLat), "long", d.lastLong == null ? "" : str(d.lastLong))));
    }

    private Map<String, Object> currentDrivers(Req r) {
        Double lat = num(r.p("customer_lat"));
        Double lon = num(r.p("customer_long"));
        if (lat == null || lon == null) return err("Your location is not available");
        TreeMap<Double, Map<String, Object>> near = new TreeMap<>();
        for (Driver d : drivers.values()) {
            if (!d.available || d.lastLat == null) continue;
            double km = haversineKm(lat, lon, d.lastLat, d.lastLong);
            if (km <= NEARBY_KM) {
                Vehicle v = d.primary();
                VehicleType t = v == null ? null : vehicleTypes.get(v.typeId);
                near.put(km + Integer.parseInt(d.id) * 1e-9, obj("driver_id", d.id, "driver_name", fullName(d),
                    "lat", str(d.lastLat), "long", str(d.lastLong), "distance", String.format(Locale.ROOT, "%.2f", km),
                    "vehicle_make", v == null ? "" : v.typeId, "vehicle_name", t == null ? "" : t.name,
                    "registration_number", v == null ? "" : v.registration));
            }
        }
        return okData(near.isEmpty() ? "No vehicle is available near you" : "Vehicles near you",
            new ArrayList<Object>(near.values()));
    }

    private void updatePosition(Driver d, String lat, String lon) {
        Double a = num(lat);
        Double b = num(lon);
        if (d != null && a != null && b != null && !(a == 0 && b == 0)) {
            d.lastLat = a;
            d.lastLong = b;
            d.lastSeen = now();
        }
    }

    // ------------------------------------------------------------------ settings, logs, payment

    private Map<String, Object> alertSettings() {
        return put(ok("Alert settings"), "alert_waited_delivery_complete_distance", alertDistance,
            "alert_waited_loading_unloading_tiime", alertMinutes);
    }

    private Map<String, Object> logged(String tag, Req r, String message) {
        log(tag, r);
        return ok(message);
    }

    private void log(String tag, Req r) {
        StringBuilder sb = new StringBuilder(dateTime(now())).append(' ').append(tag);
        for (Map.Entry<String, List<String>> e : r.values.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("tempo_") && !k.equals("app_version")) {
                String v = String.join(",", e.getValue());
                sb.append(' ').append(k).append('=').append(v.length() > 200 ? v.substring(0, 200) + "..." : v);
            }
        }
        adminLog.add(sb.toString());
    }

    /** The payment script: cod is recorded (paid when served); online answers "not paid" HTML. */
    private void paymentTrigger(HttpExchange ex, Req r) throws IOException {
        String method = r.p("payment_method").trim();
        Map<String, Object> reply = null;
        String html = null;
        synchronized (lock) {
            Service s = service(r.p("SERVICE_ID"));
            if (method.equalsIgnoreCase("online") || method.equalsIgnoreCase("Online Transfer")) {
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment not made</title></head>"
                    + "<body><h2>Payment not made</h2><p>Online payment is not available on this test server. "
                    + "Nothing has been charged; service " + esc(s == null ? r.p("SERVICE_ID") : s.code)
                    + " remains <b>unpaid</b>.</p></body></html>";
            } else if (!method.equalsIgnoreCase("cod") && !method.equalsIgnoreCase("Cash On delivery")) {
                reply = err("Unknown payment method");
            } else if (s == null || (!r.p("ID_customer").isEmpty() && !r.p("ID_customer").equals(s.customerId))) {
                reply = err("Service not found");
            } else {
                s.paymentMethod = "cod";
                s.f.put("price_info", r.p("price_info"));
                s.f.put("discount_type", r.p("discount_type"));
                s.f.put("discount_price", r.p("discount_price"));
                long due = Math.round(num(first(r.p("service_price"), s.f("total")), 0) - num(r.p("discount_price"), 0));
                s.f.put("amount_due", String.valueOf(Math.max(0, due)));
                reply = ok("Cash on delivery selected: please pay Rs " + s.f("amount_due") + " to the driver on delivery");
                reply.put("Service_id", s.id);
                reply.put("invoice_no", s.f("invoice_no"));
            }
        }
        if (html != null) {
            send(ex, 200, HTML_TYPE, html);
        } else {
            send(ex, 200, JSON_TYPE, Json.write(reply));
        }
    }

    private String invoiceHtml(String id) {
        Service s = service(id);
        if (s == null) return null;
        Customer c = customers.get(s.customerId);
        String[][] rows = {
            {"Invoice no", s.f("invoice_no")}, {"Service", s.code}, {"Date", s.f("datetime")},
            {"Customer", c == null ? "" : fullName(c)}, {"Pickup", s.f("pickup_location")},
            {"Drop-off", s.f("delivery_location")}, {"Vehicle", s.f("vehicle_name")},
            {"Driver", s.f("driver_name")}, {"Distance", s.f("distance_text")}, {"Status", s.status},
            {"Total", "Rs " + s.f("total")}, {"Credit applied", "Rs " + s.creditUsed},
            {"Payment", (s.paymentMethod.isEmpty() ? "not chosen" : s.paymentMethod) + ", " + (s.paid ? "paid" : "unpaid")}};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Invoice ")
            .append(esc(s.f("invoice_no"))).append("</title></head><body><h2>Loading Tempo invoice</h2><table>");
        for (String[] row : rows) {
            sb.append("<tr><th align=\"left\">").append(esc(row[0])).append("</th><td>").append(esc(row[1]))
                .append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    // ------------------------------------------------------------------ JSON views of the state

    private Map<String, Object> customerJson(Customer c) {
        return obj("id", c.id, "birth_date", first(c.p("birth_date"), "00-00-0000"), "email", c.p("email"),
            "image", c.image, "address", c.p("address"), "city", districtName(c.p("city")),
            "country", countryName(c.p("country")), "last_name", c.p("last_name"), "state", stateName(c.p("state")),
            "zip_code", c.p("zip_code"), "middle_name", c.p("middle_name"), "name", c.p("first_name"),
            "paddress", c.p("paddress"), "pcity", districtName(c.p("pcity")), "pcountry", countryName(c.p("pcountry")),
            "phone", c.phone, "pstate", stateName(c.p("pstate")), "pzip_code", c.p("pzip_code"),
            "reg_date", c.regDate, "status", c.verified ? "active" : "unverified", "ref_code", c.phone);
    }

    /** The driver object (§3.2): profile + primary vehicle, isavailable as a JSON boolean. */
    private Map<String, Object> driverJson(Driver d) {
        Vehicle v = d.primary();
        Vehicle pv = v != null ? v : new Vehicle();
        VehicleType t = v == null ? null : vehicleTypes.get(v.typeId);
        Map<String, Object> m = obj("birth_date", first(d.p("birth_date"), "00-00-0000"), "email", d.p("email"),
            "id", d.id, "driver_image", d.image, "last_name", d.p("last_name"), "middle_name", d.p("middle_name"),
            "first_name", d.p("first_name"), "phone", d.phone, "address", d.p("address"),
            "city", districtName(d.p("city")), "country", countryName(d.p("country")),
            "state", stateName(d.p("state")), "zip_code", d.p("zip_code"),
            "fitness_certificate_image", pv.f("fitness_certificate_image"),
            "fitness_certificate_number", pv.f("fitness_certificate_number"),
            "insurance_company", pv.f("insurance_company"), "insurance_image", pv.f("insurance_image"),
            "insurance_policy", pv.f("insurance_policy"), "paddress", d.p("paddress"),
            "pcity", districtName(d.p("pcity")), "pcountry", countryName(d.p("pcountry")),
            "pstate", stateName(d.p("pstate")), "pzip_code", d.p("pzip_code"));
        for (String k : new String[] {"license_image", "licence_number", "loading_service", "max_weight",
            "police_verification", "police_verification_image", "polution_certificate_number",
            "polution_certificate_image", "registration_image"}) {
            m.put(k, pv.f(k));
        }
        put(m, "reg_date", d.regDate, "registration_number", pv.registration, "isavailable", d.available,
            "vehicle_make", v == null ? "" : v.typeId, "vehicle_type", t == null ? "" : t.name);
        List<String> pins = new ArrayList<>();
        for (String areaId : d.areas) {
            String[] a = row(areas, areaId);
            if (a != null) pins.add(a[3]);
        }
        for (int i = 1; i <= 15; i++) {
            m.put("zip_code" + i, i <= pins.size() ? pins.get(i - 1) : "");
        }
        m.put("status", d.verified ? "active" : "unverified");
        return m;
    }

    private Map<String, Object> driverReply(Driver d, String message, boolean dataAsArray) {
        return put(ok(message), "data", dataAsArray ? list(driverJson(d)) : driverJson(d),
            "service_areas", areaNames(d.areas), "service_city", districtName(d.serviceCity));
    }

    /** Vehicle record (§3.4); isprimary as int, service_city as the city name. */
    private Map<String, Object> vehicleJson(Driver d, Vehicle v) {
        VehicleType t = vehicleTypes.get(v.typeId);
        return obj("fitness_certificate_image", v.f("fitness_certificate_image"),
            "polution_certificate_number", v.f("polution_certificate_number"), "id", v.id,
            "insurance_company", v.f("insurance_company"), "insurance_image", v.f("insurance_image"),
            "insurance_policy", v.f("insurance_policy"), "isprimary", v == d.primary() ? 1 : 0,
            "license_image", v.f("license_image"), "licence_number", v.f("licence_number"),
            "loading_service", v.f("loading_service"), "vehicleid", v.typeId, "max_weight", v.f("max_weight"),
            "vehiclename", t == null ? "" : t.name, "police_verification", v.f("police_verification"),
            "police_verification_image", v.f("police_verification_image"),
            "polution_certificate_image", v.f("polution_certificate_image"),
            "registration_image", v.f("registration_image"), "registration_number", v.registration,
            "service_areas", areaNames(v.areas.isEmpty() ? d.areas : v.areas),
            "service_city", districtName(first(v.serviceCity, d.serviceCity)),
            "fitness_certificate_number", v.f("fitness_certificate_number"));
    }

    /** Booking record (§3.3); viewStatus replaces service_status for the driver lists. */
    private Map<String, Object> serviceJson(Service s, String viewStatus) {
        Customer c = customers.get(s.customerId);
        Map<String, Object> m = obj("id", s.id, "service_id", s.code,
            "service_status", viewStatus != null ? viewStatus : s.status, "current_track_status", s.track,
            "datetime", s.f("datetime"), "pickup_date", s.f("pickup_date"));
        for (String k : RECORD_TEXT_KEYS) {
            m.put(k, s.f(k));
        }
        put(m, "pickup_lat", s.pLat, "pickup_long", s.pLong, "dropoff_lat", s.dLat, "dropoff_long", s.dLong,
            "customer_id", s.customerId, "driver_id", s.driverId, "driver_name", s.f("driver_name"),
            "total", s.f("total"), "customer_name", c == null ? "" : fullName(c), "driver_price", s.f("driver_price"),
            "ride_time", s.f("ride_time"), "loading_time", s.f("loading_time"), "unloading_time", s.f("unloading_time"),
            "loading_unloading_free_time", s.f("loading_unloading_free_time"),
            "invoicepath", baseUrl() + "invoice/" + s.id, "distance_text", s.f("distance_text"),
            "registration_number", s.f("registration_number"), "comment1", s.comment1, "ratingid", s.ratingid,
            "service_price", s.f("total"));
        for (String k : new String[] {"invoice_no", "distance", "duration", "duration_text", "vehicle_make",
            "vehicle_name", "category_id", "immediate_support", "pickup_time", "labour", "extras", "price_cals"}) {
            m.put(k, s.f(k));
        }
        return put(m, "credit_applied", String.valueOf(s.creditUsed), "payment_method", s.paymentMethod,
            "payment_status", s.paid ? "paid" : "unpaid");
    }

    // ------------------------------------------------------------------ lookups and helpers

    private Customer customerByPhone(String phone) {
        return byPhone(customers, phone);
    }

    private Driver driverByPhone(String phone) {
        return byPhone(drivers, phone);
    }

    private static <T extends Person> T byPhone(Map<String, T> people, String phone) {
        for (T p : people.values()) {
            if (!phone.isEmpty() && p.phone.equals(phone)) return p;
        }
        return null;
    }

    private Driver driver(String id) {
        return drivers.get(id.trim());
    }

    /** A booking by DB id or by its display code (service_id). */
    private Service service(String id) {
        Service s = services.get(id.trim());
        if (s == null) {
            for (Service x : services.values()) {
                if (x.code.equalsIgnoreCase(id.trim())) return x;
            }
        }
        return s;
    }

    private List<Service> newestFirst() {
        List<Service> list = new ArrayList<>(services.values());
        Collections.reverse(list);
        return list;
    }

    private Vehicle vehicleByReg(String reg) {
        for (Driver d : drivers.values()) {
            for (Vehicle v : d.vehicles) {
                if (!reg.isEmpty() && normaliseReg(v.registration).equals(reg)) return v;
            }
        }
        return null;
    }

    private Driver ownerOf(Vehicle v) {
        for (Driver d : drivers.values()) {
            if (d.vehicles.contains(v)) return d;
        }
        return null;
    }

    /** By vehicle type id (vehicle_make), else category_id as a type id, else as a category. */
    private VehicleType vehicleType(String make, String category) {
        VehicleType t = vehicleTypes.get(first(make, category));
        if (t == null) {
            for (VehicleType x : vehicleTypes.values()) {
                if (x.category.equals(category)) return x;
            }
        }
        return t;
    }

    private String customerGcm(Service s) {
        Customer c = customers.get(s.customerId);
        return c == null ? "" : c.gcmId;
    }

    private void refundCredit(Service s) {
        Customer c = customers.get(s.customerId);
        if (c != null && s.creditUsed > 0) {
            c.credit += s.creditUsed;
            s.creditUsed = 0;
        }
    }

    private void push(String registrationId, String action, String message, String... extras) {
        if (registrationId == null || registrationId.isEmpty()) return;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("action", action);
        m.put("message", message);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            m.put(extras[i], extras[i + 1]);
        }
        pushes.computeIfAbsent(registrationId, k -> new ArrayList<>()).add(m);
    }

    private void issueOtp(String role, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        otps.put(role + ":" + phone, code);
        lastOtps.put(phone, code);
        System.out.println("OTP for " + role + " " + phone + ": " + code);
    }

    private void setProfile(Person who, Req r) {
        for (String k : PROFILE_KEYS) {
            if (r.has(k)) who.p.put(k, r.p(k).trim());
        }
    }

    private static void setName(Person who, String name) {
        String n = name == null ? "" : name.trim();
        int space = n.indexOf(' ');
        who.p.put("first_name", space < 0 ? n : n.substring(0, space));
        who.p.put("last_name", space < 0 ? "" : n.substring(space + 1).trim());
    }

    private static String fullName(Person who) {
        return (who.p("first_name") + " " + who.p("middle_name") + " " + who.p("last_name")).trim().replaceAll("\\s+", " ");
    }

    /** The row of a reference table whose first column is id, or null. */
    private static String[] row(List<String[]> table, String id) {
        for (String[] r : table) {
            if (r[0].equals(id)) return r;
        }
        return null;
    }

    private String stateName(String id) {
        String[] s = row(states, id);
        return s == null ? id : s[1];
    }

    private String districtName(String id) {
        String[] d = row(districts, id);
        return d == null ? id : d[1];
    }

    private static String countryName(String id) {
        return id.equals("1") ? "India" : id;
    }

    private String areaNames(List<String> ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            String[] a = row(areas, id);
            names.add(a == null ? id : a[1]);
        }
        return String.join(",", names);
    }

    /** service_area as the JSON text {"0":"<areaid>",...}, a comma list, or repeated service_area[]. */
    private static List<String> parseAreas(Req r) {
        List<String> out = new ArrayList<>();
        for (String v : r.all("service_area[]")) {
            if (!v.trim().isEmpty()) out.add(v.trim());
        }
        String text = r.p("service_area").trim();
        if (text.contains(":")) {
            Matcher m = Pattern.compile(":\\s*\"?([^\",}]+?)\"?\\s*[,}]").matcher(text);
            while (m.find()) {
                out.add(m.group(1).trim());
            }
        } else if (!text.isEmpty() && !text.equals("{}")) {
            for (String v : text.split(",")) {
                if (!v.trim().isEmpty()) out.add(v.trim());
            }
        }
        return out;
    }

    private String storeImage(String prefix, String base64) {
        if (base64 == null || base64.trim().isEmpty()) return null;
        String text = base64;
        int comma = text.indexOf("base64,");
        if (comma >= 0) text = text.substring(comma + 7);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        String name = prefix + "_" + (nextImage++) + (png ? ".png" : jpeg ? ".jpg" : ".bin");
        images.put(name, bytes);
        return name;
    }

    private static int stageOf(String status) {
        for (int i = 0; i < STAGES.length; i++) {
            if (STAGES[i].equalsIgnoreCase(status) || String.valueOf(i + 1).equals(status)) return i + 1;
        }
        return 0;
    }

    private static String placeText(String city, String location) {
        return city.isEmpty() ? location : city;
    }

    private static long span(long from, long to) {
        return from > 0 && to >= from ? to - from : 0;
    }

    private static String minutesText(long millis) {
        long min = Math.round(millis / 60000.0);
        return min < 60 ? min + " mins" : (min / 60) + " hr " + (min % 60) + " mins";
    }

    /** Client timestamps: epoch millis or seconds, or "yyyy-MM-dd HH:mm:ss" / "dd-MM-yyyy HH:mm:ss". */
    private static long parseTime(String text) {
        String t = text.trim();
        if (t.matches("\\d{9,13}")) {
            long v = Long.parseLong(t);
            return t.length() >= 12 ? v : v * 1000;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern).parse(t).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return now();
    }

    /** 0 when a coordinate is missing or unparsable (nothing is geocoded). */
    private static double distanceKm(String lat1, String lon1, String lat2, String lon2) {
        Double a = num(lat1), b = num(lon1), c = num(lat2), d = num(lon2);
        return a == null || b == null || c == null || d == null ? 0 : distanceKm(a, b, c, d);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) return 0;
        return haversineKm(lat1, lon1, lat2, lon2);
    }

    private static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static Double num(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double num(String text, double fallback) {
        Double d = num(text);
        return d == null ? fallback : d;
    }

    private static String numeric(String text) {
        return num(text) == null ? "" : text.trim();
    }

    private static String coordText(String text) {
        return num(text) == null ? "0" : text.trim();
    }

    private static String str(Double d) {
        return d == null ? "" : String.valueOf(d);
    }

    /** Keeps digits only; the last 10 of them are the phone number. */
    private static String phone10(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static String normaliseReg(String reg) {
        return reg.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> ok(String message) {
        return obj("success", "1", "error", "0", "success_msg", message);
    }

    private static Map<String, Object> okData(String message, Object data) {
        return put(ok(message), "data", data);
    }

    private static Map<String, Object> err(String message) {
        return fail("1", message);
    }

    private static Map<String, Object> fail(String code, String message) {
        return obj("success", "0", "error", code, "error_msg", message);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        return put(new LinkedHashMap<>(), keysAndValues);
    }

    private static Map<String, Object> put(Map<String, Object> m, Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object item) {
        return new ArrayList<>(Collections.singletonList(item));
    }

    /** A reply object as plain strings (nested values as JSON text, JSON null as "null"). */
    private static Map<String, String> strings(Map<String, Object> m) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                ? String.valueOf(v) : Json.write(v));
        }
        return out;
    }

    // ------------------------------------------------------------------ seed data

    private void seedReferenceData() {
        String[][] stateRows = {{"20", "Rajasthan"}, {"12", "Karnataka"}, {"15", "Maharashtra"},
            {"7", "Delhi"}, {"9", "Gujarat"}};
        String[][] districtRows = {{"493", "Jaipur", "20"}, {"494", "Ajmer", "20"}, {"495", "Jodhpur", "20"},
            {"496", "Udaipur", "20"}, {"692", "Banglore", "12"}, {"693", "Mysore", "12"},
            {"600", "Mumbai", "15"}, {"601", "Pune", "15"}, {"300", "New Delhi", "7"}, {"350", "Ahmedabad", "9"}};
        String[][] areaRows = {{"1", "Malviya Nagar", "493", "302017", "26.8540", "75.8120"},
            {"2", "Vaishali Nagar", "493", "302021", "26.9110", "75.7430"},
            {"3", "Mansarovar", "493", "302020", "26.8500", "75.7620"}, {"4", "C-Scheme", "493", "302001", "26.9100", "75.8000"},
            {"5", "Sitapura", "493", "302022", "26.7800", "75.8400"}, {"6", "Jhotwara", "493", "302012", "26.9530", "75.7380"},
            {"101", "Koramangala", "692", "560034", "12.9350", "77.6240"},
            {"102", "Whitefield", "692", "560066", "12.9700", "77.7500"},
            {"103", "Indiranagar", "692", "560038", "12.9780", "77.6400"}};
        states.addAll(Arrays.asList(stateRows));
        districts.addAll(Arrays.asList(districtRows));
        areas.addAll(Arrays.asList(areaRows));
        categories.addAll(Arrays.asList(new String[][] {{"11", "Mini Tempo"}, {"12", "Pickup Truck"},
            {"13", "Light Truck"}, {"14", "Heavy Truck"}}));
        merchants.addAll(Arrays.asList(new String[][] {{"1", "Jaipur Furniture Mart"}, {"2", "Pink City Electronics"}}));
        addVehicleType("1", "Tata Ace", "750", "11", 250, 12);
        addVehicleType("2", "Mahindra Bolero Pickup", "1500", "12", 400, 16);
        addVehicleType("3", "Tata 407", "2500", "13", 700, 22);
        addVehicleType("4", "Eicher 14 ft", "4000", "14", 1100, 28);
        byte[] icon = Base64.getDecoder().decode(PIXEL_PNG);
        for (String id : vehicleTypes.keySet()) {
            images.put("vehicle_" + id + ".png", icon);
        }
    }

    private void addVehicleType(String id, String name, String maxWeight, String category, int baseFare, int perKm) {
        VehicleType t = new VehicleType();
        t.id = id;
        t.name = name;
        t.maxWeight = maxWeight;
        t.category = category;
        t.baseFare = baseFare;
        t.perKm = perKm;
        vehicleTypes.put(id, t);
    }

    // ------------------------------------------------------------------ entities

    private static class Person {
        String id;
        String phone = "", password = "", gcmId = "", deviceId = "", image = "", regDate = "";
        String registration = "";   // fingerprint of the registration request (re-send detection)
        boolean verified;
        final Map<String, String> p = new HashMap<>();   // profile fields as sent (ids for city/state)

        String p(String key) {
            return orEmpty(p.get(key));
        }
    }

    private static final class Customer extends Person {
        int credit, totalCredit, refCount;
    }

    private static final class Driver extends Person {
        boolean available = true;
        long created, lastSeen;
        String serviceCity = "", lastSpeed = "";
        Double lastLat, lastLong;   // null until the first position arrives
        List<String> areas = new ArrayList<>();
        final List<Vehicle> vehicles = new ArrayList<>();

        Vehicle primary() {
            return vehicles.isEmpty() ? null : vehicles.get(0);
        }
    }

    private static final class Vehicle {
        String id, typeId, registration = "", serviceCity = "";
        List<String> areas = new ArrayList<>();
        final Map<String, String> f = new HashMap<>();

        String f(String key) {
            return orEmpty(f.get(key));
        }
    }

    private static final class VehicleType {
        String id, name, maxWeight, category;
        int baseFare, perKm;
    }

    private static final class Quote {
        long price, driverPrice, credit, minutes;
        String distance, distanceText, durationText, detail;
    }

    private static final class Service {
        String id, code, customerId, driverId = "";
        String status = "pending";   // pending | Confirmed | served | Cancelled | Driver Not Found
        String track = "", randTag = "", fingerprint = "", preferredDriverId = "", paymentMethod = "";
        String comment1, ratingid;   // JSON null until rated
        boolean paid;
        int creditUsed;
        int stage;                   // 0 = not started, else 1..4 (index into STAGES + 1)
        double pLat, pLong, dLat, dLong;
        long created, acceptedAt;
        final long[] stageTimes = new long[STAGES.length + 1];
        final Map<String, String> f = new HashMap<>();
        final Map<String, String> offers = new LinkedHashMap<>();   // driver id -> Incoming|Accepted|Rejected|Withdrawn

        String f(String key) {
            return orEmpty(f.get(key));
        }
    }

    /** The form fields of one request (query string and urlencoded body, UTF-8). */
    private static final class Req {
        final Map<String, List<String>> values = new LinkedHashMap<>();

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.parse(ex.getRequestURI().getRawQuery());
            r.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return r;
        }

        void parse(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        boolean has(String key) {
            return values.containsKey(key);
        }

        String p(String key) {
            List<String> v = values.get(key);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String key) {
            return values.getOrDefault(key, Collections.emptyList());
        }

        /** Identifies an identical re-send of the same request. */
        String fingerprint() {
            String text = new TreeMap<>(values).toString();
            return text.length() + ":" + text.hashCode();
        }
    }

    /** A tiny JSON writer: Map, List, String, Number, Boolean and null. */
    static final class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            value(sb, value);
            return sb.toString();
        }

        private static void value(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                string(sb, (String) v);
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                sb.append(Double.isFinite(d) ? String.valueOf(d) : "0");
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean firstEntry = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!firstEntry) sb.append(',');
                    firstEntry = false;
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    value(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Iterable) {
                sb.append('[');
                boolean firstItem = true;
                for (Object item : (Iterable<?>) v) {
                    if (!firstItem) sb.append(',');
                    firstItem = false;
                    value(sb, item);
                }
                sb.append(']');
            } else {
                string(sb, v.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
