/*
 * Builds the ELDInformation record for a driver, choosing by the driver's rule set between a
 * Canadian group of fields and a US group. Most fields come from private lookups that map the app
 * identifier returned by Utils.getAppIdentifierPath to a fixed string, with a default when the
 * identifier is empty or not listed. The Canadian authentication value is instead computed from
 * the active driver and client held by MySingleton. Callers take the shared instance from
 * getInstance and call GetEldInformation, and every method catches and logs its own exceptions
 * through Utils.CreateLogFile.
 */
package apollo.hos.eld;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HosClient;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EldDataManager
{
    /**
     * Created lazily by getInstance. The class holds no other state, so the instance only routes
     * calls to the static lookups.
     */
    private static EldDataManager eldDataManager;
    private static final String TAG = EldDataManager.class.getSimpleName();

    /**
     * Sets the four Canadian fields in order. An exception stops the sequence, leaving the later
     * fields unset, and is only logged.
     */
    private void fillForCanada(ELDInformation eldInformation)
    {
        try
        {
            eldInformation.setEldProvider(getELDProviderCanada());
            eldInformation.setEldIdentifier(getELDIdentifierCanada());
            eldInformation.setEldCertification(getCCMTAIdCanada());
            eldInformation.setEldAuthentication(getAuthenticationValueCanada());
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.fillForCanada: " + ex.getMessage());
        }
    }
    /**
     * The US counterpart sets three fields. On an exception it also leaves the remaining fields
     * unset.
     */
    private void fillForUSA(ELDInformation eldInformation)
    {
        try
        {
            eldInformation.setDeviceName(getELDRegistrationName());
            eldInformation.setModelIdentifier(getModelIdentifier());
            eldInformation.setRegistrationId(getRegistrationId());
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.fillForUSA: " + ex.getMessage());
        }
    }

    /**
     * Returns "" when there is no active driver or client, or on any exception. Otherwise it
     * builds two comma-terminated lines, reduces each one to a check value with
     * Utils.CalculateLineCheckValue, and combines both with the user name in
     * Utils.GetELDAuthenticationValue.
     */
    private static String getAuthenticationValueCanada()
    {
        String authenticationValue = "";
        try
        {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            if(driver != null && hosClient != null)
            {
                DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

                // One zone drives the date format, the time format and the offset below, so all of
                // them agree with the driver's setting.
                TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
                dateFormat.setTimeZone(timeZone);

                SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
                timeFormat.setTimeZone(timeZone);

                // Line 1: driver data (last name, first name, user name, license state, license number)
                // Line 2: carrier data, cycle days, cycle start time and time zone offset

                String licenseNumber = driver.getLicenseNumber().replace("-","");
                // Every field is passed through Utils.cleanString, and each is followed by a
                // comma, including the last. The license number has its dashes removed first.
                String dataString = Utils.cleanString(driver.getLastName()) + ",";
                dataString += Utils.cleanString(driver.getFirstName()) + ",";
                dataString += Utils.cleanString(driver.getHosUserName()) + ",";
                dataString += Utils.cleanString(driver.getLicenseState()) + ",";
                dataString += Utils.cleanString(licenseNumber) + ",";

                String line1Check = Utils.CalculateLineCheckValue(dataString);
                // The second line starts a new string rather than appending, so line2Check covers
                // only the carrier, cycle, start time and offset fields.
                dataString = Utils.cleanString(hosClient.getCarrierId()) + ",";
                dataString += Utils.cleanString(hosClient.getCarrierName()) + ",";
                dataString += String.valueOf(EventManagerUtil.getDaysCycle(driver.getRuleSet())) + ",";
                // Without an accumulation record, epoch 0 is formatted in the driver's zone, so
                // the value depends on the offset. For example, a zone at UTC-5 gives "190000",
                // not "000000".
                dataString += timeFormat.format(new Date(acum != null ? acum.getCycleStartTimestamp() * 1000L : 0L)) + ",";
                // TimeZone GMTs
                long timeZoneInMillis = timeZone.getRawOffset();
                // getRawOffset ignores daylight saving. Integer division truncates toward zero:
                // -18000000 / 3600000 = -5, and a zone at -3:30 (-12600000) gives -3.
                long timeZoneHours = timeZoneInMillis / 3600000;

                // Math.abs drops the sign, so zones at +5 and -5 both contribute "5".
                dataString += String.valueOf(Math.abs(timeZoneHours)) + ",";

                String line2Check = Utils.CalculateLineCheckValue(dataString);

                authenticationValue = Utils.GetELDAuthenticationValue(driver.getHosUserName(), line1Check, line2Check);
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.getAuthenticationValueCanada: " + ex.getMessage());
        }

        return authenticationValue;
    }

    /**
     * Starts from the value also used for "apollo", so an empty, unlisted or failing identifier
     * returns it unchanged. A null identifier throws in length(), which is caught and leaves the
     * default.
     */
    private static String getCCMTAIdCanada()
    {
        String ccmtaId = "6T01";
        try
        {
            String appIdentifier = Utils.getAppIdentifierPath();

            if(appIdentifier.length() > 0)
            {

                // String switches compare with equals, so matching is case-sensitive. The ten
                // cases here are the same ten identifiers covered by the other two Canadian
                // lookups.
                switch (appIdentifier) {
                    case "apollo":
                        ccmtaId = "6T01";

                        // The "apollo" value changes when the connected Bluetooth device type is
                        // GEOMETRIS. The same check appears in getELDIdentifierCanada, so the
                        // certification and the identifier change together.
                        if(Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS)
                        {
                            ccmtaId = "6T05";
                        }
                        break;
                    case "fh":
                        // Fleet Hawks
                        ccmtaId = "6T08";
                        break;
                    case "is":
                        // isotrak
                        ccmtaId = "6T09";
                        break;
                    case "pi":
                        // Pioneer
                        ccmtaId = "6T10";
                        break;
                    case "fz":
                        // Fleet Waze
                        ccmtaId = "6T11";
                        break;
                    case "ch":
                        // CloudHawk
                        ccmtaId = "6T18";
                        break;
                    case "pp":
                        // ISPP ELD
                        ccmtaId = "6T22";
                        break;
                    case "ez":
                        // EzFleets
                        ccmtaId = "6T23";
                        break;
                    case "rd":
                        // Rand
                        ccmtaId = "6T17";
                        break;
                    case "em":
                        // ELD Mandate
                        ccmtaId = "6T28";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.getCCMTAId: " + ex.getMessage());
        }

        return ccmtaId;
    }
    /**
     * Canadian identifier lookup with "APOLLO" as the fallback. That fallback differs from the
     * "apollo" case value, so an empty or unknown identifier does not give the same result as
     * "apollo".
     */
    private static String getELDIdentifierCanada()
    {
        String eldIdentifier = "APOLLO";
        try
        {
            String appIdentifier = Utils.getAppIdentifierPath();
            if(appIdentifier.length() > 0)
            {
                switch (appIdentifier) {
                    case "apollo":
                        eldIdentifier = "APAX20";

                        if(Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS)
                        {
                            eldIdentifier = "APLGEO";
                        }
                        break;
                    case "fh":
                        // Fleet Hawks
                        eldIdentifier = "FH1313";
                        break;
                    case "is":
                        // isotrak
                        eldIdentifier = "ISO100";
                        break;
                    case "pi":
                        // Pioneer
                        eldIdentifier = "PROELD";
                        break;
                    case "fz":
                        // Fleet Waze
                        eldIdentifier = "ELD FLWZ87";
                        break;
                    case "ch":
                        // CloudHawk
                        eldIdentifier = "0CHELD";
                        break;
                    case "pp":
                        // ISPP ELD
                        eldIdentifier = "JCP831";
                        break;
                    case "ez":
                        // EzFleets
                        eldIdentifier = "BB0101";
                        break;
                    case "rd":
                        // Rand
                        eldIdentifier = "RMVL21";
                        break;
                    case "em":
                        // Mandate
                        eldIdentifier = "EMPRM1";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.getELDIdentifierCanada: " + ex.getMessage());
        }

        return eldIdentifier;
    }
    /**
     * Provider name lookup. Unlike the other two Canadian lookups, it has no device-type check, so
     * "apollo" gives the same provider for any connected device.
     */
    private static String getELDProviderCanada()
    {
        String eldProvider = "Apollo ELD";
        try
        {
            String appPath = Utils.getAppIdentifierPath();

            if(appPath.length() > 0)
            {
                switch (appPath) {
                    case "apollo":
                        eldProvider = "Apollo ELD";
                        break;
                    case "fh":
                        eldProvider = "Fleet Hawks ELD";
                        break;
                    case "is":
                        eldProvider = "Isotrak ELD";
                        break;
                    case "pi":
                        eldProvider = "Pioneer ELD";
                        break;
                    case "fz":
                        eldProvider = "Fleet Waze ELD";
                        break;
                    case "ch":
                        eldProvider = "CloudHawk ELD";
                        break;
                    case "pp":
                        eldProvider = "ISPP ELD";
                        break;
                    case "ez":
                        eldProvider = "EzFleet";
                        break;
                    case "rd":
                        eldProvider = "Rand ELD";
                        break;
                    case "em":
                        eldProvider = "ELD Mandate Prime";
                        break;

                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.getELDProvider: " + ex.getMessage());
        }

        return eldProvider;
    }

    /**
     * US device name lookup. The three US lookups cover the same twenty identifiers, which are not
     * the same as the Canadian set. For example, "pi" or "em" falls back to the default here.
     */
    private static String getELDRegistrationName()
    {
        String eldRegRegName = "at.eDash";

        try
        {
            String appIdentifier = Utils.getAppIdentifierPath();

            if(appIdentifier.length() > 0)
            {
                switch (appIdentifier) {
                    case "apollo" :
                        eldRegRegName = "Apollo ELD(at.eDash)";
                        break;
                    case "in":
                        eldRegRegName = "INTELELOGS";
                        break;
                    // "as" and "ats" fall through to one name. The other two US lookups also give
                    // these two identifiers equal values.
                    case "as":
                    case "ats":
                        eldRegRegName = "Total ELD";
                        break;
                    case "mt":
                        eldRegRegName = "Mondo ELD HOS";
                        break;
                    case "fh":
                        eldRegRegName = "Fleet Hawks ELD";
                        break;
                    case "bs":
                        eldRegRegName = "Blue Star ELD";
                        break;
                    case "kt":
                        eldRegRegName = "Trucking Kit ELD";
                        break;
                    case "e7" :
                        eldRegRegName = "E7 LOGS";
                        break;
                    case "se":
                        eldRegRegName = "StreetEagle ELD";
                        break;
                    case "tt":
                        eldRegRegName = "P3TS";
                        break;
                    case "is":
                        eldRegRegName = "Isotrak ELD";
                        break;
                    case "ag":
                        eldRegRegName = "Alert Gps Inc. ELD";
                        break;
                    case "hl":
                        eldRegRegName = "Helios ELD";
                        break;
                    case "gp":
                        eldRegRegName = "ELD Complete";
                        break;
                    case "ct":
                        eldRegRegName = "ELD365";
                        break;
                    case "pp":
                        eldRegRegName = "ISPP ELD DCE";
                        break;
                    case "su":
                        eldRegRegName = "ST20 ELD";
                        break;
                    case "fl":
                        eldRegRegName = "Fleetilla ELD";
                        break;
                    case "ep":
                        eldRegRegName = "eLogsPlus ELD";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EldDataManager.getELDRegistrationName: " + ex.getMessage());
        }

        return eldRegRegName;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EldDataManager getInstance()
    {
        try
        {
            if (eldDataManager == null)
            {
                eldDataManager = new EldDataManager();
            }
        }
        catch (Exception e)
        {
            Utils.CreateLogFile(TAG + ".getInstance(): " + e.getMessage());
        }
        return eldDataManager;
    }

    /**
     * US model identifier. The default equals the "apollo" value, so an unknown identifier reports
     * the same model as "apollo".
     */
    private static String getModelIdentifier()
    {
        String eldIdentifier = "APOLLO";
        try
        {
            String appIdentifier = Utils.getAppIdentifierPath();

            if(appIdentifier.length() > 0)
            {
                switch (appIdentifier) {
                    case "apollo":
                        eldIdentifier = "APOLLO";
                        break;
                    case "as":
                        eldIdentifier = "TLELD1";
                        break;
                    case "ats":
                        eldIdentifier = "TLELD1";
                        break;
                    case "mt":
                        eldIdentifier = "MNEL21";
                        break;
                    case "fh":
                        eldIdentifier = "FHUSA1";
                        break;
                    case "bs":
                        eldIdentifier = "BSE193";
                        break;
                    case "kt":
                        eldIdentifier = "TRK221";
                        break;
                    case "e7" :
                        eldIdentifier = "E7LG21";
                        break;
                    case "se":
                        eldIdentifier = "SEELD3";
                        break;
                    case "tt":
                        eldIdentifier = "TTSP3T";
                        break;
                    case "is":
                        eldIdentifier = "IELD01";
                        break;
                    case "ag":
                        eldIdentifier = "ALERT1";
                        break;
                    case "hl":
                        eldIdentifier = "HELS22";
                        break;
                    case "gp":
                        eldIdentifier = "GPSI03";
                        break;
                    case "in":
                        eldIdentifier = "ITELD1";
                        break;
                    case "ct":
                        eldIdentifier = "ELD365";
                        break;
                    case "pp":
                        eldIdentifier = "ISPP22";
                        break;
                    case "su":
                        eldIdentifier = "SNST20";
                        break;
                    case "fl":
                        eldIdentifier = "FLELD1";
                        break;
                    case "ep":
                        eldIdentifier = "ELGP22";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("Utils.getELDIdentifier: "+ ex.getMessage());
        }

        return eldIdentifier;
    }
    /**
     * US registration id. The default again equals the "apollo" value, and an exception, such as
     * one from a null identifier, is logged and leaves the default in place.
     */
    private static String  getRegistrationId()
    {
        String fmcsaId = "000B";
        try
        {
            String appIdentifier = Utils.getAppIdentifierPath();
            if(appIdentifier.length() > 0)
            {
                switch (appIdentifier) {
                    case "apollo":
                        fmcsaId = "000B";
                        break;
                    case "as":
                        fmcsaId = "JW25";
                        break;
                    case "ats":
                        fmcsaId = "JW25";
                        break;
                    case "tt":
                        fmcsaId = "986V";
                        break;
                    case "fh":
                        fmcsaId = "XVB2";
                        break;
                    case "is":
                        fmcsaId = "WLXX";
                        break;
                    case "se":
                        fmcsaId = "IX6N";
                        break;
                    case "e7":
                        fmcsaId = "T90S";
                        break;
                    case "mt":
                        fmcsaId = "4G2I";
                        break;
                    case "bs":
                        fmcsaId = "U7PC";
                        break;
                    case "kt":
                        fmcsaId = "Z46E";
                        break;
                    case "in":
                        fmcsaId = "2PR8";
                        break;
                    case "ct":
                        fmcsaId = "JH3D";
                        break;
                    case "ag":
                        fmcsaId = "001A";
                        break;
                    case "hl":
                        fmcsaId = "LOFP";
                        break;
                    case "gp":
                        fmcsaId = "BWST";
                        break;
                    case "pp":
                        fmcsaId = "FJET";
                        break;
                    case "su":
                        fmcsaId = "YPLH";
                        break;
                    case "fl":
                        fmcsaId = "EKU5";
                        break;
                    case "ep":
                        fmcsaId = "UXMG";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("getFMCSAId.getFMCSARegistrationId: " + ex.getMessage());
        }

        return fmcsaId;
    }

    /**
     * Never returns null. A null driver, or an exception before any fill, yields an ELDInformation
     * with no fields set by this class.
     */
    public ELDInformation GetEldInformation(Driver driver)
    {
        ELDInformation eldInformation = new ELDInformation();

        if(driver != null)
        {
            try
            {
                int ruleSet = driver.getRuleSet();
                // Rule sets below 3, and those accepted by the Florida, oilfield or Texas checks,
                // take the US fields without reaching the Canada test.
                if(ruleSet < 3 ||
                        Utils.isFlorida(ruleSet) || Utils.isOilfield(ruleSet) || Utils.isTexas(ruleSet))
                {
                    fillForUSA(eldInformation);
                }
                else
                {
                    // Canada is tested only after the first US test fails. A rule set of 3 or more
                    // that no listed Utils predicate accepts falls through both branches and is
                    // returned unfilled.
                    if(Utils.isCanada(ruleSet))
                    {
                        fillForCanada(eldInformation);
                    }
                    else if(Utils.isMexico(ruleSet) || Utils.isPassenger(ruleSet)
                            || Utils.isAsphalt(ruleSet) || Utils.isCalifornia(ruleSet) ||
                            Utils.isAlaska(ruleSet))
                    {
                        fillForUSA(eldInformation);
                    }
                }
            }
            catch(Exception ex)
            {
                Utils.CreateLogFile(TAG + ".GetEldInformation: " + ex.getMessage());
            }
        }

        return eldInformation;
    }
}
