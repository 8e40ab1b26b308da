/*
 * Keeps a table of text rows and column names and chooses five of its columns as row ID, x, y, z
 * and weight. It parses the four numeric columns into a double table with cached minima, maxima
 * and weighted statistics of z. The expected order is setData, which supplies rows and names, then
 * setVarOrder or setVarOrderEx, which rebuild through setSelDataTable. Until that rebuild, get
 * returns NaN and set does nothing. setSelDataTable fills d_table, then derives the x, y and z
 * ranges, the total weight, and the weighted mean and sum of squares of z; the rescale methods
 * later change those cells in place.
 */
import java.util.Hashtable;
import java.util.LinkedList;

public class MultiColumnDataTable
{
    /**
     * Each element is one row, itself a LinkedList of String cells indexed by source column.
     */
    LinkedList v_data=new LinkedList();
    LinkedList v_name=new LinkedList();
    /**
     * Four columns per row, in X, Y, Z, W order, filled by setSelDataTable.
     */
    double [][] d_table;
    boolean table_converted=false;
    double[] max_, min_;
    double totalweights=1.0;
    /**
     * Source column indexes for the row ID and the four roles. A var_w of -1, or any index not
     * below vari_num, means every row weighs 1.0.
     */
    int
    data_len=0,
    vari_num=0,
    var_ID=0,
    var_x=1, var_y=1, var_z=1, var_w=2;
    /**
     * Column positions inside d_table, max_ and min_, independent of which source columns var_x
     * and the others pick.
     */
    private final int X=0,Y=1,Z=2,W=3;
    double grand_mn, grand_SS;

    public void MultiColumnDataTable()
    {
    }


    /**
     * Returns totalweights, then var_ID, var_x, var_y, var_z and var_w, in that order, as boxed
     * values.
     */
    public LinkedList getSignature(){
        LinkedList rtv=new LinkedList();
        rtv.add(new Double(totalweights));
        rtv.add(new Integer(var_ID));
        rtv.add(new Integer(var_x));
        rtv.add(new Integer(var_y));
        rtv.add(new Integer(var_z));
        rtv.add(new Integer(var_w));
        return rtv;
    }


    /**
     * Reads back a list shaped like getSignature's. Index 1 is skipped, so var_ID keeps its value.
     * The new column choice reaches d_table only when setSelDataTable runs again.
     */
    public void applySignature(LinkedList sign){
        totalweights=((Double)sign.get(0)).doubleValue();
        var_x=((Integer)sign.get(2)).intValue();
        var_y=((Integer)sign.get(3)).intValue();
        var_z=((Integer)sign.get(4)).intValue();
        var_w=((Integer)sign.get(5)).intValue();
    }


    /**
     * Returns NaN before the first conversion, and for an i or j at or beyond the table size, e.g.
     * get(r, 0) on an r-row table.
     */
    public double get(int i, int j){
        double rtv=Double.NaN;
        if(table_converted)
            if(i<d_table.length && j<d_table[0].length)
                rtv=d_table[i][j];
        return rtv;
    }


    /**
     * A missing cell (also column -1, no weight column) and an unparsable cell both come back as
     * NaN. An empty cell is not logged, while other parse failures are printed.
     */
    private double load(int i, int j){
        double rtv=Double.NaN;
        Double dtmp;
        if(i<v_data.size()){
            LinkedList tmp=(LinkedList) v_data.get(i);
            if(j>=0 && j<tmp.size()){
                try{
                    // Each cell must be a String. Surrounding whitespace is trimmed before
                    // parsing, so " 3.5 " reads as 3.5.
                    dtmp=new Double(((String)tmp.get(j)).trim());
                    rtv=dtmp.doubleValue();
                }
                catch(NumberFormatException e){
                    if(!e.toString().endsWith("empty String"))
                        System.out.println(tmp.get(j)+":"+e.toString());
                    dtmp=new Double(Double.NaN);
                    rtv=dtmp.doubleValue();
                }
            }
        }
        else
            System.out.println("i out of bound, v size:"+v_data.size());
        return rtv;
    }


    /**
     * Returns 0.0 when no ranges have been computed or the index is past them, whereas getMin
     * returns NaN in the same case.
     */
    public double getMax(int i){
        double rtv=0.0;
        if(max_!=null && i<max_.length)
            rtv=max_[i];
        return rtv;
    }

    public void setMax(int i, double d){
        if(max_!=null && i<max_.length)
            max_[i]=d;
    }


    public double getMaxX(){
        return getMax(X);
    }

    /**
     * Writes without the null check in setMax, so it needs a prior setSelDataTable on non-empty
     * data; the same holds for the other direct setters.
     */
    public void setMaxX(double d){
        max_[X]=d;
    }


    public double getMaxY(){
        return getMax(Y);
    }

    public void setMaxY(double d){
        max_[Y]=d;
    }


    public double getMaxZ(){
        return getMax(Z);
    }

    public void setMaxZ(double d){
        max_[Z]=d;
    }
    

    /**
     * max_[W] and min_[W] stay 0.0 from array creation unless setMaxW or setMinW stores a value,
     * since setMaxMin ranges only x, y and z. Without a weight column this reports 1.0.
     */
    public double getMaxW(){
        if(var_w!=-1 && var_w<vari_num)
            return getMax(W);
        else
            return 1.0;
    }

    public void setMaxW(double d){
        if(var_w!=-1 && var_w<vari_num)
            max_[W]=d;
    }


    public double getMin(int i)
    {
        double rtv=Double.NaN;
        if(min_!=null && i<min_.length)
            rtv=min_[i];
        return rtv;
    }

    public void setMin(int i, double d){
        if(min_!=null && i<min_.length)
            min_[i]=d;
    }


    public double getMinX()
    {
        return getMin(X);
    }

    public void setMinX(double d)
    {
        min_[X]=d;
    }


    public double getMinY()
    {
        return getMin(Y);
    }

    public void setMinY(double d)
    {
        min_[Y]=d;
    }


    public double getMinZ()
    {
        return getMin(Z);
    }

    public void setMinZ(double d)
    {
        min_[Z]=d;
    }
   
    public double getMinW()
    {
        if(var_w!=-1 && var_w<vari_num)
            return getMin(W);
        else
            return 1.0;
    }

    public void setMinW(double d)
    {
        if(var_w!=-1 && var_w<vari_num)
            min_[W]=d;
    }

    /**
     * Returns the raw, unparsed text of the ID column from the stored row.
     */
    public String getRowID(int i){
        LinkedList tmp=(LinkedList) v_data.get(i);
        return (String)tmp.get(var_ID);
    }

    public double getX(int i){
        return get(i,X);
    }

    public double getY(int i){
        return get(i,Y);
    }

    public double getZ(int i){
        return get(i,Z);
    }

    /**
     * Every row weighs 1.0 when there is no usable weight column, so the total weight then equals
     * the row count.
     */
    public double getW(int i){
        if(var_w!=-1 && var_w<vari_num)
            return get(i,W);
        else
            return 1.0;
    }


    /**
     * Trims, then drops at most one leading and one trailing double quote, so ' "Pop" ' becomes
     * Pop. An index past the names gives an empty string.
     */
    public String getName(int i){
        String rtv="";
        if(v_name!=null && i<v_name.size())
            rtv=(String)v_name.get(i);
        rtv=rtv.trim();
        if(rtv.startsWith("\""))
            rtv=rtv.substring(1);
        if(rtv.endsWith("\""))
            rtv=rtv.substring(0,rtv.length()-1);
        return rtv;
    }


    public String getNameX(){
        return getName(var_x);
    }

    public String getNameY(){
        return getName(var_y);
    }

    public String getNameZ(){
        return getName(var_z);
    }

    public String getNameW(){
        if(var_w!=-1 && var_w<vari_num)
            return getName(var_w);
        else
            return "Equal Weights";
    }


    public LinkedList getData(){
        return v_data;
    }


    public LinkedList getName(){
        return v_name;
    }

    public int getSize(){
        return v_data.size();
    }


    public int getNumberVar(){
        return v_name.size();
    }

    public double getWeight(){
        return totalweights;
    }

    public void set(int i, int j, double d){
        if(table_converted)
            d_table[i][j]=d;
    }

    public void setZ(int i, double d){
        set(i,Z,d);
    }

    public void setX(int i, double d){
        set(i,X,d);
    }

    public void setY(int i, double d){
        set(i,Y,d);
    }

    public void setW(int i, double d){
        if(var_w!=-1 && var_w<vari_num)
            set(i,W,d);
    }


    /**
     * Expects the keys "data" and "name". vari_num becomes the name count, which later decides
     * whether var_w names a real column. d_table stays as it was until setSelDataTable.
     */
    public void setData(Hashtable tb)
    {
        v_data=null;
        v_data=(LinkedList)tb.get("data");
        setName((LinkedList)tb.get("name"));
        vari_num=getNumberVar();
    }


  public void setSelDataTable()
    {
        // build a table of doubles from the selected x, y, z and w columns
        int
            r=getSize(),
            c=4;

        d_table=null;
        d_table=new double[r][c];
        // While this flag is false, get returns NaN and set ignores writes.
        table_converted=false;
        
        for(int j=0; j<r; j++)
        {
            d_table[j][X]=load(j, var_x);
            d_table[j][Y]=load(j, var_y);
            d_table[j][Z]=load(j, var_z);
            // var_w may be -1, and load returns NaN for it; getW substitutes 1.0 whenever the
            // weight column is absent.
            d_table[j][W]=load(j, var_w);
        }
        
        // Must be set before setMaxMin, which reads through get and leaves max_ and min_ null
        // while the flag is false.
        table_converted=true;

        // max / min
        setMaxMin();
        setWeight(var_w);
        updateStatistics();
	}

	
    public void setName(LinkedList v){
        v_name=v;
    }


    //compute max and min
    private void setMaxMin()
    {
        data_len=v_data.size(); 
        max_=null;
        min_=null;
        if(data_len<1)
            return;
        
        if(table_converted){
            max_=new double[4];
            min_=new double[4];
            for(int i=0; i<3; i++)//dont mind w, i<3 to avoid w
            {
                int ct=0;
                // Skips leading NaN rows to seed the range. If the whole column is NaN, ct reaches
                // data_len, get returns NaN for that row, and both max and min stay NaN.
                while(ct<data_len && Double.isNaN(get(ct, i)))
                    ct++;
                max_[i]=get(ct, i);
                min_[i]=get(ct, i);
                
                for(int j=ct; j<data_len; j++)
                {
                    double tmp=get(j, i);
                    if(!Double.isNaN(tmp))
                    {
                    if(max_[i]<get(j, i))
                        max_[i]=get(j, i);
                    if(min_[i]>get(j, i))
                        min_[i]=get(j, i);
                    }
                }
            }
        }
    }

   
    /**
     * The argument is ignored, and the total is recomputed from the current weight column.
     */
    public void setWeight(double d)
    {
        setWeight(var_w);
    }

    // sum of the weights over all rows
    private void setWeight(int idx){
        int row_len=getSize();
        totalweights=getW(0);
        for(int i=1; i< row_len; i++){
            totalweights+=getW(i);
        }
    }


    /**
     * ord lists source columns as ID, x, y, z, weight, so {0, 2, 3, 4, 5} picks column 2 for x and
     * column 5 for weight, then rebuilds the table. A shorter array sets all five indexes to
     * ord[0] and throws without rebuilding, and an empty one fails at ord[0].
     */
    public void setVarOrder(int [] ord) throws Exception {
        if(ord.length <5){
            // update var_ID, x, y, z,  w to the first elements of array
            var_ID=ord[0];
            var_z=ord[0];
            var_x=ord[0];
            var_y=ord[0];
            var_w=ord[0];
            throw new Exception("input array size is less than 5");
        }
        var_ID=ord[0];
        var_z=ord[3];
        var_x=ord[1];
        var_y=ord[2];
        var_w=ord[4];
        setSelDataTable();
    }


     /**
      * Assigns columns as setVarOrder does, but does not rebuild d_table, so the choice takes
      * effect only at the next setSelDataTable.
      */
     public void setInitVarOrder(int [] ord) throws Exception {
        if(ord.length <5){
            var_ID=ord[0];
            var_z=ord[0];
            var_x=ord[0];
            var_y=ord[0];
            var_w=ord[0];
            throw new Exception("input array size is less than 5");
        }
        var_ID=ord[0];
        var_z=ord[3];
        var_x=ord[1];
        var_y=ord[2];
        var_w=ord[4];
    }

	
	/**
	 * Uses only rows where x, y, z and weight are all non-NaN. z values 2 and 4 with weights 1 and
	 * 3 give a mean of 14 / 4 = 3.5 and a sum of squares of 1 * 1.5² + 3 * 0.5² = 3.0. With no
	 * such row, wt is 0, the mean is NaN and the sum of squares stays 0.0.
	 */
	public void updateStatistics(){
        double wv=0.0, wt=0.0,rt,px,py,pp;
        grand_mn=0.0;
        int Data_len=getSize();
        for(int j=0; j<Data_len; j++){        
            rt=getZ(j);
            px=getX(j);
            py=getY(j);
            pp=getW(j);
            if(!Double.isNaN(rt) && !Double.isNaN(px)&&!Double.isNaN(py)&&!Double.isNaN(pp)){
                wv+=pp*rt;
                wt+=pp;
            }
        }
        grand_mn=wv/wt;
        grand_SS=0.0;
        Data_len=getSize();
        double tmp;
        for(int j=0; j<Data_len; j++){              
            rt=getZ(j);
            px=getX(j);
            py=getY(j);
            pp=getW(j);
            if(!Double.isNaN(rt) && !Double.isNaN(px)&&!Double.isNaN(py)&&!Double.isNaN(pp)){
                tmp=rt-grand_mn;
                grand_SS+=pp*tmp*tmp;
            }
        }
        
    }
  
    public double getGrandMean(){
    	return grand_mn;
    }      
  
    public double getGrandSS(){
    	return grand_SS;
	}
    
    /**
     * Here ord is read as ID, z, x, y, weight, unlike in setVarOrder. A short array throws before
     * any index changes.
     */
    public void setVarOrderEx(int [] ord) throws Exception {
        if(ord.length <5){
            throw new Exception("input array size is less than 5");
        }
        var_ID=ord[0];
        var_z=ord[1];
        var_x=ord[2];
        var_y=ord[3];
        var_w=ord[4];
        setSelDataTable();
    }
    
  /**
   * Scales the stored x values in place. NaN stays NaN, and the cached min, max and statistics are
   * not refreshed.
   */
  public void reScaleXColumn(double xscale){
  	int len=getSize();
  	for(int i=0; i<len; i++){	
  		double pr=getX(i);
  		setX(i, pr*xscale);
  	}
  }
  
  public void reScaleYColumn(double yscale){
  	int len=getSize();
  	for(int i=0; i<len; i++){	
  		double pv=getY(i);
  		setY(i, pv*yscale);
  	}
  }
  
  public void reScaleZColumn(double zscale){
  	int len=getSize();
  	for(int i=0; i<len; i++){	
  		double tmp=getZ(i);
  		setZ(i, tmp*zscale);
  	}
  }
  
/**
 * Changes no cells when there is no weight column. Otherwise the total weight scales by wscale,
 * the weighted mean of z is unchanged, and the sum of squares scales by wscale, so wscale 2
 * doubles grand_SS.
 */
public void reScaleWColumn(double wscale){
  	int len=getSize();
  	for(int i=0; i<len; i++){	
  		double pp=getW(i);
  		setW(i, pp*wscale);
    }
  setWeight(wscale);
  updateStatistics();	
}

}
