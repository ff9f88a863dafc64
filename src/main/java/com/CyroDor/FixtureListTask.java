package com.CyroDor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@SuppressWarnings("deprecation")
class FixtureListTask extends AsyncTask<String, Long, String> {
    final CyroDor activity;

    FixtureListTask(CyroDor activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... f) {
        try {
            String addr = activity.defaultContentServer + CyroDor.contentFolder + CyroDor.accountsFolder + CyroDor.accountNumber + "/FixtureList.txt";
            URL url = new URL(addr);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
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
            CyroDor.waitingText.setText("//Waiting for the " + CyroDor.showName + "to start//");
        }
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
            String materialParts = mainParts[1].replace("}", "");
            System.out.println(materialParts);
            String[] properties = materialParts.split("\\;");

            if (line.contains("FixtureListItem")) {
                SectionItem section = new SectionItem(activity);
                for (String s : properties) {
                    if (s.contains("Key")) {
                        String[] keyParts = s.split("\\:");
                        section.sectionName = keyParts[1];
                    }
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
                        CyroDor.lastSsid = keyParts[1];
                    }
                }
                System.out.println("WiFiSSID authenticated: " + CyroDor.lastSsid);
            }
            if (line.contains("WiFiSSIDhidden")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.wifiSsid = keyParts[1];
                    }
                }
                System.out.println("WiFiSSID hidden to try to connect to: " + CyroDor.wifiSsid);

                if (!CyroDor.wifiSsid.equals("")) {
                    CyroDor.connectWifi(CyroDor.appContext);
                }
            }
            if (line.contains("RandomFixtureSelection")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.pickerShown = Boolean.valueOf(keyParts[1]);
                    }
                }
                System.out.println("RandomFixtureSelection set: " + CyroDor.pickerShown);
            }
            if (line.contains("ShowContentServerAddress")) {
                for (String s : properties) {
                    if (s.contains("Value") && s.split("\\:").length > 1) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.showContentServer = keyParts[1];
                    }
                }
                System.out.println("sShowContentServer set: " + CyroDor.showContentServer);
            }
            if (line.contains("ShouldSetMaxVolume")) {
                for (String s : properties) {
                    if (s.contains("Value")) {
                        String[] keyParts = s.split("\\:");
                        CyroDor.wifiConfigured = Boolean.valueOf(keyParts[1]);
                    }
                    if (CyroDor.wifiConfigured) {
                        activity.setMaxVolume();
                    }
                }
                System.out.println("RandomFixtureSelection set: " + CyroDor.pickerShown);
            }
        }

        if (!CyroDor.pickerShown && CyroDor.fixtureList.size() > 0) {
            if (!CyroDor.fixtureList.isEmpty() && CyroDor.fixtureList.size() != 1) {
                activity.showFixturePicker();
                return;
            }
            CyroDor.statusMessage = "";
            CyroDor.showState.universe = -1;
            CyroDor.showState.fixture = -1;
            System.out.println("Universe set: " + CyroDor.showState.universe + " | Fixture set: " + CyroDor.showState.fixture);
        } else {
            int uniMin = 1;
            int fixMin = 1;
            int fixMax = 1;

            for (SectionItem item : (List<SectionItem>) CyroDor.fixtureList)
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
            System.out.println("Universe set: " + CyroDor.showState.universe + " | Fixture set: " + CyroDor.showState.fixture);
        }

        CyroDor.sectionSelected = true;
        activity.updateWaitingText();
    }
}
