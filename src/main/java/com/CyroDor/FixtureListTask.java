/*
 * Downloads the account's FixtureList.txt on a background thread, returning null on any exception,
 * and on the UI thread parses brace-delimited lines. Fixture lines are appended to
 * CyroDor.fixtureList, and setting lines write static fields on CyroDor: last SSID, hidden SSID
 * (which may trigger connectWifi), the random-selection flag, the show content server and a flag
 * that drives setMaxVolume. After parsing, it opens the fixture picker, clears the selection or
 * picks a random fixture within the list's bounds. In the last two cases it then marks a section
 * as selected and refreshes the waiting text.
 */
package com.CyroDor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
class FixtureListTask extends AsyncTask<String, Long, String> {
    final CyroDor activity;

    FixtureListTask(CyroDor activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... f) {
        try {
            String addr = activity.getContentServer() + CyroDor.contentFolder + CyroDor.accountsFolder + CyroDor.AccountNumber + "/FixtureList.txt";
            URL url = new URL(addr);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Reading the response code sends the request; an error status makes getInputStream
            // throw and the catch runs.
            int responseCode = con.getResponseCode();

            System.out.println("\nSending 'GET' request to URL : " + addr);
            System.out.println("Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                System.out.println(inputLine);
                response.append(inputLine + "\n");
            }
            in.close();

            return response.toString();
        } catch (Exception e) {
            System.out.println(e);
            activity.runOnUiThread(() -> CyroDor.waitingText.setText("//Waiting for the " + CyroDor.ShowName + "to start//"));
        }
        // Null rather than an empty string marks failure; onPostExecute then returns at once
        // without touching any state.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        System.out.println("Here is the result: " + result);
        if (result == null)
            return;

        String[] lines = result.split(System.getProperty("line.separator"));
        for (String line : lines) {
            String[] mainParts = line.split("\\{");
            // Lines without "{", such as blank ones, are skipped before any keyword is tested.
            if (mainParts.length < 2)
                continue;
            String materialParts = mainParts[1].replace("}", "");
            System.out.println(materialParts);
            String[] properties = materialParts.split("\\;");

            // Keywords are substring tests and are not exclusive, so one line can feed several of
            // the blocks below.
            if (line.contains("FixtureListItem")) {
                SectionItem section = new SectionItem(activity);
                for (String s : properties) {
                    if (s.contains("Key")) {
                        String[] keyParts = s.split("\\:");
                        section.sectionName = keyParts[1];
                    }
                    // Universe and idFixture must be integers; parseInt here is not guarded.
                    if (s.contains("Universe")) {
                        String[] keyParts = s.split("\\:");
                        section.sectionUniverse = Integer.parseInt(keyParts[1]);
                    }
                    if (s.contains("idFixture")) {
                        String[] keyParts = s.split("\\:");
                        section.sectionFixture = Integer.parseInt(keyParts[1]);
                    }
                }
                CyroDor.fixtureList.add(section);
                System.out.println("Fixture added: " + section.sectionName);
            }
            if (line.contains("WiFiSSIDauthenticated")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.LastSsid = keyParts[1];
                    }
                }
                System.out.println("WiFiSSID authenticated: " + CyroDor.LastSsid);
            }
            if (line.contains("WiFiSSIDhidden")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.WifiSsid = keyParts[1];
                    }
                }
                System.out.println("WiFiSSID hidden to try to connect to: " + CyroDor.WifiSsid);

                // Only a non-empty SSID triggers a connection attempt.
                if (!CyroDor.WifiSsid.equals("")) {
                    CyroDor.connectWifi(CyroDor.appContext);
                }
            }
            if (line.contains("RandomFixtureSelection")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.fixturePickerShown = Boolean.valueOf(keyParts[1]);
                    }
                }
                System.out.println("RandomFixtureSelection set: " + CyroDor.fixturePickerShown);
            }
            if (line.contains("ShowContentServerAddress")) {
                for (String s : properties) {
                    // For "Value:" with nothing after it, String.split drops the trailing empty
                    // part and leaves one element, so ShowContentServer keeps its previous value.
                    if (s.contains("Value") && s.split("\\:").length > 1) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.ShowContentServer = keyParts[1];
                    }
                }
                System.out.println("sShowContentServer set: " + CyroDor.ShowContentServer);
            }
            if (line.contains("ShouldSetMaxVolume")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        // Boolean.valueOf yields true only for "true" in any letter case; anything
                        // else sets false.
                        CyroDor.wifiSetupComplete = Boolean.valueOf(keyParts[1]);
                    }
                    // This check runs for each property, so once the flag is true setMaxVolume is
                    // called for every property examined afterwards on that line.
                    if (CyroDor.wifiSetupComplete) {
                        activity.setMaxVolume();
                    }
                }
                System.out.println("RandomFixtureSelection set: " + CyroDor.fixturePickerShown);
            }
        }

        if (!CyroDor.fixturePickerShown && CyroDor.fixtureList.size() > 0) {
            // With random selection off, more than one fixture opens the picker and returns early,
            // skipping the code at the end of this method.
            if (!CyroDor.fixtureList.isEmpty() && CyroDor.fixtureList.size() != 1) {
                activity.showFixturePicker();
                return;
            }
            // Exactly one fixture clears the status and sets universe and fixture to -1.
            CyroDor.statusMessage = "";
            CyroDor.showController.universe = -1;
            CyroDor.showController.fixture = -1;
            System.out.println("Universe set: " + CyroDor.showController.universe + " | Fixture set: " + CyroDor.showController.fixture);
        } else {
            // This branch runs when random selection is on or the list is empty; all three bounds
            // start at 1, so the minimums can only drop below 1 and the maximum can only rise
            // above it.
            int uniMin = 1;
            int fixMin = 1;
            int fixMax = 1;

            // Example: fixtures (universe 2, fixture 3) and (universe 1, fixture 7) give uniMin 1,
            // fixMin 1 and fixMax 7; an empty list leaves all three at 1.
            for (SectionItem item : CyroDor.fixtureList)
            {
                if (item.sectionUniverse < uniMin)
                    uniMin = item.sectionUniverse;

                if (item.sectionFixture < fixMin)
                    fixMin = item.sectionFixture;

                if (item.sectionFixture > fixMax)
                    fixMax = item.sectionFixture;
            }

            System.out.println("Universe min: " + uniMin + " | Fixture min: " + fixMin + " | Fixture max: " + fixMax);

            activity.selectRandomFixture(uniMin, fixMin, fixMax);
            System.out.println("Universe set: " + CyroDor.showController.universe + " | Fixture set: " + CyroDor.showController.fixture);
        }

        // Reached on every path except the picker branch.
        CyroDor.sectionSelected = true;
        activity.updateWaitingText();
    }
}
