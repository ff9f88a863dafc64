/*
 * Stand-in content for the backend's sports services (part of the AppBackendServer stand-in): the JSON arrays that
 * NetworkDataSource reads with Gson for the DataSource screens. GET roster/players and roster/coaches answer the
 * players and coaches it holds ({first_name, last_name, role, image[, bio]}); GET standings and statistics answer
 * its tables ({title, headers[{key,value}], values[[{key,value}]], highlighted[]}). It adds the tabs that open
 * those screens (RosterPlayers, Standings, Statistics) to the config.
 */
package appbackend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SportsContent {

    static void install(AppBackendServer server) {
        final Map<String, List<Object>> held = new LinkedHashMap<>();
        held.put("roster/players", Arrays.asList(person("Sam", "Reed", "Forward", null),
                person("Lee", "Park", "Defense", null), person("Max", "Ortiz", "Goalie", null)));
        held.put("roster/coaches", Arrays.asList(person("Dana", "Hill", "Head coach", "Coach since 2010."),
                person("Ray", "Cole", "Assistant coach", "Former defenseman.")));
        held.put("standings", Arrays.asList(
                table("Pacific Division", new String[]{"#", "Team", "W", "L", "PTS"},
                        new String[][]{{"1", "Sharks", "30", "10", "62"}, {"2", "Kings", "25", "15", "52"}}, "0"),
                table("Western Conference", new String[]{"#", "Team", "W", "L", "PTS"},
                        new String[][]{{"1", "Blues", "33", "7", "68"}, {"2", "Sharks", "30", "10", "62"}})));
        held.put("statistics", Arrays.asList(
                table("Players", new String[]{"#", "Name", "Pos", "G", "A"},
                        new String[][]{{"9", "Sam Reed", "F", "21", "14"}, {"4", "Lee Park", "D", "3", "19"}}),
                table("Goalies", new String[]{"#", "Name", "GP", "SV%"},
                        new String[][]{{"30", "Max Ortiz", "38", ".921"}})));
        final Gson gson = new Gson();
        for (String path : held.keySet())
            server.actions.put(path, request -> AppBackendServer.Answer.json(gson.toJson(held.get(path))));
        server.tab("RosterPlayers", "Roster");
        server.tab("Standings", "Standings");
        server.tab("Statistics", "Statistics");
    }

    private static Map<String, Object> person(String first, String last, String role, String bio) {
        final Map<String, Object> person = new LinkedHashMap<>();
        person.put("first_name", first);
        person.put("last_name", last);
        person.put("role", role);
        if (bio != null) person.put("bio", bio);
        return person;
    }

    private static Map<String, Object> table(String title, String[] headers, String[][] rows, String... highlighted) {
        final Map<String, Object> table = new LinkedHashMap<>();
        table.put("title", title);
        table.put("headers", cells(headers));
        final List<Object> values = new ArrayList<>();
        for (String[] row : rows) values.add(cells(row));
        table.put("values", values);
        table.put("highlighted", Arrays.asList(highlighted));
        return table;
    }

    private static List<Object> cells(String[] row) {
        final List<Object> cells = new ArrayList<>();
        for (int i = 0; i < row.length; i++) {
            final Map<String, String> cell = new LinkedHashMap<>();
            cell.put("key", "c" + i);
            cell.put("value", row[i]);
            cells.add(cell);
        }
        return cells;
    }
}
