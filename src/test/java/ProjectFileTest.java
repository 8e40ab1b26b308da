/*
 * Tests of the project file round trip and of menu actions that redraw or write images: Save As
 * and Save, Print to PNG, Edit > Texts, Missing Value Color, Zoom, and loading missing files. Each
 * modal dialog is opened with clickLater, found through ExampleProject.window, worked on the event
 * thread, and followed by an empty invokeAndWait so the waiting handler finishes before the
 * checks. The save test sets titles, colours, slider ranges, fonts, categories and scale on both
 * the main window and a view, then checks that reopening restores each. The bad-data test uses a
 * TCmaps subclass that records the strings drawn on it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.DebugGraphics;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Save, Save As and Print, Edit > Texts, Missing Value Color and Zoom, and bad data. */
class ProjectFileTest {
	/**
	 * A fresh folder for each test, so copied projects and printed images never mix.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception {
		// Closes every window so dialogs and views left by one test cannot be found by the next.
		ExampleProject.closeAll();
	}

	@Test
	void saveAsWritesTheSettingsAndOpenRestoresThem() throws Exception {
		Path project = Path.of(ExampleProject.copy(dir, ""));
		// With the reference line removed, the reopened project has neither a reference file nor a
		// map key.
		Files.writeString(project, Files.readString(project).replace("Reference_polygons: outline.txt\n", "")); // no outline, no map key
		TCmaps frame = ExampleProject.open(project.toString());
		RegionMoveMap view = (RegionMoveMap) openView(frame, "Views", "Stratified Map");
		Color color = new Color(12, 34, 56);
		Font font = new Font("Dialog", Font.ITALIC, 21);
		// The main window and the Stratified Map view get different titles and slider colours, so
		// each view's saved lines can be told apart after reopening.
		SwingUtilities.invokeAndWait(() -> {
			frame.setMapTitle("Rates");
			frame.setMapSubTitle("by year");
			frame.slider.setHighColor(color);
			frame.slider.resetSlider(0.25, 0.5);
			frame.setFont("TITLE_FONT", font);
			view.setMapTitle("Bands");
			// Null titles must save and reopen without error; the check below covers only the
			// non-null ones.
			view.setMapSubTitle(null);
			view.setSliderTitle(null);
			view.setSliderSubTitle("Class");
			view.slider.setLowColor(color);
			view.slider.resetSlider(0.5, 0.25);
			frame.setMainCategory("2003");
			frame.setRiskCategory("2004");
			frame.setDataDigits(3);
			frame.setDataScale(0.5);
			frame.setScaleType(TCmaps.ScaleType.LINEAR_IN_PERCENT);
		});
		// One Zoom In step from the example's start gives the map scale of 1.2 checked after
		// reopening.
		ExampleProject.click(frame, "Edit", "Zoom", "In");
		ExampleProject.clickLater(frame, "File", "Save As");
		FileDialog chooser = ExampleProject.window(FileDialog.class);
		// FileDialog has no approve button: the test sets folder and name, and hiding it ends its
		// modal show so the Save As handler reads them.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setDirectory(dir + File.separator);
			chooser.setFile("copy");
			chooser.setVisible(false);
		});
		// Lets the Save As handler finish writing before the file is reopened.
		SwingUtilities.invokeAndWait(() -> {});

		TCmaps reopened = ExampleProject.open(dir.resolve("copy.project").toString()); // ".project" was added
		RegionMoveMap again = (RegionMoveMap) openView(reopened, "Views", "Stratified Map");
		assertEquals(List.of("Rates", "by year", "Bands", "Class"),
				List.of(reopened.getMapTitle(), reopened.getMapSubTitle(), again.getMapTitle(), again.getSliderSubTitle()));
		assertNull(reopened.getProjectFileReader().getReferenceFilename());
		assertNull(reopened.getProjectFileReader().getMapKey());
		assertEquals(color, reopened.slider.getHighColor());
		assertEquals(color, again.slider.getLowColor());
		// Each slider's lower and upper percent come back as set, 0.25 and 0.5 for the main window
		// and the reverse for the view.
		assertArrayEquals(new double[] {0.25, 0.5, 0.5, 0.25}, new double[] {reopened.slider.getLowerPercent(),
				reopened.slider.getUpperPercent(), again.slider.getLowerPercent(), again.slider.getUpperPercent()});
		assertEquals(font, reopened.getFont("TITLE_FONT"));
		assertEquals(List.of("2003", "2004"), List.of(reopened.getMainCategory(), reopened.getRiskCategory()));
		assertEquals(3, reopened.getDataDigits());
		assertEquals(0.5, reopened.getDataScale());
		assertEquals(1.2, reopened.getMapScale());
		assertEquals(TCmaps.ScaleType.LINEAR_IN_PERCENT, reopened.getScaleType());

		// a folder that is not there: the save fails and says so
		ExampleProject.clickLater(reopened, "File", "Save As");
		FileDialog failing = ExampleProject.window(FileDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The save goes into a folder that does not exist, so writing fails.
			failing.setDirectory(dir.resolve("missing") + File.separator);
			failing.setFile("copy");
			failing.setVisible(false);
		});
		assertEquals("Failed to save project file.", closeMessage(ExampleProject.window(JDialog.class)));
	}

	@Test
	void openThenSaveKeepsEveryViewsSettings() throws Exception {
		String project = ExampleProject.copy(dir, "");
		// The first save writes every open view's settings into the project file in the form this
		// code reads back.
		ExampleProject.click(openAllViews(project), "File", "Save");
		String saved = Files.readString(Path.of(project));
		// Changes one setting of each kind: slider percents, font style, the subtitle text, the
		// first year in each title line, and shared sliders; the step below then flips the lowest
		// bit of each colour number but 255, so 12 becomes 13, 0 becomes 1 and 255 stays.
		String changed = saved.replace("0.33;0.33", "0.25;0.5").replace(",Regular,", ",Italic,").replace("Graph SubTitle", "Sub")
				.replaceAll("(_titles: [^:\n]*): 2001;", "$1;").replace("shared_sliders: true", "shared_sliders: false");
		// every colour changes but white: the Subset Cross Plot keeps its outer bands white
		changed = Pattern.compile("(?m)^\\w+_color.*$").matcher(changed).replaceAll(line -> Pattern.compile("\\b(?!255\\b)\\d+")
				.matcher(line.group()).replaceAll(n -> String.valueOf(Integer.parseInt(n.group()) ^ 1)));
		// Every one of the ten view codes must have written its slider value font line, so the
		// edited file covers each view.
		for (String name : new String[] {"RF", "TSP", "DTS", "RM", "COG", "BM", "TR", "TDM", "TWIM", "RFA"}) {
			assertTrue(changed.contains("\n" + name + "_slider_value_fonts: "), name);
		}
		Files.writeString(Path.of(project), changed);

		ExampleProject.click(openAllViews(project), "File", "Save");
		String rSquared = "R-Squared = [0-9.]+"; // the Cognostic view works out its subtitle
		// After open and save the file must equal the edited text, apart from the Cognostic
		// R-squared value, which the view computes again.
		assertEquals(changed.replaceAll(rSquared, ""), Files.readString(Path.of(project)).replaceAll(rSquared, ""));
	}

	@Test
	void printWritesTheShownMapAsPng() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		// The main window prints through File > Print, the view through its own Print menu; both
		// must give the same layout.
		assertStacked(print(frame, "main", "File", "Print"), frame);
		SubViewTemplate view = openView(frame, "Views", "Stratified Map");
		assertStacked(print(view, "view", "Print", "Print image.."), view);
	}

	@Test
	void textsRetitleTheMapAndPassTickedTitlesOnToTheViews() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		SubViewTemplate view = openView(frame, "Views", "Stratified Map");
		// Title pixels before the edit, to show the title image is redrawn.
		int[] title = ParametersSettingTest.pixels(frame.getTitleImg());
		// The four texts go to the dialog's first four text fields: map title, map subtitle,
		// slider title and slider subtitle, the order titles returns.
		editTexts(frame, false, "Rates", "by year", "Share", "Class"); // the title's "default" box cleared
		assertEquals("Rates", frame.getMapTitle());
		assertFalse(Arrays.equals(title, ParametersSettingTest.pixels(frame.getTitleImg())));
		assertEquals(Arrays.asList(null, "by year", "Share", "Class"), titles(view)); // no global title yet
		// The view must still paint with a null map title.
		SwingUtilities.invokeAndWait(() -> view.paint(view.getGraphics()));

		// With the box ticked, all four texts reach the view.
		editTexts(frame, true, "Other", "sub", "Share 2", "Class 2");
		assertEquals(List.of("Other", "sub", "Share 2", "Class 2"), titles(view));
	}

	@Test
	void missingValueColorRedrawsTheMissingCell() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		Color chosen = new Color(1, 200, 3);
		// The chosen colour is not in the map before the change, so every counted pixel comes from
		// the redraw.
		assertEquals(0, count(frame.getMapImg(), chosen));
		ExampleProject.clickLater(frame, "Edit", "Missing Value Color");
		JDialog dialog = ExampleProject.window(JDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			List<Component> parts = ParametersSettingTest.components(dialog.getContentPane(), new LinkedList<>());
			parts.stream().filter(c -> c instanceof JColorChooser).map(c -> (JColorChooser) c).findFirst().get().setColor(chosen);
			ParametersSettingTest.button(parts, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		// ID 5 in 2002 (c2) in the middle band, and the changes into and out of 2002 above and below
		assertEquals(5, count(frame.getMapImg(), chosen));
	}

	@Test
	void zoomRedrawsEveryViewLargerOrSmallerWithinLimits() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.EXAMPLE);
		openView(frame, "Views", "Stratified Map");
		openView(frame, "Views", "Binary Map");
		// One map height per view, in view order: the main window, Stratified Map and Binary Map.
		int[] heights = mapHeights(frame);
		zoom(frame, "In", 1);
		int[] larger = mapHeights(frame);
		// Two Out steps after one In leave every view one step below its starting size.
		zoom(frame, "Out", 2);
		int[] smaller = mapHeights(frame);
		for (int i = 0; i < heights.length; i++) {
			assertTrue(larger[i] > heights[i] && smaller[i] < heights[i], "view " + i);
		}
		// Twenty In steps pass the upper limit, so the scale stops at 3.9; thirty Out steps stop
		// at 0.1.
		zoom(frame, "In", 20);
		assertEquals(3.9, frame.getMapScale());
		zoom(frame, "Out", 30);
		assertEquals(0.1, frame.getMapScale());
	}

	@Test
	void badDataShowsAnErrorAndNoMap() throws Exception {
		String project = ExampleProject.copy(dir, "");
		String data = Files.readString(dir.resolve("data.csv"));
		List<String> drawn = new ArrayList<>();
		// The recording window is shown before loading, so its error text is drawn on it and
		// captured.
		TCmaps frame = recording(drawn);

		Files.delete(dir.resolve("data.csv"));
		// Loaded through loadWithMessage because the failing load shows a modal message that the
		// test must close.
		assertEquals("Wrong data file.", loadWithMessage(frame, project));
		// The error text is drawn straight onto the window exactly once.
		assertEquals(List.of("Bad Data ...  Error=1"), drawn);
		assertTrue(frame.getViews().isEmpty());

		Files.writeString(dir.resolve("data.csv"), data);
		Files.delete(dir.resolve("regions.txt")); // the data still loads, with no regions
		ExampleProject.load(frame, project);
		// Loading good data draws no further error text.
		assertEquals(1, drawn.size());
		// With the region file gone no map is loaded, yet the main map view is still made.
		assertEquals(0, frame.getMapLoadedFlag());
		assertTrue(frame.getViews().getFirst() instanceof RisingFallingMap1);

		String missing = dir.resolve("missing.project").toString(); // the previous project's files are not read again
		assertEquals("error when read file:" + missing, loadWithMessage(frame, missing));
		assertTrue(frame.getViews().isEmpty());
	}

	/** Picks the view's menu item and paints the view once. */
	private static SubViewTemplate openView(TCmaps frame, String... menu) throws Exception {
		ExampleProject.click(frame, menu);
		// The view just opened is the last one in the window's list.
		SubViewTemplate view = (SubViewTemplate) frame.getViews().getLast();
		SwingUtilities.invokeAndWait(() -> view.paint(view.getGraphics()));
		return view;
	}

	/** Opens the project and every view, in menu order. */
	private TCmaps openAllViews(String project) throws Exception {
		TCmaps frame = ExampleProject.open(project);
		for (String view : new String[] {"Time Series Plot", "Paired Difference Plot", "Stratified Map", "Binary Map",
				"Change Series Map", "First and Second Difference Map", "Cognostic"}) {
			ExampleProject.click(frame, "Views", view);
		}
		ExampleProject.click(frame, "Two-way", "Interposed Change Plot");
		ExampleProject.click(frame, "Two-way", "Subset Cross Plot");
		return frame;
	}

	/** Prints through the menu's file chooser into the temporary folder and reads the PNG back. */
	private BufferedImage print(JFrame window, String name, String... menu) throws Exception {
		// clickLater, because the print handler blocks on the modal file chooser.
		ExampleProject.clickLater(window, menu);
		JDialog dialog = ExampleProject.window(JDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = (JFileChooser) ParametersSettingTest.components(dialog.getContentPane(), new LinkedList<>())
					.stream().filter(c -> c instanceof JFileChooser).findFirst().get();
			// The name has no suffix; the handler writes name.png, which is read back below.
			chooser.setSelectedFile(dir.resolve(name).toFile());
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {});
		return ImageIO.read(dir.resolve(name + ".png").toFile());
	}

	/** The PNG is as wide as the window and stacks title, year labels, map and slider. */
	private static void assertStacked(BufferedImage png, TemplateInterface shown) {
		BufferedImage map = shown.getMapImg();
		// The map sits below the title and year label images and a 4-pixel gap.
		int top = shown.getTitleImg().getHeight() + shown.getYearLabelImg().getHeight() + 4;
		assertEquals(shown.getWidth(), png.getWidth());
		// The image height adds the map, the slider image and a further 6 pixels.
		assertEquals(top + map.getHeight() + shown.getSliderImg().getHeight() + 6, png.getHeight());
		for (int y = 0; y < map.getHeight(); y++) {
			// Only columns inside both images are compared, since the map may be wider than the
			// window.
			for (int x = 0; x < Math.min(map.getWidth(), png.getWidth()); x++) {
				assertEquals(map.getRGB(x, y), png.getRGB(x, top + y));
			}
		}
	}

	private static void editTexts(TCmaps frame, boolean titleByDefault, String... texts) throws Exception {
		ExampleProject.clickLater(frame, "Edit", "Texts");
		EditTextDialog dialog = ExampleProject.window(EditTextDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			List<Component> parts = ParametersSettingTest.components(dialog.getContentPane(), new LinkedList<>());
			// Text fields in content order, matched to the texts by position.
			List<Component> fields = parts.stream().filter(c -> c instanceof JTextField).toList();
			for (int i = 0; i < texts.length; i++) {
				((JTextField) fields.get(i)).setText(texts[i]);
			}
			((JCheckBox) parts.stream().filter(c -> c instanceof JCheckBox).findFirst().get()).setSelected(titleByDefault);
			// Ok applies the texts; its handler finishes before the empty invokeAndWait below
			// returns.
			ParametersSettingTest.button(parts, "Ok").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static List<String> titles(TemplateInterface view) {
		return Arrays.asList(view.getMapTitle(), view.getMapSubTitle(), view.getSliderTitle(), view.getSliderSubTitle());
	}

	/**
	 * Counts pixels whose full ARGB value, alpha included, equals the colour.
	 */
	private static int count(BufferedImage image, Color color) {
		return (int) Arrays.stream(ParametersSettingTest.pixels(image)).filter(p -> p == color.getRGB()).count();
	}

	/** Picks Edit > Zoom > In or Out a number of times and waits for the views to repaint. */
	private static void zoom(TCmaps frame, String item, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			ExampleProject.click(frame, "Edit", "Zoom", item);
		}
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static int[] mapHeights(TCmaps frame) {
		// Read after each zoom, so every view's map image must already have been redrawn at the
		// new scale.
		return frame.getViews().stream().mapToInt(view -> view.getMapImg().getHeight()).toArray();
	}

	/** A shown main window that records the texts drawn straight onto it. */
	private TCmaps recording(List<String> drawn) throws Exception {
		// A one-element array carries the window out of the event-thread lambda.
		TCmaps[] frame = new TCmaps[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new TCmaps() {
				@Override
				public Graphics getGraphics() {
					// Each call to getGraphics returns a wrapper that records every drawString
					// call and then draws it as usual.
					return new DebugGraphics(super.getGraphics()) {
						@Override
						public void drawString(String text, int x, int y) {
							drawn.add(text);
							super.drawString(text, x, y);
						}
					};
				}
			};
			frame[0].setVisible(true);
			// Painted once before any project is loaded, as a shown window would be.
			frame[0].paint(frame[0].getGraphics());
		});
		return frame[0];
	}

	/** Opens the project as File > Open does, and closes the message it shows, giving its text. */
	private static String loadWithMessage(TCmaps frame, String project) throws Exception {
		// The load runs on its own thread because it blocks on a modal message; the test thread
		// closes that message and then joins.
		Thread loading = new Thread(() -> {
			try {
				ExampleProject.load(frame, project);
			} catch (Exception e) {
				// Checked exceptions cannot leave the Runnable, so they are wrapped.
				throw new IllegalStateException(e);
			}
		});
		loading.start();
		String message = closeMessage(ExampleProject.window(JDialog.class));
		loading.join();
		return message;
	}

	/** Closes a message dialog, giving its text. */
	private static String closeMessage(JDialog dialog) throws Exception {
		String[] message = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			// The text of the first option pane found in the dialog, read before disposing it.
			message[0] = ParametersSettingTest.components(dialog.getContentPane(), new LinkedList<>()).stream()
					.filter(c -> c instanceof JOptionPane).map(c -> ((JOptionPane) c).getMessage().toString()).findFirst().get();
			dialog.dispose();
		});
		return message[0];
	}
}
