// Stand-in for the HOS/DVIR servers (test and start scope): the state they keep, loaded from
// stubs/server/accounts.json and changed by the app's calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts, carriers and their assets, events, shipments, sessions (driver -> ELD mobile id) and
 * everything received. Objects are kept as JSON trees whose keys are the app's model field names.
 */
final class ServerData {
    /** A driver account: log-in data plus the driver object the LogIn answer carries. */
    static final class Account {
        String user;
        String password;
        boolean active = true;
        int hosDriverId;
        int hosClientId;
        JsonObject driver;
        JsonObject driverAcum;
    }

    /** A support account (LogInForSupport) bound to one carrier. */
    static final class Support {
        String user;
        String password;
        int hosClientId;
    }

    /** A carrier (hosClient) and its tractors and trailers. */
    static final class Client {
        JsonObject hosClient;
        final List<JsonObject> assets = new ArrayList<>();
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<Support> supports = new ArrayList<>();
    final Map<Integer, Client> clients = new LinkedHashMap<>();
    /** Every event the server holds, of every driver and ELD (hosDriverId 0 = unidentified). */
    final List<JsonObject> events = new ArrayList<>();
    final Map<Integer, List<JsonObject>> shipments = new HashMap<>();
    final Map<Integer, List<JsonObject>> violations = new HashMap<>();
    /** VINs the carrier's drivers reported (ADD_VIN without a tractor): hosDriverId, hosCoDriverId, vin, hosClientId. */
    final List<JsonObject> reportedVins = new ArrayList<>();
    /** hosDriverId -> mobile id of the ELD the driver is logged in on. */
    final Map<Integer, String> sessions = new HashMap<>();
    /** Places the reverse geocoding answers from: name, state, countryCode, country, latitude, longitude. */
    final List<JsonObject> places = new ArrayList<>();
    int lastEventId;
    int lastAssetId;

    static ServerData load(Path file) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        resolveTimes(root, System.currentTimeMillis() / 1000);
        ServerData data = new ServerData();
        for (JsonElement element : array(root, "clients")) {
            JsonObject item = element.getAsJsonObject();
            Client client = new Client();
            client.hosClient = item.getAsJsonObject("hosClient");
            for (JsonElement asset : array(item, "assets")) {
                client.assets.add(asset.getAsJsonObject());
                data.lastAssetId = Math.max(data.lastAssetId, Json.integer(asset.getAsJsonObject(), "assetId"));
            }
            data.clients.put(Json.integer(client.hosClient, "hosClientId"), client);
        }
        for (JsonElement element : array(root, "drivers")) {
            JsonObject item = element.getAsJsonObject();
            Account account = new Account();
            account.user = item.get("user").getAsString();
            account.password = item.get("password").getAsString();
            account.active = !item.has("active") || item.get("active").getAsBoolean();
            account.driver = item.getAsJsonObject("driver");
            account.hosDriverId = Json.integer(account.driver, "hosDriverId");
            account.hosClientId = Json.integer(account.driver, "hosClientId");
            account.driverAcum = item.has("driverAcum") ? item.getAsJsonObject("driverAcum") : null;
            data.accounts.put(account.hosDriverId, account);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement shipment : array(item, "shipments")) {
                list.add(shipment.getAsJsonObject());
            }
            data.shipments.put(account.hosDriverId, list);
        }
        for (JsonElement element : array(root, "support")) {
            JsonObject item = element.getAsJsonObject();
            Support support = new Support();
            support.user = item.get("user").getAsString();
            support.password = item.get("password").getAsString();
            support.hosClientId = item.get("hosClientId").getAsInt();
            data.supports.add(support);
        }
        for (JsonElement element : array(root, "events")) {
            data.putEvent(element.getAsJsonObject());
        }
        for (JsonElement element : array(root, "places")) {
            data.places.add(element.getAsJsonObject());
        }
        return data;
    }

    /** Replaces every "now-<n>m" (h, d) text by that time in epoch seconds, so the data stays recent. */
    private static void resolveTimes(JsonElement element, long now) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                        && value.getAsString().matches("now-\\d+[mhd]")) {
                    String text = value.getAsString();
                    long amount = Long.parseLong(text.substring(4, text.length() - 1));
                    char unit = text.charAt(text.length() - 1);
                    long seconds = unit == 'm' ? 60 : unit == 'h' ? 3600 : 86400;
                    field.setValue(new JsonPrimitive(now - amount * seconds));
                } else {
                    resolveTimes(value, now);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                resolveTimes(item, now);
            }
        }
    }

    private static JsonArray array(JsonObject root, String name) {
        return root.has(name) ? root.getAsJsonArray(name) : new JsonArray();
    }

    Account accountByUser(String user) {
        if (user == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.user.equalsIgnoreCase(user.trim())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Stores an event. One already held with the same server id, or with the same ELD mobile id and
     * sequence id, is replaced (an edit sends the changed copy again); a new one gets a server id.
     */
    JsonObject putEvent(JsonObject event) {
        int hosEventId = Json.integer(event, "hosEventId");
        int sequenceId = Json.integer(event, "eventSequenceId");
        String mobileId = Json.text(event, "mobileId");
        for (int i = 0; i < events.size(); i++) {
            JsonObject held = events.get(i);
            boolean sameId = hosEventId > 0 && hosEventId == Json.integer(held, "hosEventId");
            boolean sameRecord = sequenceId > 0 && mobileId != null
                    && sequenceId == Json.integer(held, "eventSequenceId")
                    && mobileId.equals(Json.text(held, "mobileId"))
                    && Json.integer(event, "hosDriverId") == Json.integer(held, "hosDriverId");
            if (sameId || sameRecord) {
                if (hosEventId == 0) {
                    event.addProperty("hosEventId", Json.integer(held, "hosEventId"));
                }
                events.set(i, event);
                return event;
            }
        }
        if (hosEventId == 0) {
            hosEventId = ++lastEventId;
            event.addProperty("hosEventId", hosEventId);
        }
        lastEventId = Math.max(lastEventId, hosEventId);
        events.add(event);
        return event;
    }

    List<JsonObject> eventsOfDriver(int hosDriverId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : events) {
            if (Json.integer(event, "hosDriverId") == hosDriverId) {
                list.add(event);
            }
        }
        list.sort((a, b) -> Long.compare(Json.number(a, "timestamp"), Json.number(b, "timestamp")));
        return list;
    }

    List<JsonObject> eventsOfEld(String mobileId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : events) {
            if (mobileId != null && mobileId.equals(Json.text(event, "mobileId"))) {
                list.add(event);
            }
        }
        list.sort((a, b) -> Long.compare(Json.number(a, "timestamp"), Json.number(b, "timestamp")));
        return list;
    }

    /** The client's assets changed after the given time; all of them for another client. */
    JsonArray assetsFor(int hosClientId, int hosClientIdAsset, long lastModified) {
        JsonArray array = new JsonArray();
        Client client = clients.get(hosClientId);
        if (client != null) {
            for (JsonObject asset : client.assets) {
                if (hosClientIdAsset != hosClientId || Json.number(asset, "timestamp") > lastModified) {
                    array.add(asset);
                }
            }
        }
        return array;
    }

    /** Adds an asset to its carrier, or replaces the one with the same id or number and type. */
    void putAsset(JsonObject asset, long now) {
        Client client = clients.get(Json.integer(asset, "hosClientId"));
        if (client == null) {
            return;
        }
        int assetId = Json.integer(asset, "assetId");
        for (int i = 0; i < client.assets.size(); i++) {
            JsonObject held = client.assets.get(i);
            boolean sameId = assetId > 0 && assetId == Json.integer(held, "assetId");
            boolean sameNumber = assetId <= 0 && Json.text(asset, "number") != null
                    && Json.text(asset, "number").equalsIgnoreCase(Json.text(held, "number"))
                    && Json.integer(asset, "type") == Json.integer(held, "type");
            if (sameId || sameNumber) {
                asset.addProperty("assetId", Json.integer(held, "assetId"));
                asset.addProperty("timestamp", now);
                client.assets.set(i, asset);
                return;
            }
        }
        if (assetId <= 0) {
            asset.addProperty("assetId", ++lastAssetId);
        }
        asset.addProperty("timestamp", now);
        client.assets.add(asset);
    }

    /** Sets the given non-null fields on the carrier's asset with that id or number and type. */
    void updateAsset(JsonObject changes, long now) {
        Client client = clients.get(Json.integer(changes, "hosClientId"));
        if (client == null) {
            return;
        }
        int assetId = Json.integer(changes, "assetId");
        for (JsonObject held : client.assets) {
            boolean sameId = assetId > 0 && assetId == Json.integer(held, "assetId");
            boolean sameNumber = Json.text(changes, "number") != null
                    && Json.text(changes, "number").equalsIgnoreCase(Json.text(held, "number"))
                    && Json.integer(changes, "type") == Json.integer(held, "type");
            if (sameId || sameNumber) {
                for (Map.Entry<String, JsonElement> field : changes.entrySet()) {
                    if (!field.getValue().isJsonNull() && !field.getKey().equals("assetId")) {
                        held.add(field.getKey(), field.getValue());
                    }
                }
                held.addProperty("timestamp", now);
                return;
            }
        }
        putAsset(changes, now);
    }
}
