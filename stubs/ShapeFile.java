// A small replacement of the outside shapefile/dBase reader, written for this project.
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Reads the header and the records of an ESRI shapefile (.shp). Only polygon files (shape type 5)
 * have their records read; for any other type the data stays empty.
 */
public class ShapeFile {
	private ShapeFileHeader header;
	private Vector<ShapeFileRecordPolygon> data = new Vector<ShapeFileRecordPolygon>();

	/**
	 * Reads the whole file at once.
	 * 
	 * @param filename path of the .shp file
	 * @throws IOException if the file cannot be read or does not start with the file code 9994
	 */
	public ShapeFile(String filename) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(Paths.get(filename)));
		if (buf.capacity() < 100 || buf.getInt(0) != 9994)
			throw new IOException("Not a shapefile: " + filename);
		// The file length is counted in 16-bit words.
		int end = Math.min(2 * buf.getInt(24), buf.capacity());
		header = new ShapeFileHeader(buf.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
		if (header.getShapeType() != 5)
			return;
		// Each record: number and content length in words (big-endian), then the content.
		for (int pos = 100; pos + 8 <= end; ) {
			int length = 2 * buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4);
			ByteBuffer content = buf.slice(pos + 8, length).order(ByteOrder.LITTLE_ENDIAN);
			data.add(new ShapeFileRecordPolygon(content));
			pos += 8 + length;
		}
	}

	public ShapeFileHeader getFileHeader() {
		return header;
	}

	/**
	 * @return one ShapeFileRecordPolygon per record, in file order
	 */
	public Vector<ShapeFileRecordPolygon> getData() {
		return data;
	}
}
