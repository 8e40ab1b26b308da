/*
 * Tests that drive the main window through its menus, toolbar and dialogs on the example project,
 * then check the views it opens, the pixels of its map image, the project file the wizard writes
 * and the PNG the toolbar saves. Each test opens a project through ExampleProject, picks menu
 * items by their labels and reads results back on the event thread with invokeAndWait. The
 * AfterEach closes every window, so one test's views never add to another's counts. The helper
 * firstCell finds where drawing starts in a map row, and choose works a modal file chooser from
 * the test thread.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {
	/**
	 * Made absolute so the paths put into choosers and project files do not depend on later
	 * changes of folder.
	 */
	private static final File EXAMPLES = new File("examples").getAbsoluteFile();

	@AfterEach
	void close() throws Exception {
		// Without this, windows left by one test would still be listed by later tests' getViews
		// calls.
		ExampleProject.closeAll();
	}

	@Test
	void everyViewsAndTwoWayItemOpensItsView() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		// Each row gives the menu, the item label and the exact view class that item must add;
		// there are nine rows.
		Object[][] items = {{"Views", "Time Series Plot", TimeSeriesPlot.class},
				{"Views", "Paired Difference Plot", PairedDifferencePlot.class}, {"Views", "Stratified Map", RegionMoveMap.class},
				{"Views", "Binary Map", BinaryMap.class}, {"Views", "Change Series Map", ChangeSeriesMap.class},
				{"Views", "First and Second Difference Map", TwoDifferenceMap.class}, {"Views", "Cognostic", CognosticView.class},
				{"Two-way", "Interposed Change Plot", InterposedChangePlot.class}, {"Two-way", "Subset Cross Plot", SubsetCrossPlot.class}};
		for (Object[] item : items) {
			ExampleProject.click(frame, (String) item[0], (String) item[1]);
			// The match is on the exact class, so a view of a subclass would not count as the one
			// the item asked for.
			Window view = (Window) frame.getViews().stream().filter(v -> v.getClass() == item[2]).findFirst()
					.orElseThrow(() -> new AssertionError(item[1] + " opened no view"));
			assertTrue(view.isShowing(), (String) item[1]);
		}
		// Ten views: the one the main window already shows on open (see the wizard test, where it
		// is the only view) plus the nine opened here.
		assertEquals(10, frame.getViews().size());
	}

	@Test
	void mapAlignmentShiftsTheRisingAndFallingBands() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		// One map band's width in pixels, truncated; the expected shifts are built from it.
		int width = (int) (frame.getLongitudeWidth() * frame.getMapScale());
		// The vertical stride between bands: band height plus 10. Rows 6, height + 6 and 2 *
		// height + 6 fall in the rising, current and falling bands.
		int height = (int) (frame.getLatitudeHeight() * frame.getMapScale()) + 10;
		// Worked example: with a band width of 200, "1 map" expects the outer bands shifted 215
		// pixels right of the current band, "1/2 map" 100 and "0" none.
		Map<String, Integer> shifts = Map.of("0", 0, "1 map", width + 15, "1/2 map", width / 2);
		for (String item : List.of("0", "1 map", "1/2 map")) {
			ExampleProject.click(frame, "Edit", "Map alignment", item);
			SwingUtilities.invokeAndWait(() -> {
				BufferedImage map = frame.getMapImg();
				// Shifts are measured against the current band's first drawn pixel, not against x
				// = 0, so the band's own margin cancels out.
				int current = firstCell(map, height + 6);
				assertEquals(shifts.get(item), firstCell(map, 6) - current, item + ": rising band");
				assertEquals(shifts.get(item), firstCell(map, 2 * height + 6) - current, item + ": falling band");
			});
		}
	}

	/** The first x of a row that is neither the cleared edge, the frame line nor the band background. */
	private static int firstCell(BufferedImage map, int y) {
		// A pixel counts as background if it matches the row's pixel at x = 0, black or the panel
		// background colour.
		List<Integer> background = List.of(map.getRGB(0, y), Color.black.getRGB(),
				DefaultSettings.PanelBackgroundColor.getRGB());
		int x = 0;
		while (background.contains(map.getRGB(x, y))) x++;
		return x;
	}

	@Test
	void newProjectWizardWritesAndOpensTheProject(@TempDir Path dir) throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		TemplateInterface shown = frame.getViews().get(0);
		ExampleProject.click(frame, "File", "New");
		newProjectWiz wizard = ExampleProject.window(newProjectWiz.class);
		List<Component> parts = Arrays.asList(wizard.getContentPane().getComponents());
		List<AbstractButton> buttons = parts.stream().filter(c -> c instanceof AbstractButton).map(c -> (AbstractButton) c).toList();
		// invokeLater, not invokeAndWait, because the handler shows a modal message that would
		// block the test thread; the fifth button in content order is Ok.
		SwingUtilities.invokeLater(buttons.get(4)::doClick); // Ok before a data file is chosen
		JDialog message = ExampleProject.window(JDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Please choose a data file.", ((JOptionPane) message.getContentPane().getComponent(0)).getMessage());
			message.dispose();
		});
		// An empty task on the event queue lets the Ok handler finish after its message closes, so
		// the checks below see its result.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(wizard.isShowing());
		assertEquals(List.of(shown), frame.getViews()); // the open project is kept
		// The region file is kept to compare with the wizard's text field and with the line
		// written into the project file.
		File regions = new File(EXAMPLES, "regions.txt");
		choose(buttons.get(0), new File(EXAMPLES, "data.csv")); // data, region, reference, save to
		choose(buttons.get(1), regions);
		choose(buttons.get(2), new File(EXAMPLES, "outline.txt"));
		choose(buttons.get(3), dir.resolve("new").toFile());
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> combos = parts.stream().filter(c -> c instanceof JComboBox).map(c -> (JComboBox) c).toList();
			assertEquals("ID", combos.get(0).getSelectedItem());
			assertFalse(combos.get(2).isEnabled()); // map key: a .txt region map has none
			// The text field placed just before the region button in the content pane holds the
			// chosen region path.
			assertEquals(regions.getPath(), ((JTextField) parts.get(parts.indexOf(buttons.get(1)) - 1)).getText());
			combos.get(1).setSelectedItem("year");
			assertEquals("year", combos.get(1).getSelectedItem());
			buttons.get(4).doClick(); // Ok
		});
		// Saving to "new" in the temporary folder must write new.project there with the region
		// file's full path.
		assertTrue(Files.readAllLines(dir.resolve("new.project")).contains("Region_polygons: " + regions));
		assertFalse(wizard.isShowing());
		// The categories are taken from the chosen time column, here year, giving 2001 to 2004.
		assertArrayEquals(new String[] {"2001", "2002", "2003", "2004"}, frame.getCategories());
		// The new project replaces the earlier view with a new main map view.
		assertInstanceOf(RisingFallingMap1.class, frame.getViews().get(0));
		assertNotSame(shown, frame.getViews().get(0));
		assertEquals(12, frame.getRegionList().size());
	}

	@Test
	void toolbarPrintSavesTheMapAsPngAndOpenKeepsTheToolbar(@TempDir Path dir) throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
		assertSame(frame.graphPanel, layout.getLayoutComponent(BorderLayout.CENTER));
		JToolBar toolbar = (JToolBar) layout.getLayoutComponent(BorderLayout.NORTH);
		assertTrue(toolbar.isShowing());
		BufferedImage[] shown = new BufferedImage[3]; // the images as printed: the window may still be resized and redrawn
		// The images are captured in the approval step, on the event thread, so they are the ones
		// the print handler writes.
		choose((AbstractButton) toolbar.getComponent(0), dir.resolve("map").toFile(), () -> {
			shown[0] = frame.getMapImg(); shown[1] = frame.getTitleImg(); shown[2] = frame.getYearLabelImg(); });
		BufferedImage png = ImageIO.read(dir.resolve("map.png").toFile());
		BufferedImage map = shown[0];
		// In the PNG the map starts below the title and year label images plus a 4-pixel gap.
		int top = shown[1].getHeight() + shown[2].getHeight() + 4;
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				// The map pixel's alpha is forced to opaque before comparing, so only the colour
				// must match the PNG.
				assertEquals(map.getRGB(x, y) | 0xff000000, png.getRGB(x, top + y), "map pixel " + x + "," + y);
			}
		}
	}

	@Test
	void automaticDigitsFollowTheLargestValue(@TempDir Path dir) throws Exception {
		Path project = dir.resolve("digits.project");
		Files.writeString(project, "Region_data: data.csv\nRegion_polygons: " + new File(EXAMPLES, "regions.txt")
				+ "\nData_Key: ID\n");
		// Worked cases: a largest value of 9.99 gives 2 digits, 10 and 19.99 give 1, and 20 gives
		// 0; the -3 in c1 is smaller in size than each of these.
		Map<String, Integer> digits = Map.of("9.99", 2, "10", 1, "19.99", 1, "20", 0);
		for (Map.Entry<String, Integer> max : digits.entrySet()) {
			// The data file is rewritten before each open; the project names it as data.csv beside
			// the project file.
			Files.writeString(dir.resolve("data.csv"), "ID,c1,c2\n1,-3," + max.getKey() + "\n2,0,1\n");
			// Map.of iterates in no fixed order, but each case opens a fresh project, so the order
			// does not matter.
			assertEquals(max.getValue(), ExampleProject.open(project.toString()).getDataDigits(), "max " + max.getKey());
		}
	}

	/**
	 * Presses a button that opens a file chooser, picks the file there and waits for the button's
	 * handler; the given step runs just before the handler goes on.
	 */
	private static void choose(AbstractButton button, File file, Runnable... atApproval) throws Exception {
		// Clicked later because the chooser is modal and would block the test thread until closed.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = (JFileChooser) ExampleProject.window(JDialog.class).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			// The extra steps run on the event thread right after approval, before the handler
			// goes on with the chosen file.
			for (Runnable step : atApproval) step.run();
		});
		SwingUtilities.invokeAndWait(() -> { }); // the handler goes on once the chooser has closed
	}
}
