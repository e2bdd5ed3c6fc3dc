// Stand-in for Firebase Remote Config (not served by any registry here). Values come from the
// JSON object in the file named by the system property "firebase.remoteconfig.file"; with no file
// every key reads false / 0, as for an app that could not fetch its config.
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return values().optBoolean(key, false);
    }

    public long getLong(String key) {
        return values().optLong(key, 0L);
    }

    /**
     * Read again on every call; Firebase serves values it has already activated.
     */
    private static JSONObject values() {
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file == null || file.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
