/*
 * Opens the example project's main window, reaches each analysis view through its menu, and checks
 * that the view draws in the expected default colours, keeps saved settings and reacts to its
 * controls. Each test gets its view from the view helper, which clicks the menu path, waits
 * briefly, takes the newest entry of the main window's view list, gives it a usable size and
 * paints it once on the event thread. Tests that change data or settings first copy the project
 * into the temporary folder, so the shared example project is only opened, never edited.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewsTest {
	@TempDir
	Path dir;

	/**
	 * Runs after every test, failed ones included, so windows opened by one test are closed before
	 * the next starts.
	 */
	@AfterEach
	void close() throws Exception {
		ExampleProject.closeAll();
	}

	@Test
	void everyRegionViewDrawsItsRegions() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		Object[][] views = { // the menu item and a colour its regions take with the default settings
				{"Views", "Stratified Map", DefaultSettings.RegionMove_sliderHighColor},
				{"Views", "Binary Map", DefaultSettings.graycolor}, // no band picked: every region gray
				{"Views", "Change Series Map", DefaultSettings.ChangeSeries_sliderHighColor},
				{"Views", "First and Second Difference Map", DefaultSettings.TwoDiffereces_topSliderHighColor},
				{"Views", "Cognostic", DefaultSettings.Cognostic_sliderHighColor},
				{"Two-way", "Interposed Change Plot", DefaultSettings.InterposedChange_sliderHighColor},
				{"Two-way", "Subset Cross Plot", DefaultSettings.SubsetCross_topSliderMidColor}};
		// A colour only has to appear somewhere in the map image, not fill it; the item name is
		// the assertion message, so a failure names the view.
		for (Object[] item : views) {
			TemplateInterface view = view(frame, (String) item[0], (String) item[1]);
			assertTrue(TCmapsTest.holds(view.getMapImg(), (Color) item[2]), (String) item[1]);
		}
	}

	@Test
	void saveThenOpenRestoresCognosticSettingsIntoTheCognosticView() throws Exception {
		// An empty second argument copies the project without extra setting lines.
		String project = ExampleProject.copy(dir, "");
		TCmaps frame = ExampleProject.open(project);
		CognosticView view = view(frame, "Views", "Cognostic");
		Color changed = new Color(12, 34, 56);
		// The colour is set on the event thread and waited for, so Save sees the change.
		SwingUtilities.invokeAndWait(() -> view.slider.setHighColor(changed));
		ExampleProject.click(frame, "File", "Save");
		// Checks that the saved file holds the Cognostic colour entry before reopening depends on
		// it.
		assertTrue(Files.readString(Path.of(project)).contains("COG_slider_colors:"));

		TCmaps reopened = ExampleProject.open(project);
		assertEquals(changed, ((CognosticView) view(reopened, "Views", "Cognostic")).slider.getHighColor());
		// The Stratified Map must still show its default colour, which shows the saved colour
		// reached only the Cognostic view.
		RegionMoveMap stratified = view(reopened, "Views", "Stratified Map");
		assertEquals(DefaultSettings.RegionMove_sliderHighColor, stratified.slider.getHighColor());
	}

	@Test
	void firstAndSecondDifferenceMapOpensWithABlankCellInTheMainCategory() throws Exception {
		String project = ExampleProject.copy(dir, "");
		Path data = dir.resolve("data.csv");
		// The leading newline ties the match to the start of a row, and the replacement empties
		// the value after 39 in that row.
		Files.writeString(data, Files.readString(data).replace("\n5,2001,39,34,", "\n5,2001,39,,"));
		TCmaps frame = ExampleProject.open(project);
		TwoDifferenceMap view = view(frame, "Views", "First and Second Difference Map");
		assertTrue(view.isShowing()); // a failed constructor leaves the window unbuilt and hidden
		assertTrue(TCmapsTest.holds(view.map_img, DefaultSettings.TwoDiffereces_midSliderHighColor));
	}

	@Test
	void pairedDifferenceFastButtonsWrapWithinTheYearPairs() throws Exception {
		String threeYears = ExampleProject.copy(dir, "");
		Path data = dir.resolve("data.csv");
		// The data file of the copied project is rewritten in place, without the 2004 rows, before
		// that project is opened.
		Files.write(data, Files.readAllLines(data).stream().filter(l -> !l.contains(",2004,")).toList());
		// pairs 0..1: two steps come back to the same pair
		assertFastSteps(threeYears, new int[] {0, 0}, new int[] {0, 0});
		// pairs 0..2
		assertFastSteps(ExampleProject.EXAMPLE, new int[] {2, 1, 0}, new int[] {1, 2, 0});
	}

	/**
	 * Each button is clicked once per expected value, fast forward first, so fast back starts
	 * where forward ended: with pairs 0..2 forward lands on 2, 1 and 0, and back then gives 1, 2
	 * and 0.
	 */
	private void assertFastSteps(String project, int[] forward, int[] back) throws Exception {
		PairedDifferencePlot view = view(ExampleProject.open(project), "Views", "Paired Difference Plot");
		List<Component> parts = ParametersSettingTest.components(view.getContentPane(), new ArrayList<>());
		JSlider slider = (JSlider) parts.stream().filter(c -> c instanceof JSlider).findFirst().get();
		for (String tip : new String[] {"fast forward", "fast back"}) {
			JButton button = (JButton) parts.stream()
					.filter(c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText())).findFirst().get();
			for (int expected : tip.equals("fast back") ? back : forward) {
				// Click and repaint run as one event-thread task, so both are done before the
				// slider value is read.
				SwingUtilities.invokeAndWait(() -> { button.doClick(); view.paint(view.getGraphics()); });
				assertEquals(expected, slider.getValue(), tip);
			}
		}
	}

	@Test
	void timeSeriesPlotDrawsTheBarInTheSavedPercents() throws Exception {
		TimeSeriesPlot view = view(ExampleProject.open(ExampleProject.copy(dir, "TSP_slider_percents: 0.2;0.5\n")), "Views", "Time Series Plot");
		Field field = TimeSeriesPlot.class.getDeclaredField("slider"); // no accessor
		field.setAccessible(true);
		Slider slider = (Slider) field.get(view);
		// Lengths are turned into fractions of the whole slider and compared with the saved 0.2
		// and 0.5, within one hundredth.
		assertEquals(0.2, slider.getLowLength() / (double) slider.getWholeLength(), 0.01);
		assertEquals(0.5, slider.getHighLength() / (double) slider.getWholeLength(), 0.01);
	}

	@Test
	void viewRedrawsWithNullSliderTitles() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		frame.setMapSubTitle(null); // the view opens without a subtitle
		RegionMoveMap view = view(frame, "Views", "Stratified Map");
		// The slider pixels are taken before the titles are cleared, so the comparison can prove a
		// redraw.
		int[] before = ParametersSettingTest.pixels(view.slider_img);
		SwingUtilities.invokeAndWait(() -> { // a view's slider may carry no titles at all
			view.setSliderTitle(null);
			view.setSliderSubTitle(null);
			view.paint(view.getGraphics());
		});
		assertFalse(Arrays.equals(before, ParametersSettingTest.pixels(view.slider_img))); // the titles are gone
		// A single left click at (2, 2) on the title panel must be handled without throwing while
		// both titles are null.
		SwingUtilities.invokeAndWait(() -> view.titlePanel.dispatchEvent(new MouseEvent(view.titlePanel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1))); // beside the title
	}

	/** Picks a menu item of the main window and paints the view it opened. */
	@SuppressWarnings("unchecked")
	private static <T> T view(TCmaps frame, String... path) throws Exception {
		ExampleProject.click(frame, path);
		// Pending drawing is flushed and the short sleep gives the menu action time to open its
		// window before it is looked up.
		Toolkit.getDefaultToolkit().sync();
		Thread.sleep(100);
		// The one-element array lets the event-thread lambda hand the window back to this thread.
		JFrame[] view = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = (JFrame) frame.getViews().getLast();
			if (view[0].getHeight() < 100) { // without a window manager (xvfb) the packed size sometimes stays
				view[0].setSize(1024, 720);
			}
			// One paint before returning, so callers inspect a window that has been drawn at least
			// once.
			view[0].paint(view[0].getGraphics());
		});
		return (T) view[0];
	}
}
