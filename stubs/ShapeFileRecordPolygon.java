// A small replacement of the outside shapefile/dBase reader, written for this project.
import java.nio.ByteBuffer;

/**
 * One polygon record of a shapefile: its points and the index of the first point of each part.
 * A null shape record is an empty polygon with no parts and no points.
 */
public class ShapeFileRecordPolygon {
	private int[] parts = new int[0];
	private double[][] points = new double[0][2];

	public ShapeFileRecordPolygon() {
	}

	/**
	 * Reads the record content: shape type, bounding box, numParts, numPoints, parts, points.
	 * 
	 * @param content little-endian buffer positioned at the shape type of the record
	 */
	ShapeFileRecordPolygon(ByteBuffer content) {
		if (content.getInt() == 0)
			return;
		content.position(content.position() + 32); // bounding box
		parts = new int[content.getInt()];
		points = new double[content.getInt()][2];
		for (int i = 0; i < parts.length; i++)
			parts[i] = content.getInt();
		for (double[] p : points) {
			p[0] = content.getDouble();
			p[1] = content.getDouble();
		}
	}

	public int getNumPoints() {
		return points.length;
	}

	/**
	 * @return the points as {x, y} pairs, the parts one after another
	 */
	public double[][] getPoints() {
		return points;
	}

	public int getNumParts() {
		return parts.length;
	}

	/**
	 * @return for each part the index of its first point in getPoints()
	 */
	public int[] getParts() {
		return parts;
	}
}
