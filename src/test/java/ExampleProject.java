import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Opens a project in a new main window the way File > Open does, on the event thread: the window
 * is shown and painted once, the chosen file's folder becomes the path, then readProjectFile and
 * startNewView, and the window is painted again. Also copies the example, picks menu items,
 * finds the windows they open and closes them all.
 */
final class ExampleProject {
	static final String EXAMPLE = "examples/example.project";

	static TCmaps open() throws Exception {
		return open(EXAMPLE);
	}

	static TCmaps open(String projectFile) throws Exception {
		// The window is shown and painted before the project is loaded.
		TCmaps frame = show();
		load(frame, projectFile);
		return frame;
	}

	static TCmaps show() throws Exception {
		TCmaps[] frame = new TCmaps[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new TCmaps();
			frame[0].setVisible(true);
			frame[0].paint(frame[0].getGraphics());
		});
		return frame[0];
	}

	static void load(TCmaps frame, String projectFile) throws Exception {
		// The absolute form makes getParent non-null even for a bare file name.
		File file = new File(projectFile).getAbsoluteFile();
		SwingUtilities.invokeAndWait(() -> {
			frame.setPath(file.getParent());
			// Clearing variables and views before reading keeps nothing of a project loaded
			// earlier.
			frame.clearVariables();
			frame.destroyViews();
			frame.setCurrentProjectFile(file.getPath());
			frame.readProjectFile(file.getPath());
			frame.startNewView();
			frame.paint(frame.getGraphics());
		});
	}

	/**
	 * Picks a menu item on the event thread, as a user does, and waits until it is handled.
	 * @param path the texts of the menus and the item, e.g. "Views", "Binary Map"
	 */
	static void click(JFrame frame, String... path) throws Exception {
		SwingUtilities.invokeAndWait(() -> item(frame.getJMenuBar(), path, 0).doClick());
	}

	/**
	 * Picks a menu item that opens a modal dialog, without waiting for the dialog to close.
	 */
	static void clickLater(JFrame frame, String... path) {
		// invokeAndWait would block until the modal dialog closes, so this call does not wait.
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar(), path, 0).doClick());
	}

	private static JMenuItem item(MenuElement menu, String[] path, int depth) {
		for (MenuElement element : menu.getSubElements()) {
			// Each matching menu or item consumes one path entry. Popup menus, which are not menu
			// items, are searched at the same depth.
			if (element instanceof JMenuItem && path[depth].equals(((JMenuItem) element).getText())) {
				if (depth == path.length - 1) {
					return (JMenuItem) element;
				}
				JMenuItem found = item(element, path, depth + 1);
				if (found != null) {
					return found;
				}
			} else if (!(element instanceof JMenuItem)) {
				JMenuItem found = item(element, path, depth);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits up to ten seconds for a showing window of the given type.
	 */
	static <T extends Window> T window(Class<T> type) throws Exception {
		// 100 tries, 100 ms apart, give ten seconds.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getName() + " shown");
	}

	/**
	 * Copies the example into a folder, with extra lines at the end of its project file.
	 * @return the copied project file
	 */
	static String copy(Path dir, String extraLines) throws Exception {
		for (File file : new File("examples").listFiles()) {
			// The copy fails if the folder already holds a file of that name, so copy once per
			// folder.
			Files.copy(file.toPath(), dir.resolve(file.getName()));
		}
		Path project = dir.resolve("example.project");
		Files.writeString(project, Files.readString(project) + extraLines);
		return project.toString();
	}

	/**
	 * Closes the main windows with their views, and every other window.
	 */
	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				// Views are destroyed before their main window is disposed.
				if (window instanceof TCmaps) {
					((TCmaps) window).destroyViews();
				}
				window.dispose();
			}
		});
	}
}
