/*
 * Declares the test schema as interfaces whose constant fields are its columns. CUSTOMERS has an
 * integer key and a 40-character name under a named index. SALES has its own key, a nullable link
 * to the customer key and a decimal amount with 10 digits, 2 of them after the point. A declared
 * foreign key ties SALES to CUSTOMERS on the customer id.
 */
package net.sf.fenrorio;

import net.sf.fenrorio.annotations.Indexed;
import net.sf.fenrorio.columns.DECIMAL;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.LINK;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Instance;
import net.sf.fenrorio.tables.Table;

/**
 * The schema of the tests: customers and their sales, linked by a declared foreign key.
 */
public interface Shop extends Schema {

	CUSTOMERS getCUSTOMERS();

	SALES getSALES();

	interface CUSTOMERS extends Table {
		Instance INSTANCE = new Instance();
		PhysicalColumn CUSTOMER_ID = new INTEGER(PRIMARY_KEY);
		@Indexed(name = "IX_CUSTOMER_NAME")
		PhysicalColumn CUSTOMER_NAME = new VARCHAR(40);
	}

	interface SALES extends Table {
		PhysicalColumn SALE_ID = new INTEGER(PRIMARY_KEY);
		PhysicalColumn CUSTOMER_ID = new LINK(null, NULLABLE, CUSTOMERS.CUSTOMER_ID);
		PhysicalColumn AMOUNT = new DECIMAL(10, 2);
		Foreign FK_SALES_CUSTOMER = new Foreign(CUSTOMER_ID, CUSTOMERS.CUSTOMER_ID);
	}
}
