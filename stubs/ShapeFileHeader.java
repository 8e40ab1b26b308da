// A small replacement of the outside shapefile/dBase reader, written for this project.

/**
 * Main file header of a shapefile; only the shape type is kept.
 */
public class ShapeFileHeader {
	private int shapeType;

	ShapeFileHeader(int shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * @return the shape type of the file, 5 for polygons
	 */
	public int getShapeType() {
		return shapeType;
	}
}
