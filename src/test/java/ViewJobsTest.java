/*
 * Opens the analysis views from the main window's menus, on the example project or on small data
 * files written into a temporary copy of it, and checks what they draw. Most checks pick a
 * region's centre, map it to the pixel where a view draws it, and compare that pixel with the
 * colour the slider's band rules give for the region's value. Private fields of the views are read
 * by reflection, and modal dialogs are queued with clickLater and then found among the showing
 * windows. Each view is painted once after opening, since several checks read images that only a
 * paint fills.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleBiFunction;
import java.util.function.ToIntBiFunction;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The view jobs 13, 14, 17 to 21 of jobs.md, run from the main window's menus. */
class ViewJobsTest {
	@TempDir
	Path dir;

	/**
	 * Closes every window the test opened, so later tests find only their own dialogs.
	 */
	@AfterEach
	void close() throws Exception {
		ExampleProject.closeAll();
	}

	@Test
	void timeSeriesPlotDrawsLinesOrBoxesFollowsTheReferenceYearAndHighlightsAClickedRegion() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		TimeSeriesPlot view = view(frame, TimeSeriesPlot.class, "Views", "Time Series Plot");
		List<Component> parts = ParametersSettingTest.components(view.getContentPane(), new LinkedList<>());
		// The image labels come in component order: the first holds the map, the second the plot.
		List<BufferedImage> images = parts.stream().filter(c -> c instanceof JLabel && ((JLabel) c).getIcon() instanceof ImageIcon)
				.map(c -> (BufferedImage) ((ImageIcon) ((JLabel) c).getIcon()).getImage()).toList();
		BufferedImage map = images.get(0), plot = images.get(1);
		Slider slider = (Slider) field(view, "slider");
		// Region centre to map pixel: x doubles the centre's x and adds 20; y is negated because
		// screen y grows downwards, then hung from the slider's top. A centre (10, 5) with the
		// slider at y 300 lands on (40, 245).
		ToIntBiFunction<LaPath, Integer> at = (region, axis) -> (int) (axis == 0 ? centre(region)[0] * 2 + 20 : -centre(region)[1] * 2 + slider.getYStart() - 45);
		Color[] bands = {slider.getLowColor(), slider.getMidColor(), slider.getHighColor()};
		for (Color band : bands) assertTrue(TCmapsTest.holds(plot, band), "every band has its lines");

		SwingUtilities.invokeAndWait(() -> ParametersSettingTest.button(parts, "Box Plot").doClick());
		for (Color band : bands) assertFalse(TCmapsTest.holds(plot, band), "boxes are black");
		SwingUtilities.invokeAndWait(() -> ParametersSettingTest.button(parts, "Line Plot").doClick());

		// Choosing reference year index 3 must change the plot, and the map must then colour every
		// region by its value in that fourth year.
		int[] before = ParametersSettingTest.pixels(plot);
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) parts.stream().filter(c -> c instanceof JComboBox).findFirst().get()).setSelectedIndex(3));
		assertFalse(Arrays.equals(before, ParametersSettingTest.pixels(plot)), "the year marker moves");
		for (LaPath region : frame.getRegionList()) {
			assertEquals(bandColor(slider, value(frame, region, 3)), new Color(map.getRGB(at.applyAsInt(region, 0), at.applyAsInt(region, 1))));
		}

		LaPath picked = frame.getRegionList().get(6), other = frame.getRegionList().get(0);
		int x = at.applyAsInt(picked, 0), y = at.applyAsInt(picked, 1);
		// The click lands 2 pixels above the picked region's centre, on the map label.
		SwingUtilities.invokeAndWait(() -> ((Component) field(view, "Lb_map")).dispatchEvent(new MouseEvent((Component) field(view, "Lb_map"),
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y - 2, 1, false, MouseEvent.BUTTON1)));
		Color own = bandColor(slider, value(frame, picked, 3));
		// Exactly one band colour stays in the plot: the picked region's own.
		for (Color band : bands) assertEquals(band.equals(own), TCmapsTest.holds(plot, band), "only the picked line keeps its colour");
		assertTrue(TCmapsTest.holds(plot, Color.gray), "the other lines turn gray");
		assertEquals(own, new Color(map.getRGB(x, y)), "the picked region keeps its colour");
		assertEquals(Color.white, new Color(map.getRGB(at.applyAsInt(other, 0), at.applyAsInt(other, 1))), "the others are blank");

		// Options > main category 2003: a drag picks the lines now drawn, as in a view opened afresh
		SwingUtilities.invokeAndWait(() -> { frame.setMainCategory("2003"); new ParametersSetting(frame).doSelectedAll(); });
		TimeSeriesPlot[] fresh = new TimeSeriesPlot[1];
		SwingUtilities.invokeAndWait(() -> fresh[0] = new TimeSeriesPlot(frame));
		// The first line of a freshly built plot: element 0 is its ID, elements 1 and 2 hold its x
		// and y values; its third point is used as the drag target.
		LinkedList<?> line = (LinkedList<?>) ((List<?>) field(fresh[0], "linesList")).get(0);
		int lx = ((int[]) line.get(1))[2], ly = ((int[]) line.get(2))[2];
		assertTrue(drag(fresh[0], lx, ly).contains(line.get(0)));
		// The open view and the fresh one must pick the same IDs, so the open view has followed
		// the category change.
		assertEquals(drag(fresh[0], lx, ly), drag(view, lx, ly));

		// values up to 7.4: the axis reaches above them, so no line runs over the plot's top edge at y 30
		StringBuilder rows = new StringBuilder("ID,year,c1,c2\n");
		// Both value columns hold (6 * id + 2) / 10, from 0.8 for id 1 to 7.4 for id 12, in both
		// years.
		for (String year : new String[] {"2001", "2002"}) for (int id = 1; id <= 12; id++) rows.append(id + "," + year + "," + (6 * id + 2) / 10.0 + "," + (6 * id + 2) / 10.0 + "\n");
		String project = ExampleProject.copy(dir, "");
		// The copy's data file is replaced by the rows above before the project is opened.
		Files.writeString(dir.resolve("data.csv"), rows);
		TimeSeriesPlot small = view(ExampleProject.open(project), TimeSeriesPlot.class, "Views", "Time Series Plot");
		// A strip 28 pixels high at the plot's top, from x 40 across 631 pixels, all of which must
		// stay white.
		BufferedImage above = ((BufferedImage) ((ImageIcon) ((JLabel) field(small, "Lb_plot")).getIcon()).getImage()).getSubimage(40, 0, 631, 28);
		assertTrue(Arrays.stream(ParametersSettingTest.pixels(above)).allMatch(p -> p == Color.white.getRGB()));
	}

	/** Drags across the line plot from 2 px above (x, y) to 2 px below and returns the picked IDs. */
	private static Set<Object> drag(TimeSeriesPlot view, int x, int y) throws Exception {
		Component plot = (Component) field(view, "Lb_plot");
		SwingUtilities.invokeAndWait(() -> {
			plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, 0, x, y - 2, 1, false, MouseEvent.BUTTON1));
			plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, 0, 0, x, y + 2, 1, false, MouseEvent.BUTTON1));
		});
		// The keys are copied into a set, so comparisons ignore the order in which IDs were
		// highlighted.
		return new HashSet<>(((Map<?, ?>) field(view, "highLightedIDs")).keySet());
	}

	@Test
	void pairedDifferencePlotRedrawsForEachSortSchemeAndScaleAndStepsThroughTheYearPairs() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		PairedDifferencePlot view = view(frame, PairedDifferencePlot.class, "Views", "Paired Difference Plot");
		List<Component> parts = ParametersSettingTest.components(view.getContentPane(), new LinkedList<>());
		List<JComboBox<?>> boxes = parts.stream().filter(c -> c instanceof JComboBox).<JComboBox<?>>map(c -> (JComboBox<?>) c).toList();
		List<List<Integer>> drawings = new ArrayList<>();
		drawings.add(chart(view));
		// Sort orders by index, one drawing after each; together with the schemes and the global
		// scale every choice must give a distinct picture.
		for (int order : new int[] {0, 1, 3, 4, 5, 6, 7}) {
			SwingUtilities.invokeAndWait(() -> boxes.get(0).setSelectedIndex(order));
			drawings.add(chart(view));
		}
		for (int scheme = 1; scheme <= 2; scheme++) {
			int s = scheme;
			SwingUtilities.invokeAndWait(() -> boxes.get(1).setSelectedIndex(s));
			drawings.add(chart(view));
		}
		SwingUtilities.invokeAndWait(() -> ParametersSettingTest.button(parts, "Global Scale").doClick());
		drawings.add(chart(view));
		assertEquals(drawings.size(), drawings.stream().distinct().count(), "every choice draws differently");

		JSlider pairs = (JSlider) parts.stream().filter(c -> c instanceof JSlider).findFirst().get();
		// The step buttons are found by their tool tips.
		AbstractButton forward = (AbstractButton) parts.stream().filter(c -> c instanceof AbstractButton && "step forward".equals(((AbstractButton) c).getToolTipText())).findFirst().get();
		AbstractButton back = (AbstractButton) parts.stream().filter(c -> c instanceof AbstractButton && "step back".equals(((AbstractButton) c).getToolTipText())).findFirst().get();
		SwingUtilities.invokeAndWait(forward::doClick);
		assertEquals(1, pairs.getValue());
		assertEquals("c2 Des", boxes.get(0).getItemAt(4));
		Slider top = (Slider) field(view, "topSlider");
		for (LaPath region : frame.getRegionList()) {
			double[] c = centre(region);
			// On this view the map scale is 1.25 with offsets 40 and 3; the next year's frame lies
			// 150 pixels lower and the current year's 300 pixels lower.
			int x = (int) (c[0] * 1.25 + 40), y = (int) (-c[1] * 1.25 + 3);
			assertEquals(bandColor(top, value(frame, region, 2)), new Color(view.getMapImg().getRGB(x, y + 150)), "next year");
			assertEquals(bandColor(top, value(frame, region, 1)), new Color(view.getMapImg().getRGB(x, y + 300)), "current year");
		}
		// From pair 1, two steps back reach pair 0 and then wrap.
		SwingUtilities.invokeAndWait(() -> { back.doClick(); back.doClick(); });
		assertEquals(2, pairs.getValue(), "stepping back from the first pair wraps to the last");
		assertEquals("c4 Des", boxes.get(0).getItemAt(6));

		// Edit > Options > Ok with a year sort on the last pair: back to the first pair, the sort kept
		ExampleProject.clickLater(frame, "Edit", "Options");
		ParametersSetting options = ExampleProject.window(ParametersSetting.class);
		SwingUtilities.invokeAndWait(() -> ParametersSettingTest.button(ParametersSettingTest.components(options.getContentPane(), new LinkedList<>()), "Ok").doClick());
		assertFalse(options.isShowing());
		assertEquals(0, pairs.getValue());
		assertEquals("c2 Asc", boxes.get(0).getSelectedItem());

		// Paints the whole frame into an image of its size, so that its panels' own fills show up.
		BufferedImage shown = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> view.paint(shown.getGraphics())); // as when the system repaints the frame
		assertTrue(TCmapsTest.holds(shown, new Color(250, 250, 250)), "the frame's parts are painted");

		// 13 data rows, 12 regions: the local difference scale spans the regions' differences 2 to 24
		StringBuilder rows = new StringBuilder("ID,year,c1,c2\n");
		// c1 is 10 + id and c2 is 10 + 3 * id, so the difference is 2 * id: 2 for id 1, 24 for id
		// 12, and 26 for id 13, which has no region and must stay out of the scale; 13 is the
		// midpoint of 2 and 24.
		for (String year : new String[] {"2001", "2002"}) for (int id = 1; id <= 13; id++) rows.append(id + "," + year + "," + (10 + id) + "," + (10 + 3 * id) + "\n");
		String project = ExampleProject.copy(dir, "");
		Files.writeString(dir.resolve("data.csv"), rows);
		PairedDifferencePlot more = view(ExampleProject.open(project), PairedDifferencePlot.class, "Views", "Paired Difference Plot");
		// The first three ticks are skipped; each remaining tick's label is read by reflection.
		assertEquals(List.of("2", "13", "24"), ((List<?>) field(more, "scaleTicks")).stream().skip(3).map(tick -> field(tick, "label")).toList());
	}

	@Test
	void changeSeriesMapColoursTheChangeRowByTheChosenViewAndOpensItsFocusView() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		ChangeSeriesMap view = view(frame, ChangeSeriesMap.class, "Views", "Change Series Map");
		// Change-View is the default, so the first check expects it.
		assertChangeRow(frame, view, true, null);
		ExampleProject.click(view, "Views", "Unchanged-View");
		assertChangeRow(frame, view, false, null);
		ExampleProject.click(view, "Views", "Change-View");
		// The colour chooser is modal, so the menu click is queued and the dialog is handled by
		// pickColour.
		ExampleProject.clickLater(view, "Colors", "Low-Mixed-Color");
		Color mixed = new Color(1, 2, 3);
		pickColour(mixed);
		assertChangeRow(frame, view, true, mixed);

		ExampleProject.click(view, "Views", "Focus-View");
		// The focus view must be of the change-series kind and on screen.
		assertTrue(view.focusView instanceof FocusViewChangeSeries && view.focusView.isShowing());
	}

	/**
	 * The lower row shows each year's change to the next. Change-View: no change is gray, a move
	 * into the high or low band takes that band's colour, a move from high or low into mid the
	 * lighter colour of the way it went (or the picked mixed colour). Unchanged-View: only regions
	 * staying in one band show it.
	 */
	private static void assertChangeRow(TCmaps frame, ChangeSeriesMap view, boolean change, Color lowMixed) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Slider s = view.slider;
			double scale = frame.getMapScale();
			for (int year = 0; year < view.yearCount - 1; year++) {
				for (LaPath region : frame.getRegionList()) {
					Color expected = changeColour(s, value(frame, region, year), value(frame, region, year + 1), change, lowMixed);
					double[] c = centre(region);
					// The frame for a given year starts year * (width + padding) further right;
					// the extra third of a width moves the probe along the row.
					int x = (int) (c[0] * scale + view.xScreenOffset + year * (view.imageWidth + view.imageWidthPadding) + 10 + view.imageWidth / 3);
					// Adding one image height moves the probe into the lower, change row.
					int y = (int) (-c[1] * scale + 97 * scale + 10 + view.imageHeightPadding + view.imageHeight);
					// A region with no colour of its own is drawn in the default gray.
					assertEquals(expected == null ? DefaultSettings.graycolor : expected, new Color(view.map_img.getRGB(x, y)),
							"region " + region.getID() + ", year " + year);
				}
			}
		});
	}

	private static Color changeColour(Slider s, double value, double next, boolean change, Color lowMixed) {
		Color from = bandColor(s, value), to = bandColor(s, next);
		// Null, drawn gray, when a value lies in no band, or when the bands agree in Change-View
		// or differ in Unchanged-View. Otherwise Unchanged-View shows the band kept; Change-View
		// shows a high or low target band as is, a move from high into mid the lighter low colour
		// or the picked mixed one, and a move from low into mid the lighter high colour.
		return from == null || to == null || from.equals(to) == change ? null : !change ? to : !to.equals(s.getMidColor()) ? to
				: from.equals(s.getHighColor()) ? (lowMixed != null ? lowMixed : lighter(s.getLowColor())) : lighter(s.getHighColor());
	}

	private static Color lighter(Color c) {
		// Each channel doubled and capped at 255: (200, 40, 0) becomes (255, 80, 0).
		return new Color(Math.min(255, 2 * c.getRed()), Math.min(255, 2 * c.getGreen()), Math.min(255, 2 * c.getBlue()));
	}

	/** Picks the colour in the colour dialog that is showing and presses OK. */
	private static void pickColour(Color colour) throws Exception {
		JColorChooser chooser = inDialog(JColorChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setColor(colour);
			ParametersSettingTest.button(ParametersSettingTest.components(SwingUtilities.getWindowAncestor(chooser), new LinkedList<>()), "OK").doClick();
		});
		// Lets the repaint queued by the OK button run before the caller reads pixels.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Waits up to ten seconds for a showing dialog that holds a component of the given type. */
	private static <T extends Component> T inDialog(Class<T> type) throws Exception {
		// One hundred rounds of 100 ms; each round searches every showing dialog's components.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					for (Component c : ParametersSettingTest.components(window, new LinkedList<>())) {
						if (type.isInstance(c)) return type.cast(c);
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with a " + type.getName());
	}

	@Test
	void firstAndSecondDifferenceMapWithTwoYearsShowsTheErrorInstead() throws Exception {
		TCmaps frame = ExampleProject.open(twoYearProject());
		ExampleProject.clickLater(frame, "Views", "First and Second Difference Map");
		// The view reports its error in a modal option pane instead of opening.
		JOptionPane pane = inDialog(JOptionPane.class);
		Window dialog = SwingUtilities.getWindowAncestor(pane);
		assertEquals("At least 3 variables are required to create First and Second Difference Map.", pane.getMessage());
		// Setting the pane's value closes its dialog; the empty task after it waits until that has
		// happened.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.isShowing());
		// The refused view must not be added to the window's views.
		assertTrue(frame.getViews().stream().noneMatch(v -> v instanceof TwoDifferenceMap));
	}

	/**
	 * R-squared is the share of the drawn values' variance that lies between the groups (year
	 * frame by band). Frames c1 {0 x4, 50 x4, 100 x4} and c2 {10, 20 x3 each low; 80, 90 x3 each
	 * high}: mean 50, total 20000 + 15000, between 20000 + 2 * 6 * 35^2 = 34700, so 99.14 %. The
	 * column c3 is not drawn and must not count.
	 */
	@Test
	void cognosticRSquaredCountsTheDrawnValuesOnly() throws Exception {
		TCmaps frame = ExampleProject.open(twoYearProject());
		CognosticView view = view(frame, CognosticView.class, "Views", "Cognostic");
		assertEquals(" R-Squared = 99.14 %", view.getMapSubTitle());
		// Coarse Search bins these repeated values with empty bins, so several splits tie.
		ExampleProject.click(view, "Candidate-Views", "Coarse Search", "1");
		assertEquals(" R-Squared = 99.57 %", view.getMapSubTitle());
	}

	@Test
	void cognosticSplitsTheRegionsByTheChosenExplanatoryVariableAndItsCandidateSearches() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		CognosticView view = view(frame, CognosticView.class, "Views", "Cognostic");
		rSquared(view); // at most 100 %
		explain(view, "c2"); // a data variable: its column is left out of the frames
		// Frames draw columns 0, 2 and 3; every region is split by its own value in column 1.
		assertTiers(frame, view, new int[] {0, 2, 3}, (region, column) -> value(frame, region, 1));
		explain(view, "2002"); // the second category: each frame splits by the same column of 2002
		// With the second category as the explanatory variable, each frame splits by the same
		// column of the 2002 data.
		assertTiers(frame, view, new int[] {0, 1, 2, 3}, (region, column) -> Double.parseDouble(
				frame.getDataListForCategories("2002").get(region.getID().trim()).get(column).toString()));

		// (5 * id + 2) mod 12 gives each of the ids 1 to 12 a different value from 0 to 11, since
		// 5 and 12 share no factor: id 1 gets 7, id 12 gets 2.
		ToDoubleBiFunction<LaPath, Integer> external = (region, column) -> (5 * Integer.parseInt(region.getID().trim()) + 2) % 12;
		Path file = dir.resolve("ev.csv");
		// A two-column file of region ID and external value, one row per region.
		Files.writeString(file, "ID,ev\n" + String.join("\n", frame.getRegionList().stream().map(r -> r.getID().trim() + "," + (int) external.applyAsDouble(r, 0)).toList()));
		ExampleProject.clickLater(view, "Candidate-Views", "Explanatory Variable", "External data...");
		JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		// The external file has just become the explanatory variable, so only a paint is needed.
		explain(view, null);
		assertTiers(frame, view, new int[] {0, 1, 2, 3}, external);

		// The explanatory values are 0..11, region 2 has the 0. Coarse Search splits at the bounds
		// 1, 3, 5, 7, 9: best 3|7, then 3|5; Fine Search between any two values: best 0|1. Both
		// need the 0 to be counted.
		double[] best = new double[3];
		String[][] searches = {{"Coarse Search", "1"}, {"Coarse Search", "2"}, {"Fine Search", "1"}};
		for (int i = 0; i < 3; i++) {
			ExampleProject.click(view, "Candidate-Views", searches[i][0], searches[i][1]);
			best[i] = rSquared(view);
		}
		// The exact percentages of the three searches, in the order they ran.
		assertArrayEquals(new double[] {10.75, 8.78, 31.35}, best);
	}

	/** Per year: the main category on top, the second below, and the change between them (Change-View rule) in the middle. */
	@Test
	void interposedChangePlotShowsEachYearOfBothCategoriesAndTheirChange() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		InterposedChangePlot view = view(frame, InterposedChangePlot.class, "Two-way", "Interposed Change Plot");
		SwingUtilities.invokeAndWait(() -> {
			double scale = frame.getMapScale();
			// Four years, each shown as a column of three rows.
			for (int year = 0; year < 4; year++) {
				for (LaPath region : frame.getRegionList()) {
					double main = value(frame, region, year);
					double second = Double.parseDouble(frame.getDataListForCategories("2002").get(region.getID().trim()).get(year).toString());
					Color[] expected = {bandColor(view.slider, main), changeColour(view.slider, main, second, true, null), bandColor(view.slider, second)};
					double[] c = centre(region);
					// Each year takes two frame widths, twice the step of a plain series.
					int x = (int) (c[0] * scale + view.xScreenOffset + 2 * year * (view.imageWidth + view.imageWidthPadding) + 10);
					for (int row = 0; row < 3; row++) {
						// The three rows sit one image height apart with no padding between them.
						int y = (int) (-c[1] * scale + 97 * scale + 10 + view.imageHeightPadding) + row * view.imageHeight;
						// A missing value shows in the default gray in the change row and in the
						// view's own missing colour in the two category rows.
						Color missing = row == 1 ? DefaultSettings.graycolor : view.missingValueColor;
						assertEquals(expected[row] == null ? missing : expected[row], new Color(view.map_img.getRGB(x, y)),
								"year " + year + ", region " + region.getID() + ", row " + row);
					}
				}
			}
		});
		assertRedrawsWithNoRiskListInUse(frame, view);
	}

	/** Data preparation with no risk list in use takes the second category's again and draws the same. */
	private static void assertRedrawsWithNoRiskListInUse(TCmaps frame, TemplateInterface view) throws Exception {
		JFrame window = (JFrame) view;
		// The first paint fixes the reference image before the risk list is cleared.
		SwingUtilities.invokeAndWait(() -> window.paint(window.getGraphics()));
		int[] drawn = ParametersSettingTest.pixels(view.getMapImg());
		SwingUtilities.invokeAndWait(() -> {
			frame.setRiskDataListInUse(null);
			view.dataPreparation();
			window.paint(window.getGraphics());
		});
		// Clearing the risk list and preparing the data again must reproduce the same pixels.
		assertArrayEquals(drawn, ParametersSettingTest.pixels(view.getMapImg()));
	}

	@Test
	void subsetCrossPlotAlignsColoursAndSharesOrSeparatesItsSliders() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		SubsetCrossPlot view = view(frame, SubsetCrossPlot.class, "Two-way", "Subset Cross Plot");
		List<List<Integer>> drawings = new ArrayList<>();
		// Each alignment menu item is clicked in turn and the map's pixels are recorded after it.
		for (String alignment : new String[] {"1/2 map", "0", "1 map"}) {
			ExampleProject.click(view, "Alignment", alignment);
			drawings.add(Arrays.stream(ParametersSettingTest.pixels(view.getMapImg())).boxed().toList());
		}
		assertEquals(3, drawings.stream().distinct().count(), "each alignment draws differently");

		Color combined = new Color(1, 2, 3);
		// The colour is checked absent first, so finding it later proves the pick reached the map.
		assertFalse(TCmapsTest.holds(view.getMapImg(), combined));
		ExampleProject.clickLater(view, "Colors", "Combined Color");
		pickColour(combined);
		assertTrue(TCmapsTest.holds(view.getMapImg(), combined), "regions in both subsets");

		Slider top = (Slider) field(view, "topSlider"), bottom = (Slider) field(view, "bottomSlider");
		ExampleProject.click(view, "Sliders", "Individual Sliders");
		// With individual sliders the two lower limits must differ, one per category.
		assertNotEquals(top.getLowerCriticalValue(), bottom.getLowerCriticalValue(), "each slider spans its own category");
		ExampleProject.click(view, "Sliders", "Shared Sliders");
		// Switching back to shared sliders makes both limits equal again.
		assertEquals(top.getLowerCriticalValue(), bottom.getLowerCriticalValue());
		assertEquals(top.getUpperCriticalValue(), bottom.getUpperCriticalValue());
		assertRedrawsWithNoRiskListInUse(frame, view);
	}

	/** Candidate-Views > Explanatory Variable > name (none: already chosen), then a paint. */
	private static void explain(CognosticView view, String name) throws Exception {
		// With a null name only the paint runs, for a variable chosen another way.
		if (name != null) ExampleProject.click(view, "Candidate-Views", "Explanatory Variable", name);
		SwingUtilities.invokeAndWait(() -> view.paint(view.getGraphics()));
	}

	/** The R-squared in the subtitle, a percentage. */
	private static double rSquared(CognosticView view) {
		String subtitle = view.getMapSubTitle();
		// The pattern demands two decimals, so a subtitle in any other form fails here first.
		assertTrue(subtitle.matches(" R-Squared = \\d+\\.\\d\\d %"), subtitle);
		// Everything but digits and the point is stripped: " R-Squared = 99.14 %" gives 99.14.
		double percent = Double.parseDouble(subtitle.replaceAll("[^0-9.]", ""));
		assertTrue(percent <= 100, subtitle);
		return percent;
	}

	/**
	 * Frame f draws the data column columns[f]; each region is coloured by its value in the row
	 * (high, mid, low) of its explanatory value's band and gray in the other rows.
	 */
	private static void assertTiers(TCmaps frame, CognosticView view, int[] columns, ToDoubleBiFunction<LaPath, Integer> explanatory) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Slider ev = (Slider) field(view, "EVSlider");
			double scale = frame.getMapScale();
			// The view must draw exactly one frame per listed column.
			assertEquals(columns.length, view.yearCount);
			for (int f = 0; f < columns.length; f++) {
				for (LaPath region : frame.getRegionList()) {
					double e = explanatory.applyAsDouble(region, columns[f]);
					// -1 when the explanatory value lies in no band, so every row of that region
					// is expected gray.
					int tier = ev.isInHighRange(e) ? 0 : ev.isInMidRange(e) ? 1 : ev.isInLowRange(e) ? 2 : -1;
					double[] c = centre(region);
					for (int t = 0; t < 3; t++) {
						int x = (int) (c[0] * scale + view.xScreenOffset + f * (view.imageWidth + view.imageWidthPadding) + 10);
						// The three rows of a frame are spaced by image height plus padding.
						int y = (int) (-c[1] * scale + 97 * scale + 10 + view.imageHeightPadding) + t * (view.imageHeight + view.imageHeightPadding);
						assertEquals(t == tier ? bandColor(view.slider, value(frame, region, columns[f])) : DefaultSettings.graycolor,
								new Color(view.map_img.getRGB(x, y)), "frame " + f + ", region " + region.getID() + ", row " + t);
					}
				}
			}
		});
	}

	/** The example's regions with two years, 2001 and 2002, and three value columns. */
	private String twoYearProject() throws Exception {
		StringBuilder data = new StringBuilder("ID,year,c1,c2,c3\n");
		for (String year : new String[] {"2001", "2002"}) {
			for (int id = 1; id <= 12; id++) {
				// c1 is 0 for ids 1 to 4, 50 for 5 to 8 and 100 for 9 to 12; c2 is 10, 20, 80 or
				// 90 by groups of three ids; c3 alternates 100 and 0 between odd and even ids.
				data.append(id + "," + year + "," + (id - 1) / 4 * 50 + "," + new int[] {10, 20, 80, 90}[(id - 1) / 3] + "," + id % 2 * 100 + "\n");
			}
		}
		Files.writeString(dir.resolve("data.csv"), data);
		for (String file : new String[] {"example.project", "regions.txt", "outline.txt"}) {
			// The project, region and outline files are copied from the examples directory,
			// relative to the working directory.
			Files.copy(Path.of("examples", file), dir.resolve(file));
		}
		return dir.resolve("example.project").toString();
	}

	private static List<Integer> chart(PairedDifferencePlot view) {
		// Boxed into a list so drawings can be compared with equals and distinct.
		return Arrays.stream(ParametersSettingTest.pixels(view.getChartImg())).boxed().toList();
	}

	/** Picks the menu item, then paints the view it opened once. */
	private static <T extends Window> T view(TCmaps frame, Class<T> type, String... menu) throws Exception {
		ExampleProject.click(frame, menu);
		T view = type.cast(frame.getViews().stream().filter(type::isInstance).findFirst().get());
		// The first paint fills the images the checks read.
		SwingUtilities.invokeAndWait(() -> view.paint(view.getGraphics()));
		return view;
	}

	private static Object field(Object owner, String name) {
		try {
			// Looks only at fields declared by the object's own runtime class, not at those of its
			// superclasses; any failure becomes an assertion error.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Color bandColor(Slider s, double value) {
		// High is tested first, then mid, then low; null when the value lies in no band.
		return s.isInHighRange(value) ? s.getHighColor() : s.isInMidRange(value) ? s.getMidColor() : s.isInLowRange(value) ? s.getLowColor() : null;
	}

	private static double value(TCmaps frame, LaPath region, int year) {
		// The region's ID is trimmed before lookup, and the year index selects the column of its
		// row in the data in use.
		return Double.parseDouble(frame.getDataListInUSe().get(region.getID().trim()).get(year).toString());
	}

	private static double[] centre(LaPath region) {
		// The midpoint of the path's first and third points; for a ring that runs round a
		// rectangle corner by corner, these are opposite corners, so the point lies inside the
		// region.
		double[] first = (double[]) region.get(0), third = (double[]) region.get(2);
		return new double[] {(first[0] + third[0]) / 2, (first[1] + third[1]) / 2};
	}
}
