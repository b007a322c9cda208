/*
 * Stand-in for the vendor ROM's settings class, which exists only on some devices and which the
 * SDK finds by reflection. Here it reads the same table as Settings.System.
 */
package amigo.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class AmigoSettings {

    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }
}
