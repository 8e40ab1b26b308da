/*
 * Checks the main window on start and after opening the example project, driving its menus and a
 * real file chooser on the event thread.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TCmapsTest {

	/**
	 * Exact RGB match over the whole image; it returns at the first hit, so a false result costs a
	 * full scan.
	 */
	static boolean holds(BufferedImage image, Color color) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void startShowsTheStartScreen() throws Exception {
		TCmaps frame = ExampleProject.show();
		// The start screen is whatever the content pane's BorderLayout holds in its centre,
		// expected to be a label with an icon.
		JLabel center = (JLabel) ((BorderLayout) frame.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.CENTER);
		assertNotNull(center.getIcon());
	}

	@Test
	void openLoadsTheExampleIntoTheRisingAndFallingMap() throws Exception {
		TCmaps frame = ExampleProject.open();
		assertArrayEquals(new String[] {"2001", "2002", "2003", "2004"}, frame.getCategories());
		BufferedImage map = frame.getMapImg();
		assertTrue(holds(map, frame.slider.getLowColor()));
		assertTrue(holds(map, frame.slider.getMidColor()));
		assertTrue(holds(map, frame.slider.getHighColor()));

		// Opens the example a second time through the chooser before the view list is copied.
		open(frame, new File(ExampleProject.EXAMPLE).getAbsoluteFile());
		ExampleProject.click(frame, "Views", "Binary Map");
		List<TemplateInterface> views = List.copyOf(frame.getViews());
		open(frame, null); // cancelling keeps the project and its views
		assertEquals(views, frame.getViews());
	}

	/** Picks File > Open and, in its chooser, the file, or Cancel when it is null. */
	private static void open(TCmaps frame, File file) throws Exception {
		// The chooser is modal, so the menu click is queued rather than waited on.
		ExampleProject.clickLater(frame, "File", "Open");
		// The chooser is the first component of the dialog's content pane.
		JFileChooser chooser = (JFileChooser) ExampleProject.window(JDialog.class).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// Lets the work queued by the approve or cancel finish before the caller checks the views.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
