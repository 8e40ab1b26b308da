/*
 * Loads a shapefile's polygons together with one label per record, taken from the matching .dbf
 * table. reader derives both file names from one path, fills the label list from the .dbf first,
 * then turns each polygon record into LaPath objects carrying that record's label. Labels and
 * polygons are matched by record position. The getters return null until reader has run.
 * getFieldNames works separately, mapping each character field's name to the first record's value.
 */
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class ShapeFileReader {
    private String mapKey;
    private LinkedList shapedata;
    /**
     * One label per .dbf record, in record order, so entry j belongs to shape record j.
     */
    private LinkedList<String> ISO2_countryCode;
    
    /**
     * A null mapKey makes readDBF pick the label column by its usual names instead of by an exact
     * field name.
     */
    public ShapeFileReader(String mapKey){
        this.mapKey = mapKey;
    }
    
    /**
     * Reads the file given as the first argument, picking the label column by its usual names, and
     * prints any failure.
     */
    public static void main(String[] args) {
        ShapeFileReader test1 = new ShapeFileReader(null);
        System.out.println("reading " + args[0]);
        
        try {
            test1.reader(args[0]);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void reader(String filename) throws IOException{
        // grab the file's extension from the name and try to
        // set it up
        
        // note file extension
        int suffixIndex = filename.lastIndexOf('.');
        // A name without a dot such as "world" fails here, and ".shp" fails at index 0;
        // "data/world.shp" gives the base "data/world".
        if(suffixIndex == -1)
            throw( new IOException("No suffix supplied in: " +
                    filename));
        if(suffixIndex == 0)
            throw( new IOException("Poorly formed file name: " +
                    filename));
        
        // ok, lets go see if we can open the files and read them in
        String baseName = filename.substring(0, suffixIndex);
        
        
        // get the main file
        String mainfilename =
                new String(baseName + ".shp");
        String dbffilename =
                new String(baseName + ".dbf");
        
        // The .dbf must be read first, because readshapedata looks up each record's label in
        // ISO2_countryCode.
        ISO2_countryCode = readDBF(dbffilename);
        shapedata = readshapedata(mainfilename);  
    }
    
    private LinkedList readshapedata(String shapefilename) throws IOException{
        
        LinkedList data = new LinkedList();
        try {
            
            ShapeFile shp = new ShapeFile(shapefilename);
            ShapeFileHeader fileHeader = shp.getFileHeader();
            
            Vector shapedata = shp.getData();
            // Only shape type 5 (polygon) is read; for any other type the list comes back empty.
            if(fileHeader.getShapeType() == 5){
                ShapeFileRecordPolygon shplg = new ShapeFileRecordPolygon();
                //retrieve polygon data from ShapeFile object 
                for(int j=0; j < shapedata.size(); j++){
                    
                    shplg = (ShapeFileRecordPolygon) shapedata.elementAt(j);
                    // Records whose label is null add no paths.
                    if (ISO2_countryCode.get(j)!=null){
                    String ID = ISO2_countryCode.get(j).trim();
                    int numpoints = shplg.getNumPoints();
                    double[][] points = shplg.getPoints();
                    int num_ring = shplg.getNumParts();
                    int[] rings = shplg.getParts();
                    // Every ring but the last is copied point for point; with parts {0,10,25},
                    // points 0-9 and 10-24 each become one LaPath.
                    for (int ring_i=1; ring_i<num_ring; ring_i++){
                        double[] x = new double[rings[ring_i]-rings[ring_i-1]];
                        double[] y = new double[rings[ring_i]-rings[ring_i-1]];
                        for (int k=rings[ring_i-1]; k<rings[ring_i]; k++){
                            x[k-rings[ring_i-1]] = points[k][0];
                            y[k-rings[ring_i-1]] = points[k][1];
                        }
                        LaPath la = new LaPath(x,y,ID);
                        data.add(la);
                    }
                    //data processing, shrinkable scenario
                    int size = numpoints - rings[num_ring-1];
                    int shrinkScale = StatMethods.shrinkScale(size);
                    double[] x = new double[size/shrinkScale];
                    double[] y = new double[size/shrinkScale];
                    int index=0;
                    // Only every shrinkScale-th point is taken. With size 100 and scale 3 the
                    // arrays hold 33 points; at index 32, k jumps to numpoints-1, so the ring's
                    // final point fills the last slot.
                    for (int k=rings[num_ring-1]; k<numpoints; k=k+shrinkScale){
                        if(index==(size/shrinkScale)-1){
                            k=numpoints-1;
                        }
                        x[index] = points[k][0];
                        y[index] = points[k][1];
                        index++;
                    }
                    LaPath la = new LaPath(x,y,ID);
                    data.add(la);
                }
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a record that is not a polygon, is printed and then rethrown as
            // an IOException naming the file.
            throw new IOException("error when read file:" + shapefilename, ex);
        }
        
        return data;
            
    } 
    
    
    private LinkedList<String> readDBF( String filename ) throws IOException{
        Hashtable tb = new Hashtable();
        LinkedList<String> data = new LinkedList<String>();
        LinkedList<String> name = new LinkedList<String>();
        try {
            
            GvArcDBaseFile file = new GvArcDBaseFile(filename);
            
            Object[] dataset = file.getDataSet();
            int numrecords = file.getNumRecords();
            int numfields = file.getNumFields();
            
            Object dataArray = dataset[0];
            int index = 0;
            // Slot 0 of the data set holds the field names; slot k+1 holds column k's values, one
            // per record.
            String[] variablename = (String[]) dataArray; 
            for( int k = 0; k < numfields; k++ ){
                name.add(variablename[k]);
                // A set key must match a field name exactly. Otherwise names are trimmed and
                // upper-cased and matched against ISO2, ISO_2, FIPS or a NAME prefix. The last
                // match wins, and column 0 is used when nothing matches.
                if (mapKey!=null){
                    if(variablename[k].equals(mapKey))
                    index = k;
                }else{
                    if(variablename[k].trim().toUpperCase().equals("ISO2")||
                        variablename[k].trim().toUpperCase().equals("ISO_2")||
                        variablename[k].trim().toUpperCase().equals("FIPS")||  
                        variablename[k].trim().toUpperCase().startsWith("NAME")){
                        index = k;
                    }
                }
            }
             
            tb.put( "name", name );
            
            
            for( int j = 0; j < numrecords; j++ ){
                
                // Reads the chosen column, offset by one past the name slot.
                dataArray = dataset[index+1];
                String[] array = (String[] ) dataArray;
                data.add(array[j]);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException("error when read file:" + filename, ex);
        }
        tb.put( "data", data );
        return data;
    }
        
    
   
    public LinkedList getShapeData(){
        return shapedata;
    }

    public LinkedList<String> getISO2_countryCode() {
        return ISO2_countryCode;
    }
    
    /**
     * Takes the name of each character ('C') field, in descriptor order, and stores the first
     * record's value under it. For a repeated name the first value is kept. Any failure prints the
     * stack trace and returns null.
     */
    public HashMap<String, String> getFieldNames(String filename) {
        // do the open and load the thing

        try {

            HashMap<String, String> result = new HashMap<String, String>();
            GvArcDBaseFile file = new GvArcDBaseFile(filename);


            Object[] dataset = file.getDataSet();


            Vector descriptors = file.getRecordDescriptors();
            Object dataArray = dataset[0]; 
            String[] variableName = (String[]) dataArray; 
            for (int i = 0; i < file.getNumFields(); i++) {
                GvArcDBaseFieldDescriptor descript = (GvArcDBaseFieldDescriptor) descriptors.elementAt(i);
                byte type = descript.getFieldType();
                if (type == 'C') {
                    if (result.get(variableName[i]) == null) {
                    result.put(variableName[i], ((String[]) dataset[i+1])[0]);
                    }
                    }
                }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
