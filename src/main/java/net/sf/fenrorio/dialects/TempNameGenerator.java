package net.sf.fenrorio.dialects;

/**
 * Utility class to generate names for temporary tables.
 */
public class TempNameGenerator {

    public String generate(String baseName){
        // Base "ORDERS", random digit 3 and millis 12345 give "TMP_ORDERS_312345".
        return "TMP_"+baseName+"_"+(int)(Math.random()*10)+System.currentTimeMillis();
    }
}
