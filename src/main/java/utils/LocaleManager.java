/*
 * Determines the app language and applies it to a Context's resources. getLanguage prefers a
 * non-empty language stored on the singleton's ELD record. Otherwise it stores the device default
 * on that ELD, creating one if absent, and returns it. getLanguage also refills the parallel
 * display-name and code lists exposed by the getters, so those lists are empty until it has run
 * once. setLocale applies the stored language. setNewLocale saves the given language before
 * applying it.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import bussinessLogic.EldBL;

import java.util.ArrayList;
import java.util.Locale;

import modelClasses.ELD;

public class LocaleManager {

    /**
     * Parallel to lenOption: the name at index i matches the code at the same index.
     */
    private static ArrayList<String> lenguageOption = new ArrayList<>();
    private static ArrayList<String> lenOption = new ArrayList<>();

    public static String getLanguage()
    {
        //region languages
        lenguageOption.clear();
        // Both lists are cleared first so repeated calls do not duplicate entries.
        lenOption.clear();
        lenguageOption.add("English");
        lenOption.add("en");
        lenguageOption.add("Español");
        lenOption.add("es");
        lenguageOption.add("Français");
        lenOption.add("fr");
        //endregion
        ELD eLD = MySingleton.getInstance().getEld();
        if(eLD != null)
        {
            String language = eLD.getLanguage();
            // Only a non-null, non-empty stored language is returned as is. Null or empty falls
            // through to the device default, which is then saved.
            if(language != null && language.length() > 0)
            {
                return language;
            }
        }
        else
        {
            // Without an ELD in the singleton, a new ELD is created here and passed to AddEld with
            // the default language.
            eLD = new ELD();
        }

        eLD.setLanguage(Locale.getDefault().getLanguage());
        EldBL.AddEld(eLD);
        return Locale.getDefault().getLanguage();
    }

    public static ArrayList<String> getLenOption() {
        return lenOption;
    }

    public static ArrayList<String> getLenguageOption() {
        return lenguageOption;
    }

    private static void persistLanguage(String language)
    {
        // Requires the singleton to already hold an ELD; getEld() is dereferenced directly.
        MySingleton.getInstance().getEld().setLanguage(language);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    public static Context setLocale(Context context)
    {
        return updateResources(context, getLanguage());
    }

    public static Context setNewLocale(Context c, String language)
    {
        persistLanguage(language);
        return updateResources(c, language);
    }

    private static Context updateResources(Context context, String language)
    {
        // A null or empty language returns the context untouched.
        if(language != null && language.length() > 0)
        {
            Locale locale = new Locale(language);
            // The JVM default changes too, so a later getLanguage fallback to Locale.getDefault()
            // yields this language.
            Locale.setDefault(locale);

            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            // On API 17 and later a new configured Context is returned. Older versions update the
            // existing Resources in place and return the same context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                config.setLocale(locale);
                context = context.createConfigurationContext(config);
            }
            else
            {
                config.locale = locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return context;
    }

}
