/*
 * Loads a table of named columns from a text file. readData picks the comma parser for a path
 * ending in ".csv" and the blank-separated parser otherwise. Both skip blank and '#' lines, take
 * the first line that yields names as the header in v_name, and append every later row, as a list
 * of string fields, to v_data. get, getId and getSize then read rows by index, turning fields into
 * doubles on demand.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * The class parses field data files. syntax: <blank space>tab+ CMD_INDICATOR +
 * comments
 * 
 */
public class DataFileAdaptor extends DataAdaptor {

	private char DELIMINATOR1 = ' ';
	private char DELIMINATOR2 = '\t';
	private char CMD_INDICATOR = '#';
	/**
	 * Put in place of empty CSV cells; as text it still parses to a number in get.
	 */
	private String missingData = "-9999.9999";

	/**
	 * Never cleared, so rows from a second read on the same object are appended after the first
	 * file's rows.
	 */
	LinkedList v_data = new LinkedList();
	LinkedList v_name = new LinkedList();

	public Hashtable readData(String path) throws IOException {
		Hashtable rtv = new Hashtable(2);
		try {
			// The suffix test is case-sensitive, so ".CSV" goes to the plain parser.
			if (path.endsWith(".csv")) {
				readCSVFile(path);
			} else {
				readPlainFile(path);
			}

		} catch (IOException e) {
			throw e;
		}

		rtv.put("name", v_name);
		rtv.put("data", v_data);

		return rtv;
	}

	public LinkedList readPlainFile(String path) throws IOException {
		BufferedReader bf_reader;
		String line;
		LinkedList tmp;

		this.infilename = path;
		DELIMINATOR1 = ' ';
		DELIMINATOR2 = '\t';

		try {
			bf_reader = createReader(this.infilename);
			while ((line = bf_reader.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0) { // blank line
					continue;
				} else if (line.charAt(0) == CMD_INDICATOR) { // comment line
					continue;
				} else {
					// is header line of data
					tmp = parseQuotedNameFields(line);
					if (tmp.size() > 0) {
						v_name = tmp;
						break;
					}
				}
			}
			// read data lines.
			while ((line = bf_reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) { // blank line
					continue;
				} else if (line.charAt(0) == CMD_INDICATOR) { // comment line
					continue;
				} else {
					tmp = parseFields(line);
					// A line holding a single field with no blank after it parses to an empty list
					// and is dropped.
					if (tmp.size() > 0) { // to filter out empty line
						v_data.add(tmp);
					}
				}
			}

			bf_reader.close();
		} catch (IOException e) {
			throw new IOException("error when read file:" + this.infilename);
		}

		return v_data;
	}

	public LinkedList readCSVFile(String path) throws IOException {
		BufferedReader bf_reader;
		String line;
		LinkedList tmp;

		this.infilename = path;
		DELIMINATOR1 = ',';
		DELIMINATOR2 = ',';

		try {
			bf_reader = createReader(this.infilename);
			while ((line = bf_reader.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0) { // blank line
					continue;
				} else if (line.charAt(0) == CMD_INDICATOR) { // comment line
					continue;
				} else {
					// is header line of data
					tmp = parseNameFields(line);
					if (tmp.size() > 0) {
						v_name = tmp;
						break;
					}
				}
			}
			// read data lines.
			while ((line = bf_reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) { // blank line
					continue;
				} else if (line.charAt(0) == CMD_INDICATOR) { // comment line
					continue;
				} else {
					tmp = parseCSVFields(line);
					if (tmp.size() > 0) { // to filter out empty line
						v_data.add(tmp);
					}
				}
			}

			bf_reader.close();
		} catch (IOException e) {
			// Failures from createReader land here too, so a CSV file that cannot be opened also
			// shows the dialog before the exception is raised.
			JOptionPane.showMessageDialog(null, "Wrong data file.", null, JOptionPane.ERROR_MESSAGE);
			throw new IOException("error when read file:" + this.infilename);
		}

		return v_data;
	}

	/**
	 * Get the fields in a data line into a LinkedList
	 * 
	 * @param line
	 *            String
	 * @return LinkedList
	 */
	public LinkedList parseFields(String line) {
		LinkedList rtv = new LinkedList();
		int indx = line.indexOf(CMD_INDICATOR);

		if (indx != -1) {
			line = line.substring(0, indx).trim();
		}
		// A tab counts as a blank, so a line may mix both between its fields.
		line = line.replace(DELIMINATOR2, DELIMINATOR1);

		// After the replace in plain mode only DELIMINATOR1 can match, so the fallback searches
		// never find anything there; in CSV mode both delimiters are commas.
		indx = (line.indexOf(DELIMINATOR1) != -1) ? (line.indexOf(DELIMINATOR1)) : (line.indexOf(DELIMINATOR2));
		if (indx != -1) { // 1st data
			rtv.add(line.substring(0, indx));
		} else {
			return rtv;
		}

		int indx2;
		String dt;

		while (true) { // get others
			indx2 = (line.indexOf(DELIMINATOR1, indx + 1) != -1) ? (line.indexOf(DELIMINATOR1, indx + 1))
					: (line.indexOf(DELIMINATOR2, indx + 1));

			// Collapses runs of delimiters, looking for either delimiter after each one.
			while (indx2 != -1 && indx2 == indx + 1) { // to handle multiple
														// delimiters...
				indx = indx2;
				indx2 = (line.indexOf(DELIMINATOR1, indx + 1) != -1) ? (line.indexOf(DELIMINATOR1, indx + 1))
						: (line.indexOf(DELIMINATOR2, indx + 1));
			}

			if (indx2 != -1) {
				// For "AL  1.5 2" the first field is "AL" ending at index 2, the blank run at 2
				// and 3 is skipped, and the result is AL, 1.5, 2.
				dt = line.substring(indx + 1, indx2);
			} else {
				dt = line.substring(indx + 1);
			}

			indx = indx2; // move pointers
			rtv.add(dt.trim());

			if (indx == -1) {
				break;
			}
		}

		return rtv;
	}

	/**
	 * Splits the CSV header without collapsing runs or trimming, so "a,,b" gives a, an empty name,
	 * and b.
	 */
	public LinkedList parseNameFields(String line) {
		LinkedList rtv = new LinkedList();
		int indx = line.indexOf(CMD_INDICATOR);

		if (indx != -1) {
			line = line.substring(0, indx).trim();
		}

		indx = (line.indexOf(DELIMINATOR1) != -1) ? (line.indexOf(DELIMINATOR1)) : (line.indexOf(DELIMINATOR2));
		if (indx != -1) { // 1st data
			rtv.add(line.substring(0, indx));
		} else {
			return rtv;
		}

		int indx2;
		String dt;

		while (true) { // get others
			indx2 = (line.indexOf(DELIMINATOR1, indx + 1) != -1) ? (line.indexOf(DELIMINATOR1, indx + 1))
					: (line.indexOf(DELIMINATOR2, indx + 1));

			if (indx2 != -1) {
				dt = line.substring(indx + 1, indx2);
			} else {
				dt = line.substring(indx + 1);
			}

			indx = indx2; // move pointers
			rtv.add(dt);

			if (indx == -1) {
				break;
			}
		}
		return rtv;
	}

	public LinkedList parseCSVFields(String line) {
		LinkedList rtv = new LinkedList();
		int indx = line.indexOf(CMD_INDICATOR);

		if (indx != -1) {
			line = line.substring(0, indx).trim();
		}

		indx = (line.indexOf(DELIMINATOR1) != -1) ? (line.indexOf(DELIMINATOR1)) : (line.indexOf(DELIMINATOR2));
		if (indx != -1) { // 1st data
			String value = line.substring(0, indx);
			// Blank cells, first or later, become missingData; for ",2," the result is
			// missingData, 2, missingData.
			if (value.trim().equals("")) {
				rtv.add(missingData);
			} else {
				rtv.add(value);
			}
		} else {
			return rtv;
		}

		int indx2;
		String dt;

		while (true) { // get others
			indx2 = (line.indexOf(DELIMINATOR1, indx + 1) != -1) ? (line.indexOf(DELIMINATOR1, indx + 1))
					: (line.indexOf(DELIMINATOR2, indx + 1));

			if (indx2 != -1) {
				dt = line.substring(indx + 1, indx2);
			} else {
				dt = line.substring(indx + 1);
			}

			indx = indx2; // move pointers

			if (dt.trim().equals("")) {
				rtv.add(missingData);
			} else {
				rtv.add(dt);
			}

			if (indx == -1) {
				break;
			}

		}

		return rtv;
	}

	/**
	 * Collects the text between each pair of double quotes, so names may hold blanks; text outside
	 * quotes is ignored and an unmatched last quote ends the scan. For "AL" x "Year 1" the result
	 * is AL and Year 1.
	 */
	public LinkedList parseQuotedNameFields(String line) {
		LinkedList rtv = new LinkedList();
		char QUTE = '"';
		int indx = line.indexOf(CMD_INDICATOR);
		int indx2 = -1;
		String quoted;

		if (indx != -1) {
			line = line.substring(0, indx).trim();
		}

		do {
			// indx2 starts at -1, so the first search begins at index 0 and each later one just
			// after the previous closing quote.
			indx = line.indexOf(QUTE, indx2 + 1);
			if (indx != -1) {
				indx2 = line.indexOf(QUTE, indx + 1);
			}

			if (indx != -1 && indx2 != -1) {
				// add one to start/end to avoid the quotes themselves
				quoted = line.substring(indx + 1, indx2);
				rtv.add(quoted);
			}
		} while (indx != -1 && indx2 != -1);
		return rtv;
	}

	/**
	 * Rows index v_data only, so i = 0 is the first data row after the header; an index past the
	 * end prints a message and returns 0.0, and a non-numeric field makes parseDouble throw.
	 */
	public double get(int i, int j) {
		double rtv = 0.0;
		LinkedList tmp;

		if (i < v_data.size()) {
			tmp = (LinkedList) v_data.get(i);

			if (j < tmp.size()) {
				// parsed fields are stored as strings
				rtv = Double.parseDouble(tmp.get(j).toString());
			} else {
				System.out.println("j out of bound,v size:" + tmp.size());
			}
		} else {
			System.out.println("i out of bound, v size:" + v_data.size());
		}

		return rtv;
	}

	/**
	 * Returns the first field of row i as stored; unlike get, an index out of range throws from
	 * LinkedList.get.
	 */
	public String getId(int i) {
		LinkedList tmp = (LinkedList) v_data.get(i);
		return (String) tmp.get(0);
	}

	/**
	 * Returns the list itself, so changes made by the caller show in later reads.
	 */
	public LinkedList getData() {
		return v_data;
	}

	public int getSize() {
		return v_data.size();
	}
}
