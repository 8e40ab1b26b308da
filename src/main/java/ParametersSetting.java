import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Modal Options dialog: the data variables in use, the main and second category, the data scale
 * and digits and the slider scale. Without a title it builds no window and only selects
 * variables, for a project's preset order and for Restore.
 */
public class ParametersSetting extends JDialog {
	private TCmaps mapFrm;
	private DefaultTableModel model;
	private JComboBox<String> mainCategoryBox, secondCategoryBox;
	private JTextField dataScaleField, dataDigitsField;
	private JRadioButton linearInData;

	/**
	 * This constructor builds no widgets, so model and the fields stay null. Only doSelected and
	 * doSelectedAll may be used on it.
	 */
	public ParametersSetting(TCmaps frame) {
		mapFrm = frame;
	}

	/**
	 * Builds the dialog and shows it; being modal, it returns when the dialog is closed. Before a
	 * project is loaded the variables, categories and Restore are disabled.
	 */
	public ParametersSetting(TCmaps frame, String title) {
		// The dialog is modal, so setVisible at the end of the constructor blocks until the dialog
		// is disposed.
		super(frame, title, true);
		mapFrm = frame;
		boolean loaded = mapFrm.getAllData_Sorted() != null;

		// Cells are not editable; the checkboxes are toggled by the mouse listener below instead.
		model = new DefaultTableModel(new Object[] {"Use", "Variable"}, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		if (loaded) {
			List<String> names = mapFrm.getDataName();
			// The first data name is skipped, so row i shows the variable at 0-based position i,
			// the same numbering select uses.
			for (String name : names.subList(1, names.size())) {
				model.addRow(new Object[] {new JCheckBox(), new JLabel(name)});
			}
			tickUsedVariables();
		}
		final JTable table = new JTable(model);
		table.setDefaultRenderer(Object.class, new NewCellRenderer());
		table.getColumnModel().getColumn(0).setMaxWidth(50);
		table.setEnabled(loaded);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, and only clicks in the Use column toggle
				// a box.
				if (table.isEnabled() && row >= 0 && table.columnAtPoint(e.getPoint()) == 0) {
					JCheckBox box = (JCheckBox) model.getValueAt(row, 0);
					box.setSelected(!box.isSelected());
					table.repaint();
				}
			}
		});

		JButton restore = new JButton("Restore");
		restore.setEnabled(loaded);
		restore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The frame handles Restore itself; afterwards the boxes are re-ticked from the
				// variables it left in use.
				mapFrm.actionPerformed(e);
				tickUsedVariables();
				table.repaint();
			}
		});

		// Before a project is loaded both combo boxes are empty.
		String[] categories = loaded ? mapFrm.getCategories() : new String[0];
		mainCategoryBox = new JComboBox<String>(categories);
		secondCategoryBox = new JComboBox<String>(categories);
		mainCategoryBox.setSelectedItem(mapFrm.getMainCategory());
		secondCategoryBox.setSelectedItem(mapFrm.getRiskCategory());
		mainCategoryBox.setEnabled(mapFrm.hasCategoryVariable());
		secondCategoryBox.setEnabled(mapFrm.hasCategoryVariable());

		dataScaleField = new JTextField(String.valueOf(mapFrm.getDataScale()), 8);
		dataDigitsField = new JTextField(String.valueOf(mapFrm.getDataDigits()), 8);
		linearInData = new JRadioButton("Linear in data",
				mapFrm.getScaleType() == TCmaps.ScaleType.LINEAR_IN_DATA);
		// The two buttons start opposite, and the group keeps exactly one of them selected.
		JRadioButton linearInPercent = new JRadioButton("Linear in percents", !linearInData.isSelected());
		ButtonGroup scaleGroup = new ButtonGroup();
		scaleGroup.add(linearInData);
		scaleGroup.add(linearInPercent);

		JPanel settings = new JPanel(new GridLayout(0, 2, 5, 5));
		settings.add(new JLabel("Main category:"));
		settings.add(mainCategoryBox);
		settings.add(new JLabel("Second category:"));
		settings.add(secondCategoryBox);
		settings.add(new JLabel("Data scale:"));
		settings.add(dataScaleField);
		settings.add(new JLabel("Data digits (-1 automatic):"));
		settings.add(dataDigitsField);
		settings.add(linearInData);
		settings.add(linearInPercent);
		settings.add(restore);

		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyOptions();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(settings, BorderLayout.EAST);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(560, 320);
		setLocationRelativeTo(frame);
		// Shown last, because the modal call does not return until the dialog closes.
		setVisible(true);
	}

	/**
	 * Ticks the boxes of the variables in use.
	 */
	private void tickUsedVariables() {
		for (int i = 0; i < model.getRowCount(); i++) {
			String name = ((JLabel) model.getValueAt(i, 1)).getText();
			((JCheckBox) model.getValueAt(i, 0)).setSelected(mapFrm.getUsedVariables().contains(name));
		}
	}

	/**
	 * Ok: a field that is no number or fewer than two ticked variables keep the dialog open.
	 */
	private void applyOptions() {
		// Both fields are parsed before anything is applied, so a bad number changes nothing.
		// Digits must be a whole number, so "2.0" is rejected.
		double scale;
		int digits;
		try {
			scale = Double.parseDouble(dataScaleField.getText().trim());
			digits = Integer.parseInt(dataDigitsField.getText().trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Data scale and data digits must be numbers.");
			return;
		}
		LinkedList<String> ticked = new LinkedList<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (((JCheckBox) model.getValueAt(i, 0)).isSelected()) {
				ticked.add(((JLabel) model.getValueAt(i, 1)).getText());
			}
		}
		// No rows means no project was loaded. In that case only scale, digits and scale type are
		// applied and the dialog closes.
		boolean loaded = model.getRowCount() > 0;
		if (loaded && ticked.size() < 2) {
			JOptionPane.showMessageDialog(this, "Select at least two variables.");
			return;
		}
		// These three settings are applied before the variables are checked, and they stay applied
		// even if doSelected then keeps the dialog open.
		mapFrm.setDataScale(scale);
		mapFrm.setDataDigits(digits);
		mapFrm.setScaleType(linearInData.isSelected() ? TCmaps.ScaleType.LINEAR_IN_DATA
				: TCmaps.ScaleType.LINEAR_IN_PERCENT);
		if (loaded) {
			if (mapFrm.hasCategoryVariable()) {
				mapFrm.setMainCategory((String) mainCategoryBox.getSelectedItem());
				mapFrm.setRiskCategory((String) secondCategoryBox.getSelectedItem());
			}
			if (!doSelected(ticked)) {
				JOptionPane.showMessageDialog(this, "The selected variables cannot be used.");
				return;
			}
			// The data is prepared again only after a selection was accepted.
			refresh();
		}
		dispose();
	}

	/**
	 * Selects the given variables in the given order. Blank names, the ID, the category variable
	 * and repeats are skipped.
	 * @return false, changing nothing, when a name is unknown, fewer than two are left or the main
	 * category has no data
	 */
	public boolean doSelected(LinkedList<String> presetVariables) {
		List<String> names = mapFrm.getDataName();
		String category = mapFrm.getProjectFileReader().getCategoryVariable();
		LinkedList<Integer> positions = new LinkedList<Integer>();
		for (String preset : presetVariables) {
			String name = preset.trim();
			// Names are compared trimmed. The first data name and the category variable are never
			// selectable.
			if (name.length() == 0 || name.equals(names.get(0).trim())
					|| (category != null && name.equals(category.trim()))) {
				continue;
			}
			// The search starts after the first name, and the first match wins when names repeat.
			int k = 1;
			while (k < names.size() && !names.get(k).trim().equals(name)) {
				k++;
			}
			if (k == names.size()) {
				// An unknown name returns before select runs, so the current selection is kept.
				return false;
			}
			// Positions are 0-based over the names after the first one. For example, with names
			// [ID, a, b], "b" gives 1.
			if (!positions.contains(k - 1)) {
				positions.add(k - 1);
			}
		}
		// For example, the preset "a, a" leaves a single position and is refused.
		if (positions.size() < 2 || mapFrm.getDataListForCategories(getMainCategory()) == null) {
			return false;
		}
		select(positions);
		return true;
	}

	/**
	 * Selects every data variable in file order and redraws the main map and every view.
	 */
	public void doSelectedAll() {
		LinkedList<Integer> positions = new LinkedList<Integer>();
		// With n data names this selects positions 0 to n-2, leaving out the first name.
		for (int k = 0; k < mapFrm.getDataName().size() - 1; k++) {
			positions.add(k);
		}
		select(positions);
		refresh();
	}

	private String getMainCategory() {
		return mapFrm.getMainCategory() != null ? mapFrm.getMainCategory() : mapFrm.getCategories()[0];
	}

	/**
	 * Puts the variables at the given 0-based positions in use, as new rows that leave the cached
	 * rows as they are.
	 */
	private void select(LinkedList<Integer> positions) {
		List<String> names = mapFrm.getDataName();
		// The index list is stored before the names in use are rebuilt from it.
		mapFrm.setUsedVariableIndex(positions);
		mapFrm.getUsedVariables().clear();
		for (int k : positions) {
			mapFrm.getUsedVariables().add(names.get(k + 1));
		}
		// Each row keeps only the chosen columns, in the chosen order. For example, row [5, 7, 9]
		// with positions [2, 0] gives [9, 5].
		mapFrm.setDataListInUse(project(mapFrm.getDataListForCategories(getMainCategory()), positions));
		mapFrm.setRiskDataListInUse(mapFrm.hasCategoryVariable()
				? project(mapFrm.getDataListForCategories(mapFrm.getRiskCategory()), positions) : null);
		mapFrm.setYearCount(mapFrm.getCategories().length);
	}

	/**
	 * The result holds every id of rows, each with a new list; the rows passed in are not changed.
	 */
	private HashMap<String, LinkedList> project(HashMap<String, LinkedList> rows, LinkedList<Integer> positions) {
		HashMap<String, LinkedList> result = new HashMap<String, LinkedList>();
		for (String id : rows.keySet()) {
			LinkedList row = new LinkedList();
			for (int k : positions) {
				row.add(rows.get(id).get(k));
			}
			result.put(id, row);
		}
		return result;
	}

	/**
	 * Prepares the data again and redraws every view; a First and Second Difference Map is closed
	 * when fewer than three years are left.
	 */
	private void refresh() {
		// The frame is prepared first, so the views read the new data in the loop below.
		mapFrm.dataPreparation();
		TwoDifferenceMap twoDifferenceMap = mapFrm.getTwoDifferenceMap();
		// The view is removed before the loop, so a killed view is not prepared or repainted.
		if (mapFrm.getYearCount() < 3 && twoDifferenceMap != null) {
			twoDifferenceMap.kill();
			mapFrm.getViews().remove(twoDifferenceMap);
			mapFrm.clearMap("twoDifference");
		}
		for (TemplateInterface view : mapFrm.getViews()) {
			view.dataPreparation();
			view.repaint();
		}
		mapFrm.repaint();
	}
}
