/*
 * Naming strategy that rewrites property names before passing them to Hibernate's component-safe
 * default column naming. Three long prefixes are shortened, and the exact names date and mode are
 * wrapped in double quotes. A trailing .amount or .currency is then shortened; the result goes
 * through the parent's conversion.
 */
package net.sf.elvono.crud.storage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.cfg.DefaultComponentSafeNamingStrategy;

public class DemoComponentSafeNamingStrategy extends DefaultComponentSafeNamingStrategy {

    private static final long serialVersionUID = 1L;
    private final Set<String> reservedWords = new HashSet<>(Arrays.asList("date", "mode"));

    @Override
    public String propertyToColumnName(String propertyName) {
        // Only the first matching rule in this chain applies; for example,
        // prixCommandeVenteBaseDetailTotal becomes prixCommandeVenteBaseDetTotal.
        if (propertyName.startsWith("prixCommandeVenteBaseDetail")) {
            propertyName = "prixCommandeVenteBaseDet" + propertyName.substring("prixCommandeVenteBaseDetail".length(), propertyName.length());
        } else if (propertyName.startsWith("prixReceptionVenteBaseDetail")) {
            propertyName = "prixReceptionVenteBaseDet" + propertyName.substring("prixReceptionVenteBaseDetail".length(), propertyName.length());
        } else if (propertyName.startsWith("prixVentePreconisePrecedent")) {
            propertyName = "prixVentePreconisePrec" + propertyName.substring("prixVentePreconisePrecedent".length(), propertyName.length());
        } else if (reservedWords.contains(propertyName)) {
            // Only a whole-name match is quoted, so a path such as x.date is left as it is.
            propertyName = "\"" + propertyName + "\"";
        }
        // This suffix rule runs after the prefix rules, independently of them, so price.amount
        // becomes price.amt.
        if (propertyName.endsWith(".amount")) {
            propertyName = propertyName.substring(0, propertyName.length() - ".amount".length()) + ".amt";
        } else if (propertyName.endsWith(".currency")) {
            propertyName = propertyName.substring(0, propertyName.length() - ".currency".length()) + ".cur";
        }
        return super.propertyToColumnName(propertyName);
    }
}
