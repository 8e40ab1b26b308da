/*
 * Writes a two-record polygon shapefile and a matching dBase table into a temporary directory
 * before each test, then reads them back through the region and shape readers. The writers lay out
 * every byte by hand, switching byte order field by field, so the tests rely only on these files.
 * One test checks the points and IDs of each part and the failure for a short or missing table;
 * the other checks which field names are reported and with which first values.
 */
import static java.nio.ByteOrder.BIG_ENDIAN;
import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a small polygon shapefile written by the test: France with one part, Italy with two.
 */
class ShapeFileReaderTest {
	private static final double[][] FR = { { 0, 0 }, { 0, 2 }, { 2, 2 }, { 2, 0 }, { 0, 0 } };
	private static final double[][] IT1 = { { 5, 0 }, { 5, 1 }, { 6, 0 }, { 5, 0 } };
	private static final double[][] IT2 = { { 7, 7 }, { 7, 8 }, { 8, 8 }, { 7, 7 } };

	/**
	 * JUnit gives each test its own directory, so deleting the table in one test cannot affect the
	 * other.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void writeMap() throws IOException {
		Files.createDirectories(dir.resolve("Regions"));
		writeShp(dir.resolve("Regions/World.shp"), new double[][][][] { { FR }, { IT1, IT2 } });
		writeDbf(dir.resolve("Regions/World.dbf"), new String[][] { { "France", "FR", "67000000" },
				{ "Italy", "IT", "59000000" } });
	}

	/**
	 * One path per part, all points kept (small parts are not thinned); the path has capitals.
	 */
	@Test
	void readsPartsWithIdsFromKeyField() throws IOException {
		String path = dir.resolve("Regions/World.shp").toString();
		// With a null key field the reader chooses the ID column itself; the asserts show it takes
		// ISO2, while "NAME" gives the names.
		LinkedList auto = new RegionFileReader().readRegionBoundary(path, null);
		LinkedList named = new RegionFileReader().readRegionBoundary(path, "NAME");
		// Italy's two parts become two separate paths, and both carry Italy's row.
		double[][][] points = { FR, IT1, IT2 };
		String[] iso2 = { "FR", "IT", "IT" }, names = { "France", "Italy", "Italy" };
		assertEquals(3, auto.size());
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(points[i], ((LaPath) auto.get(i)).toArray());
			assertEquals(iso2[i], ((LaPath) auto.get(i)).getID());
			assertEquals(names[i], ((LaPath) named.get(i)).getID());
		}

		// a dbf with fewer rows than there are shapes, or none at all, fails the read
		writeDbf(dir.resolve("Regions/World.dbf"), new String[][] { { "France", "FR", "67000000" } });
		assertThrows(IOException.class, () -> new RegionFileReader().readRegionBoundary(path, null));
		Files.delete(dir.resolve("Regions/World.dbf"));
		assertThrows(IOException.class, () -> new RegionFileReader().readRegionBoundary(path, null));
	}

	@Test
	void fieldNamesAreCharacterFieldsWithFirstValues() {
		assertEquals(Map.of("NAME", "France", "ISO2", "FR"),
				new ShapeFileReader(null).getFieldNames(dir.resolve("Regions/World.dbf").toString()));
	}

	/**
	 * Writes a polygon shapefile; each polygon is an array of parts, each part of {x, y} points.
	 */
	private static void writeShp(Path file, double[][][][] polygons) throws IOException {
		// The first int goes out big-endian, the buffer's default; position 100 skips the rest of
		// the fixed header, which is filled in at the end once the total length is known.
		ByteBuffer b = ByteBuffer.allocate(4096).putInt(9994).position(100);
		for (int r = 0; r < polygons.length; r++) {
			double[][][] parts = polygons[r];
			int n = Arrays.stream(parts).mapToInt(p -> p.length).sum();
			// Record header, big-endian: 1-based record number, then content length in 16-bit
			// words. France: 44 + 4 * 1 + 16 * 5 = 128 bytes, so 64; Italy: 44 + 4 * 2 + 16 * 8 =
			// 180, so 90.
			b.order(BIG_ENDIAN).putInt(r + 1).putInt((44 + 4 * parts.length + 16 * n) / 2);
			// Record body, little-endian: shape type, a 32-byte bounding box left zero, part
			// count, point count.
			b.order(LITTLE_ENDIAN).putInt(5).position(b.position() + 32).putInt(parts.length).putInt(n);
			// Index of each part's first point in the record's point list: France {0}, Italy {0,
			// 4}.
			for (int i = 0, first = 0; i < parts.length; first += parts[i++].length)
				b.putInt(first);
			for (double[][] part : parts)
				for (double[] p : part)
					b.putDouble(p[0]).putDouble(p[1]);
		}
		int length = b.position();
		// The ints at 28 and 32 are still little-endian from the last record; the total at 24
		// switches to big-endian and counts 16-bit words: 100 + 136 + 188 = 424 bytes, so 212.
		b.putInt(28, 1000).putInt(32, 5).order(BIG_ENDIAN).putInt(24, length / 2);
		// Only the bytes written go to the file, not the rest of the 4096-byte buffer.
		Files.write(file, Arrays.copyOf(b.array(), length));
	}

	/**
	 * Writes a dBase file with the fields NAME (C 10), ISO2 (C 2) and POP (N 9), one row per record.
	 */
	private static void writeDbf(Path file, String[][] rows) throws IOException {
		String[] fields = { "NAME", "ISO2", "POP" }, formats = { "%-10s", "%-2s", "%9s" };
		int[] widths = { 10, 2, 9 };
		// Header: 32 bytes, a 32-byte descriptor per field and one terminator byte, 129 in all; a
		// record is one flag byte plus 10 + 2 + 9 = 22.
		int headerLength = 32 + 32 * fields.length + 1, recordLength = 22;
		ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength).order(LITTLE_ENDIAN);
		// Absolute puts: the leading byte, the row count at 4, the header and record lengths at 8
		// and 10.
		b.put(0, (byte) 3).putInt(4, rows.length).putShort(8, (short) headerLength).putShort(10, (short) recordLength);
		for (int k = 0; k < fields.length; k++) {
			b.position(32 + 32 * k).put(fields[k].getBytes());
			// In each descriptor the type byte sits at offset 11 and the width at 16; NAME and
			// ISO2 are character fields, POP numeric.
			b.put(43 + 32 * k, (byte) (k < 2 ? 'C' : 'N')).put(48 + 32 * k, (byte) widths[k]);
		}
		b.put(headerLength - 1, (byte) 0x0D).position(headerLength);
		for (String[] row : rows) {
			// Each record starts with its flag byte, here a space.
			b.put((byte) ' ');
			for (int k = 0; k < fields.length; k++)
				b.put(String.format(formats[k], row[k]).getBytes());
		}
		Files.write(file, b.array());
	}
}
