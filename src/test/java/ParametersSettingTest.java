/*
 * Tests of ParametersSetting, the options dialog that chooses which data columns are used, and of
 * how the main window keeps its data in use through selection, Save, reopening and Restore.
 * doSelected takes a list of column names and either replaces the window's used variables, their
 * indices and the per-region data lists, or refuses and leaves them as they were. The dialog test
 * works the real Options dialog and then opens views to check they follow the new selection. The
 * static helpers pixels, components and button are also used by ProjectFileTest.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParametersSettingTest {
	@TempDir
	Path dir;

	@Test
	void reopeningASavedProjectSelectsTheSameData() throws Exception {
		// The example project is copied into the temporary folder with no extra lines, so Save can
		// overwrite it.
		String project = ExampleProject.copy(dir, "");
		TCmaps frame = ExampleProject.open(project);
		// The map of region ID to used values, kept to compare by equality after reopening.
		HashMap<String, LinkedList> first = frame.getDataListInUSe();
		ExampleProject.click(frame, "File", "Save");
		// Save must write the selection order starting with c1 and c2.
		assertTrue(Files.readString(Path.of(project)).contains("Var_Select_Order: c1;c2;"));

		TCmaps reopened = ExampleProject.open(project);
		// Reopening restores all 16 used columns.
		assertEquals(16, reopened.getUsedVariableIndex().size());
		assertEquals(first, reopened.getDataListInUSe());
		assertEquals(frame.getUsedVariables(), reopened.getUsedVariables());
	}

	@Test
	void openWithoutAPresetOrderUsesTheMainCategory() throws Exception {
		TCmaps frame = ExampleProject.open(ExampleProject.copy(dir, "Categories: 2002;2001\n"));
		assertEquals("2002", frame.getMainCategory());
		// Compared by identity: with no preset order the data in use is the main category's own
		// list object, here 2002 because it is listed first.
		assertTrue(frame.getDataListForCategories("2002") == frame.getDataListInUSe());
	}

	@Test
	void doSelectedProjectsTheChosenCellsInTheirOrder() throws Exception {
		TCmaps frame = ExampleProject.open();
		// A copy of region 5's 2001 row before selection, used both for the expected projection
		// and to check the source is left unchanged.
		LinkedList cached = new LinkedList(frame.getDataListForCategories("2001").get("5"));
		// Names are trimmed, so " c3 " matches c3; ID and year are not data columns and are
		// dropped, as are the second c3 and the empty name, leaving c3 then c1.
		assertTrue(new ParametersSetting(frame).doSelected(new LinkedList<>(List.of(" c3 ", "ID", "c1", "year", "c3", ""))));

		assertEquals(List.of("c3", "c1"), frame.getUsedVariables());
		assertEquals(List.of(2, 0), frame.getUsedVariableIndex());
		// The in-use row holds the cells at the chosen indices, 2 then 0, in the order they were
		// named.
		assertEquals(List.of(cached.get(2), cached.get(0)), frame.getDataListInUSe().get("5"));
		// Selection builds new lists; the per-category data is not changed.
		assertEquals(cached, frame.getDataListForCategories("2001").get("5"));
		assertEquals(2, frame.getRiskDataListInUse().get("5").size());
	}

	@Test
	void doSelectedRefusesUnknownOrTooFewNames() throws Exception {
		TCmaps frame = ExampleProject.open();
		HashMap<String, LinkedList> before = frame.getDataListInUSe();
		ParametersSetting setting = new ParametersSetting(frame);
		// An unknown name makes the whole selection fail.
		assertFalse(setting.doSelected(new LinkedList<>(List.of("c1", "nope"))));
		// Once ID is dropped only c1 is left, which is too few, so this fails as well.
		assertFalse(setting.doSelected(new LinkedList<>(List.of("c1", "ID"))));
		// Identity check: a refused selection leaves the same in-use map object and all 16
		// variables.
		assertTrue(before == frame.getDataListInUSe());
		assertEquals(16, frame.getUsedVariables().size());

		TCmaps bad = ExampleProject.open(ExampleProject.copy(dir, "Var_Select_Order: c1;nope;\n"));
		// A project whose saved order names an unknown column opens with no views.
		assertTrue(bad.getViews().isEmpty());
	}

	@Test
	void restoreUsesEveryDataVariable() throws Exception {
		TCmaps frame = ExampleProject.open();
		new ParametersSetting(frame).doSelected(new LinkedList<>(List.of("c2", "c1")));
		// Restore is sent as an action command on the event thread, as the menu would send it.
		SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(frame, 0, "Restore")));
		assertEquals(16, frame.getUsedVariables().size());
		assertFalse(frame.getUsedVariables().contains("ID"));
		// Region 1 again holds one value per data column, 16 in all.
		assertEquals(16, frame.getDataListInUSe().get("1").size());
	}

	@Test
	void optionsOkAppliesTheSettingsAndRedraws() throws Exception {
		TCmaps frame = ExampleProject.open();
		// Slider pixels before the change, to show the Ok handler redraws the slider.
		int[] slider = pixels(frame.getSliderImg());
		ExampleProject.clickLater(frame, "Edit", "Options");
		ParametersSetting dialog = ExampleProject.window(ParametersSetting.class);
		SwingUtilities.invokeAndWait(() -> {
			List<Component> parts = components(dialog.getContentPane(), new LinkedList<>());
			((JTextField) parts.stream().filter(c -> c instanceof JTextField).skip(1).findFirst().get()).setText("3");
			((JComboBox) parts.stream().filter(c -> c instanceof JComboBox).findFirst().get()).setSelectedItem("2003");
			button(parts, "Linear in percents").doClick();
			TableModel rows = ((JTable) parts.stream().filter(c -> c instanceof JTable).findFirst().get()).getModel();
			for (int i = 0; i < rows.getRowCount(); i++) {
				((JCheckBox) rows.getValueAt(i, 0)).setSelected(!((JLabel) rows.getValueAt(i, 1)).getText().matches("c[1-8]"));
			}
			button(parts, "Ok").doClick();
		});
		assertFalse(dialog.isShowing());
		assertEquals(3, frame.getDataDigits());
		assertEquals(TCmaps.ScaleType.LINEAR_IN_PERCENT, frame.getScaleType());
		assertEquals("2003", frame.getMainCategory());
		// The rows in use are the 2003 values of the last eight columns, indices 8 to 15.
		assertEquals(frame.getDataListForCategories("2003").get("1").subList(8, 16), frame.getDataListInUSe().get("1"));
		assertFalse(Arrays.equals(slider, pixels(frame.getSliderImg())));

		ExampleProject.click(frame, "Two-way", "Subset Cross Plot");
		ExampleProject.click(frame, "Views", "Time Series Plot");
		// Each JFrame view is painted once so drawing runs with the new selection.
		SwingUtilities.invokeAndWait(() -> {
			for (TemplateInterface view : frame.getViews()) {
				if (view instanceof JFrame) {
					((JFrame) view).paint(((JFrame) view).getGraphics());
				}
			}
		});
		TimeSeriesPlot plot = (TimeSeriesPlot) frame.getViews().stream().filter(v -> v instanceof TimeSeriesPlot).findFirst().get();
		JComboBox years = (JComboBox) components(plot.getContentPane(), new LinkedList<>()).stream().filter(c -> c instanceof JComboBox).findFirst().get();
		// The time series plot's first combo item is the first column in use, c9.
		assertEquals("c9", years.getItemAt(0).toString().trim());
	}

	static int[] pixels(BufferedImage image) {
		// Reads all pixels row by row with the width as scan size, giving width times height ARGB
		// values.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/**
	 * Depth first: each component is added before its children, and everything goes into the list
	 * that is passed in and returned.
	 */
	static List<Component> components(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				components((Container) c, found);
			}
		}
		return found;
	}

	static AbstractButton button(List<Component> parts, String text) {
		// The first button whose text matches exactly; get throws if the dialog has no such
		// button.
		return (AbstractButton) parts.stream()
				.filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				.findFirst().get();
	}
}
