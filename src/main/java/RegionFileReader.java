import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * reading and parsing the TXT file of boundary of regions
 */

public class RegionFileReader extends DataAdaptor {
	
	public RegionFileReader(){
	}
	
	/**
	 * parsing the region boundary file, such as "c:\aa\area.txt"
	 * 
	 * @return list of data of region objects, each region is a LaPath object
	 * @see LaPath
	 */
	
	public LinkedList readRegionBoundary(String path, String mapKey)throws IOException 
	{ 
		// Stays null when the path ends in none of the handled suffixes, which the check below
		// turns into an IOException. The suffix test is case-sensitive except for "shp"/"SHP".
		LinkedList rtv = null;
		
		try{
			// A null path throws NullPointerException here; it is swallowed so that the caller
			// gets the same IOException as for an unknown suffix.
			if(path.endsWith("gen"))
			rtv = readRegionBoundaryGEN(path);
			else if(path.endsWith("txt"))
				rtv = readRegionBoundaryTXT(path);
			else if((path.endsWith("SHP"))||(path.endsWith("shp"))){
				ShapeFileReader shprdr = new ShapeFileReader(mapKey);
			    shprdr.reader(path);
			    rtv = shprdr.getShapeData();
			}
		}catch(NullPointerException e){
		}	
		
		// Null means no reader matched or a NullPointerException was swallowed; each TXT or GEN
		// reader returns a list, possibly empty.
		if(rtv==null){
			throw new IOException("errpr found when read region file");
		}
		
		return rtv;
	}
	
	
	/**
	 * A line whose first character is this marker is skipped whole by every reader.
	 */
	private char CMD_INDICATOR = '#';
	
	
	
	/**
	 * Reading and parsing a TXT file of boundary of regions,
	 * a line starting with "ID" begins a new region
	 * 
	 * @param path string of file path+name to be parsed
	 * @return list of data of region objects, each region is a LaPath object
	 * @see LaPath
	 */
	public LinkedList<LaPath> readRegionBoundaryTXT(String path)throws IOException 
	{ 
		final char aDELIMINATOR = ' '; // SPACE BETWEEN RECORD
		final String aFIRSTLINEINDICATOR = "ID"; // START OF A NEW REGION
		
		this.infilename = path;
		LinkedList<LaPath> region_data = new LinkedList<LaPath>();

		try (BufferedReader bf_reader = createReader(infilename)) {
			String str = null;
			LaPath apath = null;

			while ((str = bf_reader.readLine()) != null) {
				// Empty lines and lines starting with the marker never reach the parser.
				if ((str.length() == 0)||(str.charAt(0)==CMD_INDICATOR)) continue;
				else {
					int tail_indx = str.indexOf(CMD_INDICATOR);
					if (tail_indx == -1) tail_indx = str.length();
					// Only the first space splits the line, so "ID North Zone" gives the region ID
					// "North Zone". The second value stops at a trailing comment marker.
					int a_space = str.indexOf(aDELIMINATOR);

					if (a_space != -1) {
						try {
							String val1 = str.substring(0, a_space).trim();
							String val2 = str.substring(a_space + 1, tail_indx).trim();
							// check if it is a ID of the next new region boundary
							if(val1.compareToIgnoreCase(aFIRSTLINEINDICATOR)==0){
								// store the earlier region information, if there is one
								if(apath!=null) storePath(region_data, apath); 
								// start a new region
								apath=new LaPath();
								apath.setID(val2);
							}else{
								// A coordinate line before the first "ID" line passes a null path,
								// and appendElement is then reached only if both values parse as
								// doubles.
								if(!createPathDouble(apath,val1,val2))
									continue;
							}
						} catch (IndexOutOfBoundsException e) {
							System.out.println( e.toString() );
						}
					}
				}
			}	
			
			// store the last region information
			if(apath!=null) storePath(region_data, apath); 
			
			// On an IOException the original exception is replaced by one naming the file.
			bf_reader.close();
			
			return region_data;

		} catch (IOException e) {
			throw (new IOException("error when read file:"+infilename));
		} 
	}
	
	/**
	 * store a new region data to a list, 
	 *    if the list or the region is null then skip
	 * @param region LinkedList is the regionalized data
	 * @param p LaPath is the new region boundary data to be added
	 * @see LaPlot, LaPath
	 */
	private void storePath(LinkedList<LaPath> region, LaPath p){
		// A null list or path is silently dropped, so callers need not check before storing.
		if((region!=null)&&(p!=null)){
			region.add(p);
		}
		
	}
	
	/**
	 * assign the coordinate value to a region boundary,
	 * if any string element can NOT be converted to a double, then return false 
	 * 
	 * @param LaPath p is the regional boundary to be added the coordinate data
	 * @param s1 String contains the x-coordinate value
	 * @param s2 String contains the y-coordinate value
	 * @see LaPlot, LaPath
	 */	
	public boolean createPathDouble(LaPath p, String s1, String s2)
	{
		boolean success = false;
		try {
			// Either value failing to parse leaves the path unchanged and returns false, for
			// example "12.5" and "abc".
			double x = Double.parseDouble(s1.trim());
			double y = Double.parseDouble(s2.trim());
			p.appendElement(x,y);
			success = true;
		}catch(NumberFormatException e){
			success=false;
		}
		return success;
	}
	
	/**
	 * Reading and parsing a GEN format file of boundary of regions,
	 * a line ending with "AUTO" gives the region ID and "END" closes a region
	 * 
	 * @param path string of file path+name to be parsed
	 * @return list of data of region objects, each region is a LaPath object
	 * @see LaPath
	 */
	public LinkedList readRegionBoundaryGEN(String path)throws IOException 
	{ 
		System.out.println("readRegionBoundaryGEN");
		final char REGION_DELIM = ','; 
		final String REGION_NEW_LINE = "AUTO"; 
		final String REGION_END_LINE = "END"; 
		this.infilename = path;
		LinkedList region_data = new LinkedList();

		double x,y; 
		
		try (BufferedReader bf_reader = createReader(infilename)) {
			String str = null;
			LaPath apath = null; 
			String id = null;
			
			// A line ending in "AUTO" opens a region, "x,y" lines add points, and "END" stores the
			// region and starts an empty one with the same ID.
			while ((str = bf_reader.readLine()) != null) 
			{
				if ((str.length() == 0)||(str.charAt(0)==CMD_INDICATOR)) continue;
				else {
					int tail_indx = str.indexOf(CMD_INDICATOR);
					if (tail_indx == -1) tail_indx = str.length(); 
					int a_space = str.indexOf(REGION_DELIM);

					if(str.trim().endsWith(REGION_NEW_LINE)){
						int indx = str.indexOf(REGION_NEW_LINE);
						// The ID is the text before "AUTO" minus one more character, for example "
						// 7 AUTO" gives "  7". A line that is only "AUTO" gives index -1 and
						// throws StringIndexOutOfBoundsException, which is not caught here.
						id = str.substring(0,indx-1);
						// A path with no points yet is reused, so consecutive AUTO lines only
						// rename it.
						if(apath==null||(apath.size()>0))
						  apath = new LaPath();
						apath.setID(id);  		  
					}else if(a_space != -1) {
						try 
						{		  
							String xval = str.substring(0, a_space);
							// Coordinates stop at a trailing comment marker, for example "1.5,2.0
							// # note" gives y "2.0 ".
							String yval = str.substring(a_space + 1, tail_indx);
							if(apath==null) continue;
							try{
								x = Double.parseDouble(xval.trim());
								y = Double.parseDouble(yval.trim());
								apath.appendElement(x,y);
							}catch(NumberFormatException e){
								System.out.println(xval+":"+yval+":"+e.toString());
								continue;
							}  
						} catch(NullPointerException e) {
							continue;
						} catch(IndexOutOfBoundsException e) {
							System.out.println( e.toString());
						}//end exception
					}else{
						// An "END" line before any "AUTO" line finds apath null and throws
						// NullPointerException. A region with no closing END is never stored.
						if((str.trim().toUpperCase().equals(REGION_END_LINE))&&(apath.size()!=0)){
							storePath(region_data,apath);
		  					
							apath = new LaPath();
							apath.setID(id);
						}
					}

				}
			}	
			
			bf_reader.close();
			
			return region_data;

		} catch (IOException e) {
			throw (new IOException("error when read file:"+infilename));
		} 
	}  
	

	/**
	 * Reading and parsing a GENINT format file of boundary of regions
	 * using the following convention,
	 *      starting point of a new region is defined by the 1st value in each record,
	 *      1st record will/must be the region ID
	 *      any valid NUMERICAL point is the coordinate,
	 *      a new region ID followed by a valid coordinate will indicate the end of the previous region 
	 *      a special record "NA" followed by a [string] is to indicate the end of the last region with the [string] as 1st region ID
	 *      
	 * @param path string of file path+name to be parsed
	 * @return list of data of region objects, each region is a LaPath object
	 * @see LaPath
	 */
	public LinkedList readRegionBoundaryTXT_3Line(String path)throws IOException 
	{ 
		final char aDELIMINATOR = ' '; // SPACE BETWEEN RECORD
		final String aLASTLINEINDICATOR = "NA"; // END OF A REGION
		
		this.infilename = path;
		LinkedList region_data = new LinkedList();
		
		// When true, the next data line opens a new region and its first field is kept as that
		// region's first record.
		boolean end_of_record=true;
		String first_record=null;

		try (BufferedReader bf_reader = createReader(infilename)) {
			String str = null;
			LaPath apath = null; 

			while ((str = bf_reader.readLine()) != null) 
			{
				if ((str.length() == 0)||(str.charAt(0)==CMD_INDICATOR)) continue;
				else 
				{
					int tail_indx = str.indexOf(CMD_INDICATOR);
					if (tail_indx == -1) tail_indx = str.length(); 
					int a_space = str.indexOf(aDELIMINATOR);

					if(a_space != -1) {
						int b_space = str.indexOf(aDELIMINATOR,a_space+1);
						if(b_space != -1) {
							try {
								String val1 = str.substring(0, a_space);
								// val2 and val3 keep their leading space; parsing and setID trim
								// them.
								String val2 = str.substring(a_space, b_space);
								String val3 = str.substring(b_space, tail_indx);
								// check if it is a ID of the next new region boundary
								if(end_of_record){
									first_record = new String(val1);
									apath = new LaPath();
									end_of_record = false;
								}
								// An "NA" record closes the current region. Its x field is
								// replaced by the saved first record, but that value is not used
								// as a point.
								if (val1.trim().compareToIgnoreCase(aLASTLINEINDICATOR)==0){
									end_of_record = true;
									val1 = first_record;
									// store the last point, not the current point recorded as 1st
									if(apath!=null) storePath(region_data, apath);
								}
								// The third field of a region's first line becomes its ID; later
								// third fields are ignored.
								if(apath.getID()==null) apath.setID(val3.trim());
								// The point is added only while the region is still open; closing
								// lines add no point.
								if((end_of_record==true)||(createPathDouble(apath,val1,val2))){ }
							} catch (IndexOutOfBoundsException e) {
								System.out.println( e.toString() );
							}
						}
					}
				}
			}	

			bf_reader.close();

			return region_data;

		} catch (IOException e) {
			throw (new IOException("error when read file:"+infilename));
		} 
	}
	
	/**
	 * to display the regional boundary, used for debugging program
	 * @param dat LinkedList is the regionalized data
	 * @see LinkedList
	 */	
	public void showRegionalData(LinkedList dat){
		
		if(dat.isEmpty()) {
			System.out.println("the regional data is empty");
			return;
		}
		
		Iterator enum_top = dat.iterator();
		LaPath p;
		while (enum_top.hasNext())
		{
			p = (LaPath)enum_top.next();
			if(p.isEmpty()) continue;
			
			Iterator enum_bottom = p.iterator();
			System.out.println(p.getID()+":"+p.size());
			while (enum_bottom.hasNext())
			{
				double[] xy = (double[])enum_bottom.next();
				if (xy.length<2) continue;
		    
				System.out.println("x:"+xy[0]+" y:"+xy[1]);
			}//end while iteration of each region
		}//end while iteration of all the regions
		
	}
}
