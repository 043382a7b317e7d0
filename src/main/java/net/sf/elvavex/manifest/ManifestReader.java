/*
 * Holds key/value properties, chiefly Build-Number. The stream constructor loads them, closes the
 * stream and prints the build number; any failure is printed and leaves the properties empty or
 * partly loaded.
 */
package net.sf.elvavex.manifest;

import java.io.InputStream;
import java.util.Properties;

public class ManifestReader {

    // the Properties object containing the data
    private final Properties properties = new Properties();

    // default (no-arg) constructor
    public ManifestReader(){
    }

    public  ManifestReader (InputStream resourceAsStream){
	try {
	    // Properties accepts a colon as the separator, so a manifest-style line such as
	    // Build-Number: 42 yields key Build-Number and value 42.
	    properties.load(resourceAsStream);
	    resourceAsStream.close(); 
	    System.out.println(getBuildNumber());
	} 
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public String getBuildNumber(){
	// Returns null when the key is absent.
	return (String)properties.get("Build-Number");
    }

    public void setBuildNumber(String buildNumber){
	properties.put("Build-Number", buildNumber);
    }

    public static void main(String[] args) {
	new ManifestReader();		

    }

}
