/*
 * Reads a control file of key and value lines into a Hashtable of trimmed strings. readConfigFile
 * skips blank lines and lines starting with '#', cuts each other line at its first '#', and splits
 * it at the first space or tab into key and value. Results collect in the dataset field, so later
 * calls add to earlier ones and a repeated key keeps its last value; showDataset prints that
 * table.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class parses control files. syntax: <blank space>tab + CMD_INDICATOR +
 * comments
 * 
 */
public class ControlFileReader extends DataAdaptor {

	public static String REGION_DATA = "Region_data";
	public static String REGION_POLY = "Region_polygons";
	public static String REGION_REFE = "Reference_polygons";

	private char DELIMINATOR1 = ' ';
	private char DELIMINATOR2 = '\t';
	private char CMD_INDICATOR = '#';
	private Hashtable dataset = new Hashtable();

	public Hashtable readConfigFile(String path) throws IOException {
		BufferedReader bf_reader;
		String line;

		setFilename(path);

		try {
			bf_reader = createReader(getFilename());
			while ((line = bf_reader.readLine()) != null) {

				if (line.length() == 0) { // blank line
					continue;
				} else if (line.charAt(0) == CMD_INDICATOR) { // comment line
					continue;
				} else {
					// Text from the first '#' on is a trailing comment; with none, the value runs
					// to the end of the line.
					int tail_indx = line.indexOf(CMD_INDICATOR);
					if (tail_indx == -1) {
						tail_indx = line.length();
					}

					// The key ends at the first space or tab, whichever comes first.
					int a_space = line.indexOf(DELIMINATOR1);
					int b_space = line.indexOf(DELIMINATOR2);
					if (a_space == -1 && b_space == -1) { // invalid data line
						continue;
					}

					if (a_space == -1 || (b_space != -1 && b_space < a_space)) {
						a_space = b_space;
					}

					// If '#' comes before the first blank, as in "key#x val", the value's end lies
					// before its start and substring throws, so the line is printed and skipped.
					try {
						String key = line.substring(0, a_space);
						String val = line.substring(a_space, tail_indx);
						dataset.put(key.trim(), val.trim());
					} catch (NullPointerException e) {
						System.out.println(e.toString());
					} catch (IndexOutOfBoundsException e) {
						System.out.println(e.toString());
					}
				}
			}

			bf_reader.close();
		} catch (IOException e) {
			throw new IOException("error when read file:" + infilename);
		}

		return dataset;
	}

	public void showDataset() {
		if (dataset == null || dataset.size() == 0) {
			System.out.println("dataset has zero length data");
			return;
		}

		Enumeration efnum = dataset.keys();
		String k;
		while (efnum != null && efnum.hasMoreElements()) {
			k = (String) efnum.nextElement();
			System.out.println("k:(" + k + ")   v:(" + dataset.get(k) + ")");
		}

	}
}
