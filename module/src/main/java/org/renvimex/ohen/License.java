package org.renvimex.ohen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores license information.
 */
public final class License {
    
    private Map<String, String> properties;
    
    /**
     * Creates a new object.
     */
    public License() {
        properties = new HashMap<String, String>();
    }
    
    /**
     * Returns an unmodifiable view of properties for this object.
     * @return View of properties
     */
    public final Map<String, String> getProperties() {
        // The view reflects later setProperty calls.
        return Collections.unmodifiableMap(properties);
    }
    
    public final Date getIssueDate() {
        try {
            String dtfrom = this.getProperty("DateFrom");
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
            Date issuedate = dtf.parse(dtfrom);       //Exception
            return issuedate;
        } catch (Exception ex) {
            // A missing DateFrom, or one not in yyyy-MM-dd form, gives null.
            return null;
        }
    }

    public final Date getExpireDate() {
        try {
            String dtfrom = this.getProperty("DateFrom");
            Integer expireDays = Integer.parseInt(this.getProperty("ExpireDays"));
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
            Date issuedate = dtf.parse(dtfrom);       //Exception
            // Zero or a negative value means the license never expires, and null is returned. A
            // missing or non-numeric ExpireDays also returns null, because parsing fails first.
            if (expireDays <= 0) return null;    //! expireDays <= 0 to lifetime lic !
            // The extra day moves expiry to the midnight after the last valid day. With ExpireDays
            // 30, expiry is 31 days after the issue day's midnight, so the license holds through
            // the whole 30th day.
            expireDays++;
            Date expiredate = addDays(issuedate, expireDays);
            return expiredate;
        } catch (Exception ex) {
            return null;
        }
    }
    
    private static Date addDays(Date dt, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }


    /**
     * retned the version to which the license applies
     */
    public final String getVersion() {
        return this.getProperty("Version");
    }

    public final String getName() {
        return this.getProperty("Name");
    }

    /**
     * Zkontroluje platnost Licence
     * @return Vrati true -> Licence je v platnosti, false -> licence neplatna
     */
    public final Boolean validate() {
        // Only the date, HWID and version checks set a non-zero code (10, 11, 12). A missing or
        // malformed property still returns false but leaves the code at 0.
        ohen.FailureCode = 0;   // default
        try {
            String hwid = this.getProperty("HWID");
            String dtfrom = this.getProperty("DateFrom");
            Integer expireDays = Integer.parseInt(this.getProperty("ExpireDays"));
            String ver = this.getProperty("Version");
            
            // ** kontrola datumu ** 
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
            Date issuedate = dtf.parse(dtfrom);       //Exception
            if (expireDays > 0) {                     //! expireDays <= 0 to lifetime lic !
                expireDays++;
                Date expiredate = addDays(issuedate, expireDays);
                // Expiry is checked against ohen.nowis, the NTP time, not the local clock.
                if (expiredate.before(ohen.nowis)) {
                    ohen.FailureCode = 10;
                    return false;
                }
            }
            
            // ** kontrola HWID ** 
            if (!hwid.equalsIgnoreCase(ohen.HWID)) {
                ohen.FailureCode = 11;
                return false;
            }

            // ** kontrola version ** 
            if (!ver.equalsIgnoreCase(ohen.version)) {
                ohen.FailureCode = 12;
                return false;
            }
  
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns value of given property.
     * @param key Property name
     * @return Property value or null if no such property exists
     */
    public final String getProperty(String key) {
        return properties.get(key);
    }
    
    /**
     * Sets given property.
     * @param key Name of the property
     * @param value Value of the property
     */
    public final void setProperty(String key, String value) {
        // A null value removes the key, so the map never holds null values and getProperty returns
        // null for it.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public final void validate(Date date, String expired) {
    }
}
