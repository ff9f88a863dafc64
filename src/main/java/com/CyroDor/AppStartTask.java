/*
 * Downloads the account's AppStart.txt from the content server on a background thread, then on the
 * UI thread turns its lines into slide and skin entries appended to the shared static lists on
 * CyroDor. doInBackground returns the whole body, or an empty string after any exception.
 * onPostExecute treats that empty string as failure and retries Wi-Fi. Otherwise it parses each
 * line and then starts the slide show, applies a skin or shows the welcome message, in that order
 * of preference.
 */
package com.CyroDor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
class AppStartTask extends AsyncTask<String, Long, String> {
    final CyroDor activity;

    AppStartTask(CyroDor activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... f) {
        try {
            // No separator is inserted between the parts, so any slashes must already be in the
            // server, folder and account values.
            String addr = activity.getContentServer() + CyroDor.contentFolder + CyroDor.accountsFolder + CyroDor.AccountNumber + "/AppStart.txt";

            System.out.println("Getting AppStart data from: " + addr);
            URL url = new URL(addr);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            System.out.println("\nSending 'GET' request to URL : " + addr);
            // Reading the response code sends the GET request; an error status makes
            // getInputStream throw, which lands in the catch and yields an empty result.
            int responseCode = con.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                System.out.println(inputLine);
                // Each line is re-terminated with "\n" so onPostExecute can split the body back
                // into lines.
                response.append(inputLine + "\n");
            }
            in.close();
            return response.toString();
        } catch (Exception e) {
            System.out.println(e.toString());
            // Views may only be touched on the UI thread, while doInBackground runs on a worker
            // thread.
            activity.runOnUiThread(() -> CyroDor.waitingText.setText("//Waiting for the " + CyroDor.ShowName + "to start//"));
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        System.out.println("Here is the result: " + result);

        // An empty result covers both a failed download and an empty file.
        if (result.equals("")) {
            CyroDor.WifiSsid = "";
            CyroDor.connectWifi(CyroDor.appContext);
            return;
        }

        String[] lines = result.split(System.getProperty("line.separator"));
        for (String line : lines) {
            if (line.contains("SlideShowItem")) {
                // Matching lines are expected to look like
                // "SlideShowItem{Key:a.jpg;Hold:3000;Fade:500}", which gives the properties
                // "Key:a.jpg", "Hold:3000" and "Fade:500"; a matching line must contain "{".
                String[] mainParts = line.split("\\{");
                String stripedLine = mainParts[1].replace("}", "");
                System.out.println(stripedLine);

                String[] slideProperties = stripedLine.split("\\;");
                SlideItem slide = new SlideItem(activity);
                for (String s : slideProperties) {
                    // Property names are matched as substrings, and the value is the text between
                    // the first and second colon.
                    if (s.contains("Key")) {
                        String[] keyParts = s.split("\\:");
                        slide.fileName = keyParts[1];
                    }
                    if (s.contains("Hold")) {
                        String[] keyParts = s.split("\\:");
                        // Hold and Fade values must be plain integers, since parseInt here is not
                        // guarded.
                        slide.holdMillis = Integer.parseInt(keyParts[1]);
                    }
                    if (s.contains("Fade")) {
                        String[] keyParts = s.split("\\:");
                        slide.fadeMillis = Integer.parseInt(keyParts[1]);
                    }
                }
                // Lists are only appended to here, so entries from earlier runs stay in them.
                CyroDor.slideList.add(slide);
            }

            if (line.contains("SkinItem")) {
                String[] mainParts = line.split("\\{");
                String stripedLine = mainParts[1].replace("}", "");
                System.out.println(stripedLine);

                String[] skinProperties = stripedLine.split("\\;");
                SectionEntry skinEntry = new SectionEntry(activity);
                for (String s : skinProperties) {
                    if (s.contains("ImageKey")) {
                        String[] keyParts = s.split("\\:");
                        skinEntry.name = keyParts[1];
                    }
                    if (s.contains("ToggleKey")) {
                        String[] keyParts = s.split("\\:");
                        skinEntry.toggleKey = keyParts[1];
                    }
                    if (s.contains("ActionMethod")) {
                        String[] keyParts = s.split("\\:");
                        skinEntry.actionMethod = keyParts[1];
                    }
                    if (s.contains("ActionText")) {
                        String[] keyParts = s.split("\\:");
                        skinEntry.label = keyParts[1];
                    }
                }
                CyroDor.skinList.add(skinEntry);
            }
        }
        // Slides take precedence over skins, and the welcome message is shown only when both lists
        // are empty.
        if (CyroDor.slideList.size() > 0)
            activity.startSlideShow();
        else if (CyroDor.skinList.size() > 0)
            activity.changeSkin(true);
        else {
            activity.showWelcomeMessage();
        }
    }
}
