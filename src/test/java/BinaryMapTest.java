/*
 * Drives the Binary Map view through a real main window on the Swing event thread and checks the
 * pixels it draws. Each test opens a project with ExampleProject, opens the view through the menu
 * handler and paints it once. Slider clicks are dispatched as synthetic mouse events, and
 * assertMap and assertFocusView sample the centre of every region, comparing it with the colour
 * bandColor derives from the slider and the data in use. One test saves and reopens a copied
 * project to check that slider colours persist, and closeAll disposes every window after each
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryMapTest {

	@AfterEach
	void close() throws Exception {
		ExampleProject.closeAll();
	}

	@Test
	void pickedBandIsColouredAndEverythingElseGray() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		BinaryMap view = openBinaryMap(frame);
		// The bands are clicked in turn on the same view, so each click must replace the previous
		// pick; the map is checked after every click.
		for (String band : new String[] {"low", "mid", "high"}) {
			clickSlider(view, band);
			assertEquals(band, view.slider.getBarEntered());
			assertMap(frame, view, band);
		}
		// A click 20 pixels left of the slider start hits no bar, so no band is picked and every
		// region must be drawn gray.
		clickSlider(view, null);
		assertMap(frame, view, null);
	}

	@Test
	void saveWritesBinaryMapLinesAndOpenRestoresItsColours(@TempDir Path dir) throws Exception {
		// With no extra lines the copy equals the example, and Save writes into the temporary
		// folder.
		Path copy = Path.of(ExampleProject.copy(dir, ""));
		TCmaps frame = ExampleProject.open(copy.toString());
		BinaryMap view = openBinaryMap(frame);
		Color changed = new Color(12, 34, 56);
		SwingUtilities.invokeAndWait(() -> {
			view.slider.setHighColor(changed);
			frame.new MenuItemHandler().actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Save"));
		});
		// The saved project must hold a slider colour line that ends with the changed high
		// colour's components.
		assertTrue(Files.readAllLines(copy).stream().anyMatch(l -> l.startsWith("BM_slider_colors:") && l.endsWith("12 34 56")));

		// Reopening reads the file in a new window: the high colour must come back as changed and
		// the other two unchanged.
		BinaryMap reopened = openBinaryMap(ExampleProject.open(copy.toString()));
		assertEquals(changed, reopened.slider.getHighColor());
		assertEquals(view.slider.getMidColor(), reopened.slider.getMidColor());
		assertEquals(view.slider.getLowColor(), reopened.slider.getLowColor());
	}

	@Test
	void focusViewMenuOpensFocusViewOfPickedBand() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		BinaryMap view = openBinaryMap(frame);
		clickSlider(view, "high");
		ExampleProject.click(view, "Views", "Focus-View");
		FocusViewTemplate focus = view.focusView;
		assertInstanceOf(FocusViewBinarymap.class, focus);
		// The focus view shares the view's slider object, so a band picked on the main view also
		// changes what the focus view draws.
		assertSame(view.slider, focus.slider);
		// Waits up to five seconds (100 times 50 ms) for the first paint to set the animation
		// label's icon.
		for (int i = 0; i < 100 && focus.Lb_animation.getIcon() == null; i++) Thread.sleep(50); // first paint
		assertFocusView(frame, focus, "high", 0);

		clickSlider(view, "low"); // the open focus view follows the picked band
		assertFocusView(frame, focus, "low", 0);

		// Play moves the slider on the event thread to the last pair; a repaint keeps that page.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// Records for each slider change whether it ran on the event thread; Play must make
		// exactly two changes, both on it.
		focus.jSlider.addChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		SwingUtilities.invokeAndWait(() -> focus.startBtn.doClick());
		// The play thread sets its field to null when done; this waits up to five seconds for
		// that.
		for (int i = 0; i < 100 && focus.thread != null; i++) Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> focus.paint(focus.getGraphics()));
		assertEquals(List.of(true, true), onEventThread);
		assertFocusView(frame, focus, "low", 2);
	}

	/** Views > Binary Map, then the first paint. */
	private static BinaryMap openBinaryMap(TCmaps frame) throws Exception {
		// The one-element array carries the view out of the lambda, whose captured locals must be
		// effectively final.
		BinaryMap[] view = new BinaryMap[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.new MenuItemHandler().actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Binary Map"));
			// get throws if the menu handler added no BinaryMap to the frame's views.
			view[0] = (BinaryMap) frame.getViews().stream().filter(v -> v instanceof BinaryMap).findFirst().get();
			// One paint fills map_img, which assertMap reads.
			view[0].paint(view[0].getGraphics());
		});
		return view[0];
	}

	/** A single left click on the middle of a slider bar, or beside the bars for null. */
	private static void clickSlider(BinaryMap view, String band) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Slider s = view.slider;
			// The bars lie end to end from getXStart in the order low, mid, high; with low length
			// 100 and mid length 80 the mid click lands at start + 100 + 40.
			int x = s.getXStart() + (band == null ? -20
					: band.equals("low") ? s.getLowLength() / 2
					: band.equals("mid") ? s.getLowLength() + s.getMidLength() / 2
					: s.getLowLength() + s.getMidLength() + s.getHighLength() / 2);
			int y = s.getYStart() + s.getThickness() / 2 + 2; // the listener subtracts 2
			// Click count 1 and BUTTON1 meet the BinaryMap listener's test for a single left
			// click.
			view.sliderPanel.dispatchEvent(new MouseEvent(view.sliderPanel, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Checks the centre of every region in every year's map. */
	private static void assertMap(TCmaps frame, BinaryMap view, String band) throws Exception {
		// counts[0] collects gray regions, counts[1] coloured ones.
		int[] counts = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			double scale = frame.getMapScale();
			for (int year = 0; year < view.yearCount; year++) {
				for (LaPath region : frame.getRegionList()) {
					double[] c = centre(region);
					// Each year's map lies imageWidth + imageWidthPadding further right, so the
					// same region centre is sampled once per year.
					int x = (int) (c[0] * scale + view.xScreenOffset + year * (view.imageWidth + view.imageWidthPadding) + 10);
					int y = (int) (-c[1] * scale + 97.0 * scale + 10.0 + view.imageHeightPadding);
					Color expected = bandColor(view.slider, band, value(frame, region, year));
					counts[expected == null ? 0 : 1]++;
					assertEquals(expected == null ? DefaultSettings.graycolor : expected,
							new Color(view.map_img.getRGB(x, y)), band + " band, region " + region.getID() + ", year " + year);
				}
			}
		});
		// At least one gray region is required, plus a coloured one when a band is picked, so a
		// map that is all gray or all coloured fails.
		assertTrue(counts[0] > 0 && (band == null || counts[1] > 0), "regions inside and outside the band");
	}

	/** The focus view's left map shows the year. */
	private static void assertFocusView(TCmaps frame, FocusViewTemplate focus, String band, int year) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage image = (BufferedImage) ((ImageIcon) focus.Lb_animation.getIcon()).getImage();
			for (LaPath region : frame.getRegionList()) {
				double[] c = centre(region);
				Color expected = bandColor(focus.slider, band, value(frame, region, year));
				assertEquals(expected == null ? DefaultSettings.graycolor : expected,
						new Color(image.getRGB((int) (c[0] * focus.scale + focus.xOffset), (int) (-c[1] * focus.scale + focus.yOffset))));
			}
		});
	}

	/**
	 * The expected colour is the band's colour only when that band is picked and the value lies in
	 * its range; otherwise null, meaning gray.
	 */
	private static Color bandColor(Slider s, String band, double value) {
		if ("low".equals(band) && s.isInLowRange(value)) return s.getLowColor();
		if ("mid".equals(band) && s.isInMidRange(value)) return s.getMidColor();
		if ("high".equals(band) && s.isInHighRange(value)) return s.getHighColor();
		return null;
	}

	private static double value(TCmaps frame, LaPath region, int year) {
		// The region ID is trimmed before lookup; year indexes the region's list of values.
		return Double.parseDouble(frame.getDataListInUSe().get(region.getID().trim()).get(year).toString());
	}

	private static double[] centre(LaPath region) {
		// The centre is the midpoint of the path's first and third points, e.g. (0,0) and (4,2)
		// give (2,1).
		double[] first = (double[]) region.get(0), third = (double[]) region.get(2);
		return new double[] {(first[0] + third[0]) / 2, (first[1] + third[1]) / 2};
	}
}
