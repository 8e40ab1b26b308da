// A small replacement of the outside shapefile/dBase reader, written for this project.

/**
 * Field descriptor of a dBase file; only the field type is kept.
 */
public class GvArcDBaseFieldDescriptor {
	private byte fieldType;

	GvArcDBaseFieldDescriptor(byte fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * @return the type letter of the field, such as 'C' for character or 'N' for numeric
	 */
	public byte getFieldType() {
		return fieldType;
	}
}
