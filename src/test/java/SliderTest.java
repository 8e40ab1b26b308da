import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The slider of the Rising and Falling map and of the views, driven by the mouse and key events a
 * user gives: move over a bar edge or the middle part, press, drag; click, double-click; Ctrl+arrows.
 */
class SliderTest {

	@AfterEach
	void close() throws Exception {
		ExampleProject.closeAll();
	}

	@Test
	void draggingBarsMovesClassLimitsMapAndPercentLabels() throws Exception {
		TCmaps frame = ExampleProject.open();
		Slider s = frame.slider;
		// The y lies 8 pixels into the bar, where the edges and the middle part are hit.
		int x = s.getXStart(), y = s.getYStart() + 8, low = s.getLowLength(), mid = s.getMidLength(), whole = s.getWholeLength();
		int lowPixels = count(frame.getMapImg(), s.getLowColor());
		drag(frame.sliderPanel, x + low, y, x + low + 20, y); // the low edge
		assertSlider(frame, low + 20, mid - 20);
		assertPercentLabels(frame);
		assertTrue(count(frame.getMapImg(), s.getLowColor()) > lowPixels, "more low cells in the map");
		// Grabbing the middle part moves both edges 10 back and keeps its length.
		drag(frame.sliderPanel, x + low + 20 + (mid - 20) / 2, y, x + low + 10 + (mid - 20) / 2, y); // the middle part
		assertSlider(frame, low + 10, mid - 20);
		drag(frame.sliderPanel, x + low + mid - 10, y, x + low + mid + 5, y); // the high edge
		assertSlider(frame, low + 10, mid - 5);
		assertPercentLabels(frame);
		drag(frame.sliderPanel, x + low + 10, y, x + whole + 50, y); // the low edge stops at the high edge
		// The middle part shrinks to zero and the high length is unchanged.
		assertSlider(frame, low + mid + 5, 0);
		drag(frame.sliderPanel, x + low + mid + 5, y, x - 50, y); // both edges there: the low one is taken, stops at the start
		assertSlider(frame, 0, low + mid + 5);
		drag(frame.sliderPanel, x + low + mid + 5, y, x + whole + 50, y); // the high edge stops at the end
		assertSlider(frame, 0, whole);
		drag(frame.sliderPanel, x + whole, y, x - 50, y); // and at the low edge
		assertSlider(frame, 0, 0);
	}

	@Test
	void clickPicksABarAndDoubleClicksChangeItsColourAndTheValueFont() throws Exception {
		TCmaps frame = ExampleProject.open();
		Slider s = frame.slider;
		// The middle of the high part, 10 pixels into the bar.
		int x = s.getXStart() + s.getLowLength() + s.getMidLength() + s.getHighLength() / 2, y = s.getYStart() + 10;
		click(frame.sliderPanel, x, y, 1);
		assertEquals("high", s.getBarEntered());
		// A click 30 pixels lower misses every bar and clears the choice.
		click(frame.sliderPanel, x, y + 30, 1);
		assertNull(s.getBarEntered());

		click(frame.sliderPanel, x, y, 1);
		Color chosen = new Color(10, 200, 30);
		// This is posted with invokeLater because the modal chooser blocks the dispatching event
		// until it closes.
		clickLater(frame.sliderPanel, x, y, 2);
		JDialog chooser = ExampleProject.window(JDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			find(chooser, JColorChooser.class).setColor(chosen);
			find(chooser, AbstractButton.class, "OK").doClick();
		});
		waitUntilClosed(chooser);
		assertEquals(chosen, s.getHighColor());
		assertTrue(count(frame.getMapImg(), chosen) > 0, "the map uses the new colour");

		// The min label's box is found from its dark pixels below and left of the bar start.
		Rectangle min = dark(rf(frame).getSliderImg(), new Rectangle(s.getXStart() - 20, s.getYStart() + 18, 25, 16));
		click(frame.sliderPanel, min.x + min.width / 2, min.y + min.height / 2 + 2, 1); // selects the min label
		clickLater(frame.sliderPanel, min.x + min.width / 2, min.y + min.height / 2 + 2, 2);
		JDialog fonts = ExampleProject.window(FontDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			find(fonts, JComboBox.class, "48").setSelectedItem("16"); // the size box ends with 48
			find(fonts, AbstractButton.class, "Ok").doClick();
		});
		waitUntilClosed(fonts);
		assertEquals(16, s.getFont("SLIDER_VALUE_FONT").getSize());
		// The label selection is gone once the font dialog has closed.
		assertEquals(Slider.SliderPart.NONE, s.getVisualEffectPart());
	}

	@Test
	void ctrlArrowsMoveTheSelectedTitleYearLabelsAndSliderLabels() throws Exception {
		TCmaps frame = ExampleProject.open();
		RisingFallingMap1 rf = rf(frame);
		Slider s = frame.slider;
		Rectangle top = new Rectangle(0, 0, frame.getWidth(), 30);
		click(frame.Lb_year, 5, 5, 1); // any click selects all year labels
		assertMoves(rf::getYearLabelImg, top, frame.Lb_year, 0, 2, KeyEvent.VK_DOWN);

		Rectangle title = dark(rf.getTitleImg(), top);
		click(frame.titlePanel, title.x + title.width / 2, title.y + title.height / 2, 1); // and clears the year labels
		Rectangle years = dark(rf.getYearLabelImg(), top);
		assertMoves(rf::getTitleImg, top, frame.Lb_title, 2, 0, KeyEvent.VK_RIGHT);
		// The year labels stayed put, so the title click cleared their selection.
		assertEquals(years, dark(rf.getYearLabelImg(), top));

		// The slider title lies above the percent labels, which start 17 pixels above the bar.
		Rectangle sliderTitleArea = new Rectangle(0, 0, frame.getWidth(), s.getYStart() - 17);
		Rectangle sliderTitle = dark(rf.getSliderImg(), sliderTitleArea);
		click(frame.sliderPanel, sliderTitle.x + sliderTitle.width / 2, sliderTitle.y + sliderTitle.height / 2 + 2, 1);
		assertEquals(Slider.SliderPart.TITLE, s.getVisualEffectPart());
		// Ctrl+Left and Ctrl+Up each move the title 2 pixels, so the box shifts by (-2, -2).
		assertMoves(rf::getSliderImg, sliderTitleArea, frame.sliderPanel, -2, -2, KeyEvent.VK_LEFT, KeyEvent.VK_UP);

		click(frame.sliderPanel, s.getXStart() + s.getLowLength() / 2, s.getYStart() - 8, 1); // the low percent label
		assertEquals(Slider.SliderPart.PERCENT, s.getVisualEffectPart());
		Rectangle percents = new Rectangle(0, s.getYStart() - 17, frame.getWidth(), 15);
		Rectangle before = dark(rf.getSliderImg(), percents);
		SwingUtilities.invokeAndWait(() -> frame.sliderPanel.dispatchEvent(new KeyEvent(frame.sliderPanel,
				KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED))); // without Ctrl
		// A plain arrow key leaves the labels where they were.
		assertEquals(before, dark(rf.getSliderImg(), percents));
		assertMoves(rf::getSliderImg, percents, frame.sliderPanel, 2, 0, KeyEvent.VK_RIGHT);
	}

	/** Ctrl+arrows on the focused component move the text in the area (the selected labels) by (dx, dy). */
	private static void assertMoves(Supplier<BufferedImage> image, Rectangle area, Component focused, int dx, int dy, int... keys) throws Exception {
		Rectangle before = dark(image.get(), area);
		for (int code : keys) key(focused, code);
		// The expected box is the old one shifted. A null box, with no text in the area, throws
		// here.
		before.translate(dx, dy);
		assertEquals(before, dark(image.get(), area));
	}

	@Test
	void doubleClickOnTheTitleOpensTheTitleEditor() throws Exception {
		TCmaps frame = ExampleProject.open();
		Rectangle title = dark(rf(frame).getTitleImg(), new Rectangle(0, 0, frame.getWidth(), 30));
		clickLater(frame.titlePanel, title.x + title.width / 2, title.y + title.height / 2, 2);
		EditTextDialog dialog = ExampleProject.window(EditTextDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, frame.getMapTitle()).setText("Edited title");
			find(dialog, AbstractButton.class, "Ok").doClick();
		});
		waitUntilClosed(dialog);
		assertEquals("Edited title", frame.getMapTitle());
		Rectangle edited = dark(rf(frame).getTitleImg(), new Rectangle(0, 0, frame.getWidth(), 30));
		// The new title's centre must lie within 2 pixels of the frame's centre.
		assertTrue(Math.abs(edited.x + edited.width / 2 - frame.getWidth() / 2) < 3, "the new title is centred");
	}

	/** Views > Stratified Map moves its bars through the slider's own hit test; a vertical slider the same way. */
	@Test
	void viewSliderAndVerticalSliderDragByTheSameRules() throws Exception {
		TCmaps frame = ExampleProject.open();
		ExampleProject.click(frame, "Views", "Stratified Map");
		RegionMoveMap strata = view(frame, RegionMoveMap.class);
		SwingUtilities.invokeAndWait(() -> strata.paint(strata.getGraphics())); // the first paint lays out the slider
		Slider s = strata.slider;
		int x = s.getXStart(), low = s.getLowLength(), mid = s.getMidLength(), whole = s.getWholeLength();
		drag(strata.sliderPanel, x + low + mid / 2, s.getYStart() + 8, x + low + mid / 2 - 15, s.getYStart() + 8); // the middle part
		// The middle part keeps its length. The low part loses 15 pixels and the high part gains
		// them.
		assertEquals(Arrays.asList(low - 15, mid, whole - mid - low + 15),
				Arrays.asList(s.getLowLength(), s.getMidLength(), s.getHighLength()));
		// The lower percent is the low length's share of the whole.
		assertEquals(s.getLowLength() / (double) whole, s.getLowerPercent(), 1e-9);
		SwingUtilities.invokeAndWait(() -> assertTrue(s.doMouseDragged(x + low + mid / 2 - 15), "a middle part drag reports a change"));

		Slider v = new Slider(Slider.SliderPosition.TOPSLIDER, Slider.SliderType.VERTICAL); // high on top
		v.setXStart(10);
		v.setYStart(20);
		v.setLengths(300); // high 99, mid 102, low 99
		v.setFont("SLIDER_VALUE_FONT", DefaultSettings.SLIDER_VALUE_FONT);
		SwingUtilities.invokeAndWait(() -> {
			v.paintLabels(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).createGraphics(), 0, 1); // as the view does before a drag
			int edge = 20 + 99 + 3; // the hit band lies 3 pixels below the edge, and 2 pixels right with offset -2
			v.isMouseMoveOn(strata, 10 + 2, edge, 3, -2);
			assertTrue(strata.isMouseDragged());
			// The high edge goes from 119 to 150. That makes high 130 and mid 102 - 31 = 71, with
			// low unchanged.
			v.doMouseDragged(150);
			assertEquals(Arrays.asList(130, 71, 99), Arrays.asList(v.getHighLength(), v.getMidLength(), v.getLowLength()));
			assertEquals(130 / 300.0, v.getUpperPercent(), 1e-9);
			// This clears the dragged state so the next hit test picks a new part.
			v.setBarsUndragged();
			v.isMouseMoveOn(strata, 12, 20 + 130 + 71 + 3, 3, -2); // the low edge, dragged past the bottom
			// Mid becomes 300 - 130 = 170 and the low part goes down to 0.
			v.doMouseDragged(400);
			assertEquals(Arrays.asList(130, 170, 0), Arrays.asList(v.getHighLength(), v.getMidLength(), v.getLowLength()));
			v.setBarsUndragged();
			v.isMouseMoveOn(strata, 12, 200, 3, -2); // the middle part, pressed at 200 and dragged 500 up
			v.setPressedPoint(new Point(12, 200));
			// The drag of 500 up is cut at the top: high 0, mid 170, low 130.
			v.doMouseDragged(-300);
			assertEquals(Arrays.asList(0, 170, 130), Arrays.asList(v.getHighLength(), v.getMidLength(), v.getLowLength()));
			v.setBarsUndragged();
			v.isMouseMoveOn(strata, 30, 200, 3, -2); // beside the bar
			assertFalse(strata.isMouseDragged());
		});
	}

	private static RisingFallingMap1 rf(TCmaps frame) {
		return view(frame, RisingFallingMap1.class);
	}

	private static <T> T view(TCmaps frame, Class<T> type) {
		return type.cast(frame.getViews().stream().filter(type::isInstance).findFirst().get());
	}

	/** Checks the lengths and the limits, linear in the data. */
	private static void assertSlider(TCmaps frame, int low, int mid) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Slider s = frame.slider;
			int whole = s.getWholeLength();
			// The high length is always what the low and middle parts leave of the whole.
			assertEquals(Arrays.asList(low, mid, whole - low - mid), Arrays.asList(s.getLowLength(), s.getMidLength(), s.getHighLength()));
			double[] data = data(frame);
			double min = data[0] * (1 - 1e-5), max = data[data.length - 1] * (1 + 1e-5); // the slider widens the range a little
			double halfPixel = (max - min) / whole / 2; // a limit not moved keeps its percent, the pixel length is rounded
			assertEquals(min + (max - min) * low / whole, s.getLowerCriticalValue(), halfPixel);
			assertEquals(min + (max - min) * (low + mid) / whole, s.getUpperCriticalValue(), halfPixel);
		});
	}

	/** The three percent labels show the shares of the data in the classes, above the middle of their parts. */
	private static void assertPercentLabels(TCmaps frame) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Slider s = frame.slider;
			double[] data = data(frame);
			// Values equal to the lower limit count as low. Only values above the upper limit
			// count as high.
			long lows = Arrays.stream(data).filter(v -> v <= s.getLowerCriticalValue()).count();
			long highs = Arrays.stream(data).filter(v -> v > s.getUpperCriticalValue()).count();
			String[] texts = {percent(lows, data.length), percent(data.length - lows - highs, data.length), percent(highs, data.length)};
			int low = s.getLowLength(), mid = s.getMidLength();
			// The x centre of each part, measured from the bar start.
			int[] centres = {low / 2, low + mid / 2, low + mid + s.getHighLength() / 2};
			BufferedImage image = rf(frame).getSliderImg();
			for (int i = 0; i < 3; i++) {
				// Each label is drawn 6 pixels left of its part's centre, with its baseline 5
				// above the bar. Its dark box must match that of the same text drawn alone.
				assertEquals(draw(image, texts[i], s.getFont("SLIDER_VALUE_FONT"), s.getXStart() + centres[i] - 6, s.getYStart() - 5),
						dark(image, new Rectangle(s.getXStart() + centres[i] - 7, s.getYStart() - 17, 24, 14)), texts[i]);
			}
		});
	}

	private static double[] data(TCmaps frame) {
		// Only the first getAllDataLength values count, since the sorted array may hold more.
		return Arrays.copyOf(frame.getAllData_Sorted(), frame.getAllDataLength());
	}

	private static String percent(long part, int all) {
		// The share goes through float before rounding half up, so 1 of 8 gives 12.5 and shows
		// 13%.
		return Math.round(100f * (float) ((double) part / all)) + "%";
	}

	/** Draws the text as the slider does on a white copy and returns its dark box. */
	private static Rectangle draw(BufferedImage like, String text, Font font, int x, int y) {
		// The image has the same size as the slider image, so the boxes' coordinates compare
		// directly.
		BufferedImage image = new BufferedImage(like.getWidth(), like.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.black);
		g.setFont(font);
		g.drawString(text, x, y);
		g.dispose();
		return dark(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
	}

	/** The box around the dark (text) pixels within the area. */
	private static Rectangle dark(BufferedImage image, Rectangle area) {
		// The box stays null when no pixel is dark, and callers compare that null as well.
		Rectangle box = null;
		for (int x = Math.max(0, area.x); x < Math.min(image.getWidth(), area.x + area.width); x++) {
			for (int y = Math.max(0, area.y); y < Math.min(image.getHeight(), area.y + area.height); y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel is dark when every channel is below 128.
				if (c.getRed() < 128 && c.getGreen() < 128 && c.getBlue() < 128) {
					box = box == null ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return box;
	}

	private static int count(BufferedImage image, Color color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB()) n++;
		return n;
	}

	/** Moves over (x, y), presses, drags to (toX, toY) through the halfway point and releases, on the event thread. */
	private static void drag(Component panel, int x, int y, int toX, int toY) throws Exception {
		long t = System.currentTimeMillis();
		MouseEvent[] events = {
				new MouseEvent(panel, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false),
				new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1),
				new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, (x + toX) / 2, (y + toY) / 2, 0, false),
				new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, toX, toY, 0, false),
				new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, t, 0, toX, toY, 1, false, MouseEvent.BUTTON1) };
		// The whole sequence is dispatched in one event-thread task, so no queued repaint runs
		// between the events.
		SwingUtilities.invokeAndWait(() -> { for (MouseEvent e : events) panel.dispatchEvent(e); });
	}

	private static void click(Component c, int x, int y, int count) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(clickEvent(c, x, y, count)));
	}

	/** For clicks that open a modal dialog. */
	private static void clickLater(Component c, int x, int y, int count) {
		// invokeAndWait would block the test thread for as long as the modal dialog the click
		// opens stays up.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(clickEvent(c, x, y, count)));
	}

	private static MouseEvent clickEvent(Component c, int x, int y, int count) {
		return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1);
	}

	/** Ctrl + the arrow key. */
	private static void key(Component c, int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The first component of the type, with the given text (of a button or field, or a combo box's last item) if any. */
	private static <T extends Component> T find(Container root, Class<T> type, String... text) {
		for (Component c : root.getComponents()) {
			// The first match in depth-first order wins. Text is compared only when some is given.
			if (type.isInstance(c) && (text.length == 0 || text[0].equals(text(c)))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String text(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JTextField) return ((JTextField) c).getText();
		if (c instanceof JComboBox) {
			JComboBox<?> box = (JComboBox<?>) c;
			// A combo box is identified by its last item, which stays the same when the selection
			// changes.
			return String.valueOf(box.getItemAt(box.getItemCount() - 1));
		}
		return null;
	}

	private static void waitUntilClosed(JDialog dialog) throws Exception {
		// This polls for at most 100 * 50 ms = 5 seconds. A dialog still showing after that is not
		// reported here.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {}); // the rest of the click handler
	}
}
