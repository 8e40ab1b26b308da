/*
 * Tests of RegionFileReader, DataFileAdaptor and ControlFileReader on small files written into the
 * temporary folder: region boundaries in .txt, .gen and three-field form, CSV and blank- or
 * tab-separated data, and key-value project files. Each test writes its input with write, reads it
 * and compares the lists or maps returned, including how comments, blank lines and bad lines are
 * skipped. printed captures what a reader prints to System.out, and assertRegions checks two
 * regions' IDs and points. A missing CSV file shows a modal message first, so that read runs on
 * another thread while the test presses the message's button.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The readers of region files, data files and project (control) files, on small files written here.
 */
class ReadersTest {
	@TempDir
	Path dir;

	@Test
	void regionFileReaderPicksTheFormatBySuffix() throws IOException {
		RegionFileReader reader = new RegionFileReader();
		// "ID" starts a region and the rest of its line is the name, so "North Zone" keeps its
		// space; the header, blank, comment and non-numeric lines add no points, and "# corner" is
		// cut from its point.
		LinkedList<?> txt = reader.readRegionBoundary(write("r.txt",
				"# two regions\nx y\nID 7\n0 0\n4 0\n4 3 # corner\n\nID North Zone\n1.5 2.5\nnot numbers\n"), null);
		assertRegions(txt, "7", new double[][] {{0, 0}, {4, 0}, {4, 3}}, "North Zone", new double[][] {{1.5, 2.5}});

		// A ".gen" region opens with "<id> AUTO", has comma-separated points and closes with END;
		// the last END ends the file.
		LinkedList<?> gen = reader.readRegionBoundary(write("r.gen",
				"# comment\n7 AUTO\n0,0\n4,0\n4,3 # corner\nEND\n12 AUTO\n1.5,2.5\nEND\nEND\n"), null);
		assertRegions(gen, "7", new double[][] {{0, 0}, {4, 0}, {4, 3}}, "12", new double[][] {{1.5, 2.5}});

		// A suffix other than .txt or .gen is refused with an IOException.
		assertThrows(IOException.class, () -> reader.readRegionBoundary(write("r.dat", "ID 1\n0 0\n"), null));
		assertThrows(IOException.class, () -> reader.readRegionBoundary(dir.resolve("missing.txt").toString(), null));
		assertThrows(IOException.class, () -> reader.readRegionBoundary(dir.resolve("missing.gen").toString(), null));
	}

	/** "x y id" lines; an "NA" line closes the region, named by the third field of its first line. */
	@Test
	void threeFieldRegionsAndTheirPrintout() throws Exception {
		RegionFileReader reader = new RegionFileReader();
		// The region is named by its first line's third field; "NA NA -" closes A whatever its
		// third field, "short line" is skipped, and C never gets an NA line, so only two regions
		// are returned.
		LinkedList<?> regions = reader.readRegionBoundaryTXT_3Line(write("r3.txt",
				"# x y id\n0 0 A\n4 0 A\n4 3 A\nNA NA -\n1.5 2.5 B\nshort line\n2 2 B\nNA NA B\n9 9 C\n"));
		assertRegions(regions, "A", new double[][] {{0, 0}, {4, 0}, {4, 3}}, "B", new double[][] {{1.5, 2.5}, {2, 2}});

		// The printout gives "ID:point count" and then one "x: y:" line per point.
		assertEquals(List.of("A:3", "x:0.0 y:0.0", "x:4.0 y:0.0", "x:4.0 y:3.0", "B:2", "x:1.5 y:2.5", "x:2.0 y:2.0"),
				printed(() -> reader.showRegionalData(regions)));
		assertEquals(List.of("the regional data is empty"), printed(() -> reader.showRegionalData(new LinkedList<>())));
	}

	@Test
	void csvDataKeepsColumnsWithMissingValuesForBlankCells() throws Exception {
		// Blank or space-only cells, the empty ID included, become "-9999.9999"; comment and blank
		// lines are skipped and "# note" is cut from its row.
		Hashtable<?, ?> read = new DataFileAdaptor().readData(write("d.csv",
				"# comment\n\nID,year,a,b\n1,2001,3, \n,2001,5,6 # note\n2,2002,,7.5\n"));
		assertEquals(List.of("ID", "year", "a", "b"), read.get("name"));
		assertEquals(List.of(List.of("1", "2001", "3", "-9999.9999"), List.of("-9999.9999", "2001", "5", "6"),
				List.of("2", "2002", "-9999.9999", "7.5")), read.get("data"));

		// a missing CSV file shows "Wrong data file." and then fails
		CompletableFuture<Object> reading = CompletableFuture.supplyAsync(() -> {
			try {
				return new DataFileAdaptor().readData(dir.resolve("missing.csv").toString());
			} catch (IOException e) {
				return e;
			}
		});
		JDialog message = ExampleProject.window(JDialog.class);
		SwingUtilities.invokeAndWait(() -> ((JButton) find(message)).doClick());
		// get waits for the read to end after the message is closed.
		assertTrue(reading.get() instanceof IOException);
	}

	@Test
	void plainDataHasQuotedNamesAndBlankOrTabSeparatedFields() throws Exception {
		DataFileAdaptor adaptor = new DataFileAdaptor();
		// Quoted names keep inner spaces; runs of blanks and tabs count as one separator, and
		// "-1e2" is kept as written.
		Hashtable<?, ?> read = adaptor.readData(write("d.txt",
				"# comment\n\"ID\" \"year\"\t\"value a\"\n1  2001\t3.5\n2\t\t2001\t\t4 # note\n\n3 2002 -1e2\n4\t 2003 5\n"));
		assertEquals(List.of("ID", "year", "value a"), read.get("name"));
		assertEquals(List.of(List.of("1", "2001", "3.5"), List.of("2", "2001", "4"), List.of("3", "2002", "-1e2"),
				List.of("4", "2003", "5")), read.get("data"));
		// Row 2, column 2 is the "-1e2" cell, parsed as -100.
		assertEquals(-100, adaptor.get(2, 2));
		// For a missing plain data file the test expects only the exception, with no message to
		// close.
		assertThrows(IOException.class, () -> new DataFileAdaptor().readData(dir.resolve("missing.txt").toString()));
	}

	@Test
	void controlFileHasKeyValueLinesAndComments() throws Exception {
		ControlFileReader reader = new ControlFileReader();
		// Keys keep their colon and are cut at the first blank or tab; values are trimmed and lose
		// "# note"; a key without value is dropped, and the later Region_data replaces the first.
		Map<?, ?> read = reader.readConfigFile(write("p.project",
				"# comment\nRegion_data: data.csv\nRF_titles:  Title one;Sub # note\nTabbed\tvalue\nno_value\n\nRegion_data: other.csv\n"
				+ "TSP_titles:\tTitle two;Sub\n"));
		assertEquals(Map.of("Region_data:", "other.csv", "RF_titles:", "Title one;Sub", "Tabbed", "value", "TSP_titles:", "Title two;Sub"), read);
		List<String> shown = printed(reader::showDataset);
		// The map has no fixed order, so the printed lines are sorted before comparing.
		shown.sort(null);
		assertEquals(List.of("k:(RF_titles:)   v:(Title one;Sub)", "k:(Region_data:)   v:(other.csv)", "k:(TSP_titles:)   v:(Title two;Sub)",
				"k:(Tabbed)   v:(value)"), shown);
		// A reader that has read nothing prints one message instead of entries.
		assertEquals(List.of("dataset has zero length data"), printed(new ControlFileReader()::showDataset));
		assertThrows(IOException.class, () -> reader.readConfigFile(dir.resolve("missing.project").toString()));
	}

	private String write(String name, String text) throws IOException {
		// Files.writeString returns the path it wrote, given back as the string the readers take.
		return Files.writeString(dir.resolve(name), text).toString();
	}

	private static void assertRegions(LinkedList<?> regions, String id1, double[][] points1, String id2, double[][] points2) {
		assertEquals(2, regions.size());
		// IDs are compared after trimming, so spaces around a read ID do not matter.
		assertEquals(id1, ((LaPath) regions.get(0)).getID().trim());
		// toArray gives one x, y pair per point, in file order.
		assertArrayEquals(points1, ((LaPath) regions.get(0)).toArray());
		assertEquals(id2, ((LaPath) regions.get(1)).getID().trim());
		assertArrayEquals(points2, ((LaPath) regions.get(1)).toArray());
	}

	/** The lines the action prints to System.out. */
	private static List<String> printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer; finally puts System.out back even if the
		// action throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		// Split on any line break; split drops the trailing empty piece, and the copy is mutable
		// so callers can sort it.
		return new LinkedList<>(List.of(bytes.toString().split("\\R")));
	}

	/**
	 * Depth first, returning the first JButton found, or null if there is none.
	 */
	private static Component find(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JButton) return c;
			if (c instanceof Container) {
				Component found = find((Container) c);
				if (found != null) return found;
			}
		}
		return null;
	}
}
