/*
 * Opens the help page for a given location in the system browser. The first call fills a static
 * location-to-URL map from the resource seznam.txt beside this class, and later calls reuse it. A
 * location with no entry falls back to a general manual page, and any failure is only logged.
 */
package org.renvimex.datamodule.help;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

public class openHelp {

	/**
	 * Null until the first call loads it, then shared by all later calls.
	 */
	private static Map<String,String> helpUrls = null;
	
    public static void openHelp(String location)
    {
    	if (helpUrls == null) {
    		InputStream is = openHelp.class.getResourceAsStream("seznam.txt");
    		BufferedReader br = null;

    		try {
    			String strLine;
    			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    			helpUrls = new HashMap<String,String>();

    			// each line is "location;url"
    			while ((strLine = br.readLine()) != null) {
    				System.out.println(strLine);
    				String[] parts;
    				// Limit 2 splits only at the first semicolon, so "a;b;c" gives key "a" and URL
    				// "b;c". The key is not trimmed but the URL is, and a later duplicate key
    				// replaces the earlier one.
    				if ((parts=strLine.split(";",2))!=null && parts.length == 2 && !parts[1].trim().isEmpty()) {
    					helpUrls.put(parts[0],parts[1].trim());
    				} 
    			}

    		} catch (Exception e) {
    			data.printStackTrace(e);
    		}
    		try {
    			if (br != null) {
    				br.close();
    			}
    		}catch(Exception ex1) {}
    	}
    	if (ProjectData.DEBUG) System.out.println("....... Online Help " + location);
    	try {
    		String url= helpUrls.get(location);
    		// Unknown locations and blank URLs both go to the default manual page.
    		if (url == null || url.isEmpty()) url = "https://docs.vendor.example/manual";
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			data.printStackTrace(e);
		}  
    }
}
