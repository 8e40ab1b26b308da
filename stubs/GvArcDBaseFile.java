// A small replacement of the outside shapefile/dBase reader, written for this project.
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads a dBase III file (.dbf), as it comes with a shapefile, into columns of strings. Names and
 * values are read as ISO-8859-1 and trimmed. Records marked deleted are kept, so that row j still
 * belongs to shape record j.
 */
public class GvArcDBaseFile {
	private Vector<GvArcDBaseFieldDescriptor> descriptors = new Vector<GvArcDBaseFieldDescriptor>();
	private Object[] dataSet;
	private int numRecords;

	/**
	 * Reads the whole file at once.
	 * 
	 * @param filename path of the .dbf file
	 * @throws IOException if the file cannot be read
	 */
	public GvArcDBaseFile(String filename) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(Paths.get(filename)))
				.order(ByteOrder.LITTLE_ENDIAN);
		numRecords = buf.getInt(4);
		int headerLength = buf.getShort(8) & 0xFFFF;
		int recordLength = buf.getShort(10) & 0xFFFF;
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Object> columns = new ArrayList<Object>();
		// 32-byte field descriptors follow the 32-byte header up to the 0x0D terminator; the
		// values of a field lie at the same offset in every record, after the deletion flag.
		int offset = 1;
		for (int pos = 32; pos + 32 <= headerLength && buf.get(pos) != 0x0D; pos += 32) {
			int length = buf.get(pos + 16) & 0xFF;
			String[] values = new String[numRecords];
			for (int j = 0; j < numRecords; j++)
				values[j] = text(buf, headerLength + j * recordLength + offset, length);
			names.add(text(buf, pos, 11));
			columns.add(values);
			descriptors.add(new GvArcDBaseFieldDescriptor(buf.get(pos + 11)));
			offset += length;
		}
		columns.add(0, names.toArray(new String[0]));
		dataSet = columns.toArray();
	}

	/**
	 * Decodes length bytes from start, stopping at the first NUL, and trims the result.
	 */
	private static String text(ByteBuffer buf, int start, int length) {
		int end = start;
		while (end < start + length && buf.get(end) != 0)
			end++;
		return new String(buf.array(), start, end - start, StandardCharsets.ISO_8859_1).trim();
	}

	/**
	 * @return element 0 is a String[] of the field names, element k+1 a String[] of the values of
	 *         field k, one per record
	 */
	public Object[] getDataSet() {
		return dataSet;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public int getNumFields() {
		return descriptors.size();
	}

	/**
	 * @return one GvArcDBaseFieldDescriptor per field, in file order
	 */
	public Vector<GvArcDBaseFieldDescriptor> getRecordDescriptors() {
		return descriptors;
	}
}
