// Stand-in for the testube library's AppSettings (stubs/): string settings kept in the app's SharedPreferences.
package bullyfox.sangeeth.testube.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public void saveSettings(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** "NULL" for a key never saved. */
    public String retriveSettings(String key) {
        return prefs.getString(key, "NULL");
    }
}
