// Stand-in for the app's remote API (api.php), written for this project: the functions it answers
// and the members they work on. ApiServer runs it on 127.0.0.1 for the tests and the start command.
package stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ApiFunctions {

    // Request values that are never stored as profile fields.
    private static final Set<String> NOT_PROFILE = new HashSet<String>(Arrays.asList(
            "category", "function", "table", "regtype", "platform", "password", "memberID", "expiry"));
    private static final String[] SOCIAL_FIELDS = {"fname", "mname", "lname", "gender", "image", "memberCode", "pid"};

    private final JsonObject data;
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, String> pushTokens = new HashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001;

    private static class Member {
        final String id;
        final Map<String, String> profile = new LinkedHashMap<String, String>();
        String password;
        boolean active;
        String code;
        LocalDate expiry;
        JsonArray campaigns;
        JsonArray vouchers;

        Member(String id) {
            this.id = id;
        }
    }

    ApiFunctions(JsonObject data) {
        this.data = data;
    }

    /**
     * Answers one request. p holds the decrypted values, base is the server's base URL.
     * Returns the reply object, or null when category/function is unknown.
     */
    synchronized JsonObject call(String category, String function, Map<String, String> p, String base) {
        switch (category + "/" + function) {
            case "core/temp_registration":
                return register(p);
            case "core/activation":
                return activate(p);
            case "core/resend_activation":
                return resendActivation(p);
            case "core/app_login":
                return login(p);
            case "core/social_login":
                return socialLogin(p);
            case "core/reset_password":
                return resetPassword(p);
            case "core/complete_data":
                return completeData(p);
            case "core/update_member_profile":
                return updateProfile(p);
            case "core/my_campaign_list":
                return campaigns(p);
            case "core/my_voucher_list":
                return vouchers(p);
            case "core/check_qr_card":
                return checkCard(p);
            case "tablet/renewal":
                return renew(p);
            case "core/tokenizer":
                return tokenize(p);
            case "json/fetch":
                return fetch(p);
            case "core/upload_image":
                return uploadImage(p, base);
            default:
                return null;
        }
    }

    synchronized String activationCode(String mobile) {
        Member m = byMobile(mobile);
        return m == null ? null : m.code;
    }

    synchronized String pushToken(String deviceID) {
        return pushTokens.get(deviceID);
    }

    synchronized byte[] image(String memberID) {
        return images.get(memberID);
    }

    // ---- core ----

    private JsonObject register(Map<String, String> p) {
        String email = p.get("email");
        String mobile = p.get("mobile");
        if (blank(email) || blank(mobile)) {
            return error("Registration Failed", "Email and mobile number are required.");
        }
        if (byEmail(email) != null) {
            return error("Registration Failed", "The email " + email + " is already registered.");
        }
        if (byMobile(mobile) != null) {
            return error("Registration Failed", "The mobile number " + mobile + " is already registered.");
        }
        Member m = newMember();
        putProfile(m, p);
        m.password = p.get("password");
        sendCode(m);
        return described("Registration received", "An activation code was sent to " + mobile + ".");
    }

    private JsonObject activate(Map<String, String> p) {
        Member m = byMobile(p.get("username"));
        if (m == null) {
            return error("Activation Failed", "No member has the mobile number " + p.get("username") + ".");
        }
        if (m.code == null || !m.code.equals(p.get("activation"))) {
            return error("Activation Failed", "The activation code is wrong.");
        }
        m.active = true;
        return described("Account activated", "Your account is now active. You can log in.");
    }

    private JsonObject resendActivation(Map<String, String> p) {
        Member m = byMobile(p.get("username"));
        if (m == null) {
            return error("Resend Failed", "No member has the mobile number " + p.get("username") + ".");
        }
        sendCode(m);
        return described("Activation code sent", "A new activation code was sent to " + p.get("username") + ".");
    }

    private JsonObject login(Map<String, String> p) {
        String username = p.get("username");
        Member m = byEmail(username);
        if (m == null) {
            m = byMobile(username);
        }
        if (m == null || m.password == null || !m.password.equals(p.get("password"))) {
            return error("Login Failed", "Wrong username or password.");
        }
        if (!m.active) {
            return error("Login Failed", "This account is not activated yet.");
        }
        return profileReply("Login successful", m);
    }

    private JsonObject socialLogin(Map<String, String> p) {
        String regtype = p.get("regtype");
        String email = p.get("username");
        if (!"facebook".equals(regtype) && !"google".equals(regtype)) {
            return error("Login Failed", "Unsupported login type: " + regtype + ".");
        }
        if (blank(email)) {
            return error("Login Failed", "An email address is required.");
        }
        Member m = byEmail(email);
        if (m == null) {
            m = newMember();
            m.active = true;
            m.profile.put("email", email);
            for (String name : SOCIAL_FIELDS) {
                if (p.containsKey(name)) {
                    m.profile.put(name, p.get(name));
                }
            }
            m.profile.put("regtype", regtype);
            return described("Registration completed", "Registration completed. Welcome, " + email + "!");
        }
        if ("google".equals(regtype)) {
            return profileReply("Login successful", m);
        }
        return described("Welcome back", "Welcome back, " + email + "!");
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String email = p.get("email");
        if (byEmail(email) == null) {
            return error("Reset Failed", "No member has the email " + email + ".");
        }
        System.out.println("[stub api] password reset sent to " + email);
        return described("Password reset sent", "Password reset instructions were sent to " + email + ".");
    }

    private JsonObject completeData(Map<String, String> p) {
        Member m = members.get(p.get("memberID"));
        if (m == null) {
            return unknownMember(p);
        }
        return profileReply("Member profile", m);
    }

    private JsonObject updateProfile(Map<String, String> p) {
        Member m = members.get(p.get("memberID"));
        if (m == null) {
            return unknownMember(p);
        }
        Member owner = blank(p.get("email")) ? null : byEmail(p.get("email"));
        if (owner != null && owner != m) {
            return error("Update Failed", "The email " + p.get("email") + " is already registered.");
        }
        owner = blank(p.get("mobile")) ? null : byMobile(p.get("mobile"));
        if (owner != null && owner != m) {
            return error("Update Failed", "The mobile number " + p.get("mobile") + " is already registered.");
        }
        putProfile(m, p);
        if (!blank(p.get("password"))) {
            m.password = p.get("password");
        }
        return profileReply("Profile updated", m);
    }

    private JsonObject campaigns(Map<String, String> p) {
        Member m = members.get(p.get("memberID"));
        return m == null ? unknownMember(p) : success("My campaigns", m.campaigns);
    }

    private JsonObject vouchers(Map<String, String> p) {
        Member m = members.get(p.get("memberID"));
        return m == null ? unknownMember(p) : success("My vouchers", m.vouchers);
    }

    private JsonObject checkCard(Map<String, String> p) {
        String card = p.get("qrCard");
        if (!isCard(card)) {
            // No "error" key here: the app shows this description in its card verification box.
            JsonObject reply = new JsonObject();
            reply.addProperty("response", "Error");
            reply.addProperty("description", "The card " + card + " is not a valid card.");
            return reply;
        }
        JsonObject row = new JsonObject();
        row.addProperty("qrCard", card);
        row.addProperty("description", "The card " + card + " is valid.");
        return success("Card is valid", array(row));
    }

    private JsonObject tokenize(Map<String, String> p) {
        if (blank(p.get("deviceID")) || blank(p.get("pushID"))) {
            return error("Token Failed", "deviceID and pushID are required.");
        }
        pushTokens.put(p.get("deviceID"), p.get("pushID"));
        return success("Token saved", new JsonArray());
    }

    private JsonObject uploadImage(Map<String, String> p, String base) {
        Member m = members.get(p.get("memberID"));
        if (m == null) {
            return unknownMember(p);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(p.get("image") == null ? "" : p.get("image"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return error("Upload Failed", "The image could not be read.");
        }
        images.put(m.id, bytes);
        String url = base + "images/" + m.id + ".jpg";
        m.profile.put("image", url);
        JsonObject row = new JsonObject();
        row.addProperty("image", url);
        return success("Image uploaded", array(row));
    }

    // ---- tablet ----

    private JsonObject renew(Map<String, String> p) {
        Member m;
        if (!blank(p.get("memberID"))) {
            m = members.get(p.get("memberID"));
        } else if (!blank(p.get("mobile"))) {
            m = byMobile(p.get("mobile"));
        } else {
            m = byEmail(p.get("email"));
        }
        if (m == null) {
            return error("Renewal Failed", "No member matches this request.");
        }
        String card = p.get("qrCard");
        if (!blank(card) && !isCard(card)) {
            return error("Renewal Failed", "The card " + card + " is not a valid card.");
        }
        LocalDate today = LocalDate.now();
        m.expiry = (m.expiry.isAfter(today) ? m.expiry : today).plusYears(1);
        JsonObject row = new JsonObject();
        row.addProperty("expiry", m.expiry.toString());
        row.addProperty("description", "Membership renewed until " + m.expiry);
        return success("Membership renewed", array(row));
    }

    // ---- json ----

    private JsonObject fetch(Map<String, String> p) {
        JsonElement rows = data.getAsJsonObject("tables").get(p.get("table"));
        if (rows == null || !rows.isJsonArray()) {
            return error("Fetch Failed", "Unknown table: " + p.get("table") + ".");
        }
        return success("Table " + p.get("table"), rows.getAsJsonArray());
    }

    // ---- delivery ----

    /** The checkout page the app shows in its WebView. */
    synchronized String checkout(Map<String, String> p) {
        if (!members.containsKey(p.get("memberID"))) {
            return errorPage("Unknown member: " + p.get("memberID"));
        }
        StringBuilder html = new StringBuilder();
        html.append("<h1>Checkout</h1>\n<h2>Tray</h2>\n<ul>\n");
        String tray = p.get("tray") == null ? "" : p.get("tray");
        JsonElement items = parse(tray);
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                html.append("<li>").append(escape(item.isJsonPrimitive() ? item.getAsString() : item.toString()))
                        .append("</li>\n");
            }
        } else {
            html.append("<li>").append(escape(tray)).append("</li>\n");
        }
        html.append("</ul>\n<h2>Delivery details</h2>\n");
        String details = p.get("delivery_details") == null ? "" : p.get("delivery_details");
        JsonElement fields = parse(details);
        if (fields != null && fields.isJsonObject()) {
            html.append("<ul>\n");
            for (Map.Entry<String, JsonElement> field : fields.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                html.append("<li>").append(escape(field.getKey())).append(": ")
                        .append(escape(value.isJsonPrimitive() ? value.getAsString() : value.toString()))
                        .append("</li>\n");
            }
            html.append("</ul>\n");
        } else {
            html.append("<p>").append(escape(details)).append("</p>\n");
        }
        return page("Checkout", html.toString());
    }

    static String errorPage(String message) {
        return page("Checkout error", "<h1>Checkout error</h1>\n<p>" + escape(message) + "</p>\n");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "</body>\n</html>\n";
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return null;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ---- members ----

    private Member newMember() {
        Member m = new Member("M" + nextId++);
        m.expiry = LocalDate.now().plusYears(1);
        m.campaigns = data.getAsJsonArray("campaigns").deepCopy();
        m.vouchers = data.getAsJsonArray("vouchers").deepCopy();
        members.put(m.id, m);
        return m;
    }

    private static void putProfile(Member m, Map<String, String> p) {
        for (Map.Entry<String, String> field : p.entrySet()) {
            if (!NOT_PROFILE.contains(field.getKey())) {
                m.profile.put(field.getKey(), field.getValue());
            }
        }
    }

    private void sendCode(Member m) {
        m.code = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stub api] activation code for " + m.profile.get("mobile") + ": " + m.code);
    }

    private Member byEmail(String email) {
        for (Member m : members.values()) {
            if (!blank(email) && email.equalsIgnoreCase(m.profile.get("email"))) {
                return m;
            }
        }
        return null;
    }

    private Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (!blank(mobile) && mobile.equals(m.profile.get("mobile"))) {
                return m;
            }
        }
        return null;
    }

    private boolean isCard(String card) {
        for (JsonElement c : data.getAsJsonArray("cards")) {
            if (c.getAsString().equals(card)) {
                return true;
            }
        }
        return false;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- replies ----

    private JsonObject profileReply(String description, Member m) {
        JsonObject profile = new JsonObject();
        for (Map.Entry<String, String> field : m.profile.entrySet()) {
            profile.addProperty(field.getKey(), field.getValue());
        }
        profile.addProperty("memberID", m.id);
        profile.addProperty("expiry", m.expiry.toString());
        JsonObject row = new JsonObject();
        row.add("profile", profile);
        return success(description, array(row));
    }

    private static JsonObject unknownMember(Map<String, String> p) {
        return error("Unknown Member", "No member has the ID " + p.get("memberID") + ".");
    }

    private static JsonObject described(String title, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("description", description);
        return success(title, array(row));
    }

    private static JsonObject success(String description, JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "Success");
        reply.addProperty("description", description);
        reply.add("data", data);
        return reply;
    }

    static JsonObject error(String title, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "Error");
        reply.addProperty("error", title);
        reply.addProperty("description", description);
        return reply;
    }

    private static JsonArray array(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }
}
