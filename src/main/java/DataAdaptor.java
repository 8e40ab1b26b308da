/*
 * Holds the file name for the reader subclasses and opens files for them as buffered readers.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DataAdaptor {
	protected String infilename;

	public void setFilename(String path) {
		this.infilename = path;
	}

	public String getFilename() {
		return this.infilename;
	}

	protected BufferedReader createReader(String fileName) throws IOException {
		infilename = fileName;
		try {
			BufferedReader a_reader = new BufferedReader(new FileReader(this.infilename));
			// A reader not ready at once is closed and reported with the same message as a failed
			// open.
			if (!a_reader.ready()) {
				a_reader.close();
				throw new IOException("error when open file:" + this.infilename);
			}
			return a_reader;
		} catch (IOException e) {
			throw new IOException("error when open file:" + this.infilename);
		}
	}
}
