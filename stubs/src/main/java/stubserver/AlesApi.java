package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The order app's ale finder, from orderapp/ales.json (the ales; which ales each venue has on and in its cellar):
 * GET /orderapp/ales (the ales), /orderapp/ales/active (the ids of the ales some venue has on),
 * /orderapp/ales/pubs (the venues with ales on; with ?ales=1,2 those with any of these ales on) and
 * /orderapp/ales/venue/{venueId} (that venue's ales on and in its cellar; none for a venue the file doesn't name).
 */
final class AlesApi {
    private AlesApi() {}

    static void register(HttpServer http) {
        http.createContext("/orderapp/ales", ex -> {
            String path = ex.getRequestURI().getPath().substring("/orderapp/ales".length());
            JsonNode file = StubServer.JSON.readTree(StubServer.resource("orderapp/ales.json"));
            Object answer = answer(path, StubServer.query(ex.getRequestURI().getRawQuery()), file);
            if (answer == null) StubServer.notFound(ex);
            else StubServer.sendJson(ex, 200, answer);
        });
    }

    static ObjectNode answer(String path, Map<String, String> query, JsonNode file) throws IOException {
        ObjectNode out = StubServer.JSON.createObjectNode();
        JsonNode venues = file.get("venues");
        if (path.isEmpty() || path.equals("/")) {
            out.set("ales", file.get("ales"));
        } else if (path.equals("/active")) {
            Set<Long> on = new LinkedHashSet<>();
            venues.forEach(v -> v.get("ales").forEach(a -> on.add(a.asLong())));
            ArrayNode ales = out.putArray("ales");
            on.forEach(ales::add);
        } else if (path.equals("/pubs")) {
            String wanted = query.get("ales");
            Set<String> ids = wanted == null ? null : new LinkedHashSet<>(Arrays.asList(wanted.split(",")));
            ArrayNode pubs = out.putArray("pubs");
            venues.fields().forEachRemaining(v -> {
                for (JsonNode a : v.getValue().get("ales")) {
                    if (ids == null || ids.contains(a.asText())) {
                        pubs.add(Long.parseLong(v.getKey()));
                        break;
                    }
                }
            });
        } else if (path.startsWith("/venue/")) {
            String id = path.substring("/venue/".length());
            if (!id.matches("\\d+")) return null;
            // A venue the ale data doesn't name has no ales on and none in its cellar.
            JsonNode venue = venues.path(id);
            out.set("ales", venue.has("ales") ? venue.get("ales") : out.arrayNode());
            out.set("alesInTheCellar", venue.has("alesInTheCellar") ? venue.get("alesInTheCellar") : out.arrayNode());
            out.putArray("notifications");
        } else {
            return null;
        }
        return out;
    }
}
