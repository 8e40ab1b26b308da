/*
 * Checks library classes through their public calls on small inputs whose results are worked out
 * by hand. The table tests read a five-column CSV from a temporary folder and check which columns
 * setVarOrder, setVarOrderEx and a signature select, and how the weighted z statistics follow
 * rescaling and the removal of the weight column. StatMethods is checked for limited min and max,
 * quickSort variants against Arrays.sort, axis bounds, interpolation, binning and quantile
 * matching. The last test starts CreateImageApp and samples its painted panel.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Library classes with public calls: MultiColumnDataTable, StatMethods and the CreateImageApp window.
 */
class LibraryTest {
	/**
	 * Tolerance for every double comparison.
	 */
	private static final double E = 1e-9;

	/**
	 * Columns ID, x, y, z, w read by DataFileAdaptor; row c has no number for x, so it is left out of
	 * the statistics and the x range but still counts in the total weight.
	 */
	@Test
	void multiColumnTableSelectsColumnsAndWeighsTheZStatistics(@TempDir Path dir) throws Exception {
		MultiColumnDataTable table = table(dir);
		// Order 0 to 4 maps the file's columns ID, x, y, z, w in place.
		table.setVarOrder(new int[] {0, 1, 2, 3, 4});
		assertEquals(List.of("ID", "x", "y", "z", "w"), List.of(table.getName(0), table.getNameX(), table.getNameY(), table.getNameZ(), table.getNameW()));
		assertEquals("c", table.getRowID(2));
		// The x range skips row c's NA, while the z range still includes row c's 9.
		assertEquals(List.of(1.0, 3.0, 10.0, 30.0, 2.0, 9.0), List.of(table.getMinX(), table.getMaxX(), table.getMinY(), table.getMaxY(), table.getMinZ(), table.getMaxZ()));
		// Total weight 1 + 3 + 1 counts row c.
		assertEquals(5, table.getWeight(), E);
		assertEquals(3.5, table.getGrandMean(), E); // (1*2 + 3*4) / 4
		assertEquals(3.0, table.getGrandSS(), E); // 1*1.5^2 + 3*0.5^2

		// Rescaling multiplies every z value, row c's included: 2, 4, 9 become 20, 40, 90.
		table.reScaleZColumn(10);
		assertEquals(List.of(20.0, 40.0, 90.0), List.of(table.getZ(0), table.getZ(1), table.getZ(2)));
		// Scaling by 0.1 returns z to 2, 4, 9.
		table.reScaleZColumn(0.1);
		table.reScaleWColumn(2); // the total and the statistics follow the weights
		// Doubling every weight doubles the total and the sum of squares to 6 but leaves the mean
		// at 3.5.
		assertEquals(10, table.getWeight(), E);
		assertEquals(3.5, table.getGrandMean(), E);
		assertEquals(6.0, table.getGrandSS(), E);

		table.setVarOrder(new int[] {0, 1, 2, 3, -1}); // no weight column: equal weights
		assertEquals("Equal Weights", table.getNameW());
		// With one weight per row the mean is (2 + 4) / 2 = 3 and the sum of squares is 1 + 1 = 2.
		assertEquals(3, table.getWeight(), E);
		assertEquals(3.0, table.getGrandMean(), E);
		assertEquals(2.0, table.getGrandSS(), E);

		table.setVarOrderEx(new int[] {0, 2, 3, 1, 4}); // ID, z, x, y, w
		assertEquals(List.of("z", "x", "y"), List.of(table.getNameX(), table.getNameY(), table.getNameZ()));
		// Row c is still left out, so the mean over the column now named Z uses 10 and 20 with
		// weights 1 and 3: 17.5.
		assertEquals((10 * 1 + 20 * 3) / 4.0, table.getGrandMean(), E);
		// An order of four entries instead of five throws.
		assertThrows(Exception.class, () -> table.setVarOrder(new int[] {0, 1, 2, 3}));
	}

	/** A signature (total weight and columns) carries a selection to another table of the same data. */
	@Test
	void signatureCarriesTheSelection(@TempDir Path dir) throws Exception {
		MultiColumnDataTable from = table(dir), to = table(dir);
		from.setVarOrder(new int[] {0, 3, 1, 2, 4});
		LinkedList<?> signature = from.getSignature();
		// The signature holds the total weight 5.0 followed by the five column positions.
		assertEquals(List.of(5.0, 0, 3, 1, 2, 4), signature);
		to.applySignature(signature);
		// Called after applySignature and before the names and statistics are read.
		to.setSelDataTable();
		assertEquals(List.of("z", "x", "y"), List.of(to.getNameX(), to.getNameY(), to.getNameZ()));
		assertEquals(from.getGrandMean(), to.getGrandMean(), E);
		assertEquals(from.getGrandSS(), to.getGrandSS(), E);
	}

	@Test
	void statMethodsMinMaxAndSortsAsTheViewsUseThem() {
		StatMethods stat = new StatMethods();
		double[] values = {5, 3, 9, -1, 7};
		// The count argument limits the search to the first three values, 5, 3 and 9.
		assertEquals(3, stat.min(values, 3), E); // only the first three
		assertEquals(9, stat.max(values, 3), E);
		// The list holds strings, which are read as numbers.
		assertEquals(-1, stat.min(new LinkedList<>(List.of("5", "-1", "2")), 3), E);
		// The end index is inclusive, so indices 0 to 3 are sorted and 7 at index 4 stays.
		stat.quickSort(values, 0, 3); // the last one stays
		assertArrayEquals(new double[] {-1, 3, 5, 9, 7}, values);

		// A fixed seed keeps the inputs repeatable; values 0 to 5 give many duplicates for every
		// length from 1 to 39.
		Random random = new Random(7);
		for (int n = 1; n < 40; n++) {
			double[] a = random.ints(n, 0, 6).asDoubleStream().toArray(), original = a.clone(), sorted = a.clone();
			int[] index = IntStream.range(0, n).toArray();
			Arrays.sort(sorted);
			// The index array is permuted with the values, so index[i] is the original position of
			// a[i].
			stat.quickSort(a, index, 0, n - 1);
			assertArrayEquals(sorted, a);
			for (int i = 0; i < n; i++) assertEquals(original[index[i]], a[i], "index follows value");
			a = original.clone();
			stat.quickSort(a, 0, n - 1);
			assertArrayEquals(sorted, a);
		}

		String[] original = {"b", "a", "c", "a"}, names = original.clone();
		int[] order = {0, 1, 2, 3};
		// "asc" sorts ascending and "des" descending, and order is permuted with the names as
		// index is above.
		stat.quickSort(names, order, 0, 3, "asc");
		assertArrayEquals(new String[] {"a", "a", "b", "c"}, names);
		for (int i = 0; i < 4; i++) assertEquals(original[order[i]], names[i]);
		stat.quickSort(names, order, 0, 3, "des");
		assertArrayEquals(new String[] {"c", "b", "a", "a"}, names);
		for (int i = 0; i < 4; i++) assertEquals(original[order[i]], names[i]);
		// Each element is negated.
		assertArrayEquals(new double[] {-2, 0, 3}, stat.negative(new double[] {2, 0, -3}));
	}

	/** Axis bounds for the time series plot: below the minimum and above the maximum, with a margin. */
	@Test
	void niceAxisBoundsEncloseTheData() {
		// Pairs of input and expected bound: 1234 goes down to 1100, 5 to 0 and -50 to -60.
		double[][] minima = {{1234, 1100}, {45, 40}, {5, 0}, {0, 0}, {-50, -60}, {-5, -6}, {-0.05, -0.1}};
		for (double[] c : minima) assertEquals(c[1], StatMethods.getNiceMin(c[0]), E, "min " + c[0]);
		// The upper bound rounds up: 21 gives 25 and -50 gives -40.
		double[][] maxima = {{1234, 1300}, {80, 90}, {25, 30}, {21, 25}, {7.2, 8}, {-50, -40}};
		for (double[] c : maxima) assertEquals(c[1], StatMethods.getNiceMax(c[0]), E, "max " + c[0]);
		assertEquals(List.of(1, 2, 7, 20), List.of(StatMethods.shrinkScale(400), StatMethods.shrinkScale(401), StatMethods.shrinkScale(2600), StatMethods.shrinkScale(9000)));
	}

	@Test
	void interpolationBinsAndMatchedQuantiles() {
		StatMethods stat = new StatMethods();
		double[] x = {0, 1, 2}, y = {0, 10, 20};
		// Linear interpolation between the points: 0.5 gives 5 and 1.5 gives 15, while -1 and 3
		// take the end values 0 and 20.
		assertArrayEquals(new double[] {0, 0, 5, 15, 20, 20}, stat.approx(x, y, new double[] {-1, 0, 0.5, 1.5, 2, 3}), E);
		// With breaks 1 and 5, 0 falls in bin 0, 3 and 5 in bin 1, and 9 in bin 2.
		assertArrayEquals(new int[] {0, 1, 1, 2}, stat.cut(new double[] {0, 3, 5, 9}, new double[] {1, 5}, 4));

		// One-element arrays receive the matched quantile arrays.
		double[][] a = new double[1][], b = new double[1][];
		assertTrue(stat.quantile2(new double[] {1, 2, 3}, new double[] {1, 1, 1}, new double[] {10, 20, 30, 40}, new double[] {1, 1, 1, 1}, a, b));
		assertArrayEquals(new double[] {1, 2, 3}, a[0], E);
		assertArrayEquals(new double[] {40 / 3.0, 80 / 3.0, 40}, b[0], E); // b's values at a's levels 1/3, 2/3, 1
		// An empty first sample returns false.
		assertFalse(stat.quantile2(new double[0], new double[0], new double[] {1}, new double[] {1}, a, b));
	}

	/** java CreateImageApp: a window with a red to green to blue gradient. */
	@Test
	void createImageAppShowsTheGradient() throws Exception {
		CreateImageApp.main(new String[0]);
		// Waits up to ten seconds for the window main opened.
		CreateImageApp app = ExampleProject.window(CreateImageApp.class);
		BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
		// Repaints into the image up to 50 times until the top-left pixel is fully red, which
		// marks a painted gradient.
		for (int i = 0; i < 50 && new Color(image.getRGB(0, 0)).getRed() != 255; i++) {
			SwingUtilities.invokeAndWait(() -> app.fImagePanel.paint(image.getGraphics()));
			Thread.sleep(20);
		}
		// The left edge is red, the middle green and the right edge almost pure blue.
		assertEquals(List.of(new Color(255, 0, 0), new Color(0, 255, 0), new Color(0, 3, 252)),
				List.of(new Color(image.getRGB(0, 150)), new Color(image.getRGB(100, 150)), new Color(image.getRGB(199, 150))));
		// Two rows agree at the same column, so the colour depends only on x.
		assertEquals(new Color(image.getRGB(50, 0)), new Color(image.getRGB(50, 200)), "the same in every row");
		SwingUtilities.invokeAndWait(app::dispose);
	}

	private static MultiColumnDataTable table(Path dir) throws Exception {
		Path file = dir.resolve("t.csv");
		// The quoted ID header and row c's NA for x are what the table tests rely on.
		Files.writeString(file, "\"ID\",x,y,z,w\na,1,10,2,1\nb,3,20,4,3\nc,NA,30,9,1\n");
		MultiColumnDataTable table = new MultiColumnDataTable();
		table.setData(new DataFileAdaptor().readData(file.toString()));
		return table;
	}
}
