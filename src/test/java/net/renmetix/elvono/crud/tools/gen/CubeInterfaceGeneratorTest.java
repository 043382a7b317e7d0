/*
 * Checks the source text CubeInterfaceGenerator writes for a bean whose @Cube method declares a
 * time dimension and a product dimension with a label column. The bean's model comes from
 * ModelExtractor, and the content of the first generated unit is searched for the expected import
 * and dimension declarations.
 */
package net.renmetix.elvono.crud.tools.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter;
import net.renmetix.elvono.crud.tools.EJBFormat;
import net.sf.elvono.crud.annotations.cube.Cube;
import net.sf.elvono.crud.annotations.cube.PhysicalColumn;
import net.sf.elvono.crud.builder.EJBEntityFinder;
import net.sf.fenrorio.transformations.CubeDimension;
import net.sf.fenrorio.transformations.CubeLevel;
import net.sf.fenrorio.transformations.TimeCubeDimension;
import net.sourceforge.valvovio.factory.ModelExtractor;

class CubeInterfaceGeneratorTest {

	/**
	 * Sales only carries annotations: column types, one measure named A, and a cube whose product
	 * level takes its label from productLabel.
	 */
	public static class Sales {
		@PhysicalColumn(type = "YEAR")
		public Integer getYear() {
			return null;
		}

		@PhysicalColumn(type = "VARCHAR")
		public String getProduct() {
			return null;
		}

		@PhysicalColumn(type = "VARCHAR")
		public String getProductLabel() {
			return null;
		}

		@PhysicalColumn(type = "MONEY", measureName = "A")
		public BigDecimal getAmount() {
			return null;
		}

		@Cube
		public net.sf.fenrorio.transformations.Cube cube() {
			// The TimeCubeDimension is expected to come out as a TimeDimension with its import,
			// the plain CubeDimension as a Dimension.
			CubeDimension time = new TimeCubeDimension("T", "TIME");
			time.getLevels().add(new CubeLevel(1, "year", "Y", null));
			CubeDimension product = new CubeDimension("P", "PRODUCT", "Products");
			product.getLevels().add(new CubeLevel(1, "product", "P", "productLabel"));
			return new net.sf.fenrorio.transformations.Cube().addDimension(time).addDimension(product);
		}
	}

	@Test
	void timeDimensionAndContentsLabelAreGenerated() {
		EJBFormat format = new EJBFormat(EJBFormat.ID_TYPE.IGNORE, "gen.test", "SALES", EJB3TableToObjectConverter.ExtractType.NO_LINK);
		String source = new CubeInterfaceGenerator(format, new HashSet<>())
				.convert(format, new ModelExtractor(new EJBEntityFinder()).extractModel(Sales.class, true))[0].generateContent().replace("\r", "");
		assertTrue(source.contains("import net.sf.fenrorio.warehouse.TimeDimension;"), source);
		assertTrue(source.contains("TIME =  new TimeDimension(\"T\",\"TIME\")\n.add(\"Y\",year,1,\"\",null);"), source);
		assertTrue(source.contains("PRODUCT =  new Dimension(\"P\",\"Products\")\n.add(\"P\",product,1,\"\",productLabel);"), source);
	}
}
