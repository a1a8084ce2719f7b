/*
 * Reads and writes string values in the app's default shared preferences through one shared
 * accessor instance. Each call fetches the preferences again from the given context.
 */
package codeline.onlinebills;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class PreferenceHelper {
  public static final PreferenceAccessor companion = new PreferenceAccessor();
 public static final class PreferenceAccessor {
   private PreferenceAccessor() {
   }

   public final String getString(Context context, String key, String defaultValue) {
     // Returns defaultValue when the key has never been stored.
     return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
   }

   public final void putString(Context context, String key, String value) {
     SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
     editor.putString(key, value);
     // apply() updates the in-memory values at once and writes to disk asynchronously, so a
     // following getString sees the new value, but a disk failure is not reported.
     editor.apply();
   }

 }
}
