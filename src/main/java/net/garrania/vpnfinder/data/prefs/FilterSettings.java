/*
 * Stores four string filters, for provider, country, active day and type, in the shared
 * preferences and reads them back by the same keys. Each setter commits synchronously, and each
 * getter returns null when no value has been saved.
 */
package net.garrania.vpnfinder.data.prefs;

public class FilterSettings {

    public static void setProviderFilter(String filter) {
        // commit writes the value synchronously on the calling thread.
        Preferences.getPrefs().edit().putString("PROVIDER_FILTER", filter).commit();
    }

    public static void setCountryFilter(String filter) {
        Preferences.getPrefs().edit().putString("COUNTRY_FILTER", filter).commit();
    }

    public static void setActiveDayFilter(String filter) {
        Preferences.getPrefs().edit().putString("ACTIVEDAY_FILTER", filter).commit();
    }

    public static void setTypeFilter(String filter) {
        Preferences.getPrefs().edit().putString("TYPE_FILTER", filter).commit();
    }

    public static String getActiveDayFilter() {
        return Preferences.getPrefs().getString("ACTIVEDAY_FILTER", null);
    }

    public static String getCountryFilter() {
        return Preferences.getPrefs().getString("COUNTRY_FILTER", null);
    }

    public static String getProviderFilter() {
        return Preferences.getPrefs().getString("PROVIDER_FILTER", null);
    }

    public static String getTypeFilter() {
        return Preferences.getPrefs().getString("TYPE_FILTER", null);
    }
}
