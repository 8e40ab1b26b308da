/*
 * Numeric array helpers: sums, ranges, copying and joining, selection of rows and columns by 0/1
 * masks, binning against break points, running totals, linear interpolation, weighted quantile
 * matching, in-place quicksorts that move companion arrays along, and rounding of axis bounds. The
 * class has no fields, so every method works only on its arguments. quickSort, minus, divide and
 * subset_complement change the arrays passed in. quantile2 and quantile3 chain cumsum, sequence,
 * approx and connect to turn two weighted samples into matched quantile arrays.
 */
import java.awt.Component;
import java.util.LinkedList;

public class StatMethods extends Component
{
	public StatMethods()	{}
		
	//get ranges
		
	public double[] range(double data[], int rownum){
		// Both bounds start at data[0], so data must hold at least one value, and only the first
		// rownum entries are scanned; e.g. {4,1,9} with rownum 2 gives {1,4}.
		double[] rangeValue = new double[2];
		rangeValue[0]=data[0];
		rangeValue[1]=data[0];
		
		for(int i=1;i<rownum;i++){
			if(rangeValue[0]>data[i])
				rangeValue[0]=data[i];
			if(rangeValue[1]<data[i])
				rangeValue[1]=data[i];
		}
			
		return rangeValue;
	}
		
	/**
	 * Adds only the first length entries; the overloads without a length take the whole array.
	 */
	public double sum(double data[],int length){
		double sum_value=0;
		for(int i=0;i<length;i++){
			sum_value += data[i];
		}
		return sum_value;
	}
		
	/**
	 * The int overloads wrap around on overflow, as Java int addition does.
	 */
	public int sum(int data[],int length){
		int sum_value=0;
		for(int i=0;i<length;i++){
			sum_value += data[i];
		}
		return sum_value;
	}
		
	public int sum(int data[]){
		int sum_value=0;
		for(int i=0;i<data.length;i++){
			sum_value += data[i];
		}
		return sum_value;
	}
		
	public double sum(double data[]){
		double sum_value=0;
		for(int i=0;i<data.length;i++){
			sum_value += data[i];
		}
		return sum_value;
	}
		
	/**
	 * Turns 0/1 flags into their complement, as the subset masks expect; any other value maps to 1
	 * minus itself.
	 */
	public int[] non(int set[],int length){
		int nonset[]=new int[length];
		for(int i=0;i<length;i++)
			nonset[i]=1-set[i];
		return nonset;
	}
		
	public int[] non(int set[]){
		int nonset[]=new int[set.length];
		for(int i=0;i<set.length;i++)
			nonset[i]=1-set[i];
		return nonset;
	}
		
	/**
	 * Negates each element into a new array: neg for int, negative for double.
	 */
	public int[] neg(int set[]){
		int nonset[]=new int[set.length];
		for(int i=0;i<set.length;i++)
			nonset[i]=0-set[i];
		return nonset;
	}
	
	public double[] negative(double set[]){
		double nonset[]=new double[set.length];
		for(int i=0;i<set.length;i++)
			nonset[i]=0-set[i];
		return nonset;
	}
		
	/**
	 * The new array holds the same String references as set.
	 */
	public String[] copyarray(String set[])
	{
		String nonset[]=new String[set.length];
		for(int i=0;i<set.length;i++)
			nonset[i]=set[i];
		return nonset;
	}
	
	public double[] copyarray(double set[])
	{
		double nonset[]=new double[set.length];
		for(int i=0;i<set.length;i++)
			nonset[i]=set[i];
		return nonset;
	}
		
	/**
	 * Concatenates a then b into a new array, with b starting at offset a.length.
	 */
	public double[] connect(double a[], double b[])
	{
		double con[]=new double[a.length+b.length];
		int i;
		for(i=0;i<a.length;i++)
			con[i]=a[i];
		for(i=0;i<b.length;i++)
			con[a.length+i]=b[i];
		return con;
	}
		
	/**
	 * Prepends the single value a; quantile2 and quantile3 use this to put the first raw value
	 * ahead of the interpolated quantiles.
	 */
	public double[] connect(double a, double b[])
	{
		double con[]=new double[1+b.length];
		con[0]=a;
		for(int i=0;i<b.length;i++)
			con[1+i]=b[i];
		return con;
	}
		
	/**
	 * Appends b; after the copy loop i equals a.length, which is the last slot.
	 */
	public double[] connect(double[] a, double b)
	{
		double con[]=new double[a.length + 1];
		int i;
		for(i=0;i<a.length;i++)
			con[i]=a[i];
		con[i] = b;
		return con;
	}
		
	public double[] repeat(double value, int length)
	{
		double[] repeated_data=new double [length];
		for(int i=0;i<length;i++)
			repeated_data[i]=value;
		return repeated_data;
	}
		
	public int[] repeat(int value, int length)
	{
		int[] repeated_data=new int [length];
		for(int i=0;i<length;i++)
			repeated_data[i]=value;
		return repeated_data;
	}
		
	/**
	 * Arithmetic progression of length values starting at begin; length must be at least 1 because
	 * seq[0] is always written, and quantile2 uses it for evenly spaced probabilities.
	 */
	public double[] sequence(double begin, double step, int length)
	{
		double[] seq=new double[length];
		seq[0]=begin;
		for(int i=1;i<length;i++)
		seq[i]=seq[i-1]+step;
		return seq;
	}
	
	public int[] sequence(int begin, int step, int length)
	{
		int[] seq=new int[length];
		seq[0]=begin;
		for(int i=1;i<length;i++)
		seq[i]=seq[i-1]+step;
		return seq;
	}
		
	/**
	 * The step is floor((end-begin)/length); e.g. begin 0, length 4, end 10 gives step 2 and
	 * {0,2,4,6}.
	 */
	public double[] sequence(double begin, int length, double end)
	{
		double[] seq=new double[length];
		double step=Math.floor((end-begin)/length);
		seq[0]=begin;
		for(int i=1;i<length;i++)
			seq[i]=seq[i-1]+step;
		return seq;
	}       
		
	public void set_cuting_value() {
			   }

		
	//subset 
	public double[][] subset(double[][] data, int[] row,int[] column) {
		// The output size is the sum of each mask, while any nonzero flag selects one entry, so
		// the masks are expected to hold only 0 and 1; e.g. row {1,0,1} and column {0,1} give a
		// 2x1 result of data[0][1] and data[2][1].
		int nrow = 0,ncol = 0;
		for (int i=0;i<row.length;i++)
			nrow += row[i];
		for (int i=0;i<column.length;i++)
			ncol += column[i];
		double[][] subData = new double[nrow][ncol];
		int ni=0;
		int nj=0;
		// ni and nj count only the kept rows and columns, and nj restarts for each kept row.
		for (int i=0;i<row.length;i++)
		{
			if (row[i]!=0)
			{
				nj=0;
				for (int j=0;j<column.length;j++)
				{
					if (column[j]!=0)
					{
						subData[ni][nj] = data[i][j];
						nj += 1;
					}
				}
				ni += 1;
			}
		}
		return subData;
	}

	/**
	 * Takes one column's values from the flagged rows; e.g. row {0,1,1} yields data[1][column] and
	 * data[2][column].
	 */
	public double[] subset(double[][] data, int[] row,int column) {
		double[] subData = new double[sum(row)];
		int ni=0;
		for (int i=0;i<row.length;i++)
		{
			if (row[i] != 0)
			{
				subData[ni] = data[i][column];
				ni += 1;
			}
		}

		return subData;
	}

	/**
	 * The same selection along one row: the entries of data[row] whose column flag is nonzero.
	 */
	public double[] subset(double[][] data, int row,int[] column) {
		double[] subData = new double[sum(column)];
		int ni=0;
		for (int i=0;i<column.length;i++)
		{
			if (column[i] != 0)
			{
				subData[ni] = data[row][i];
				ni += 1;
			}
		}

		return subData;
	}

	/**
	 * One-dimensional mask selection for double and int data; data must be at least as long as
	 * row.
	 */
	public double[] subset(double[] data, int[] row) {
		double[] subData = new double[sum(row)];
		int ni=0;
		for (int i=0;i<row.length;i++)
		{
			if (row[i] != 0)
			{
				subData[ni] = data[i];
				ni += 1;
			}
		}

		return subData;
	}
	
	public int[] subset(int[] data, int[] row) {
		int[] subData = new int[sum(row)];
		int ni=0;
		for (int i=0;i<row.length;i++)
		{
			if (row[i] != 0)
			{
				subData[ni] = data[i];
				ni += 1;
			}
		}

		return subData;
	}
		
	//subset with complemenent option
	public double[][] subset_complement(double[][] data, int[] row,int[] column, boolean row_complement, boolean column_complement){
		// Complements the masks in place with 1 - x, so the caller's row and column arrays stay
		// flipped after the call; with both flags false this is a plain subset.
		if (row_complement)
		{
			for (int i=0;i<row.length;i++)
				row[i] = 1 - row[i];
		}
		if (column_complement)
		{
			for (int i=0;i<column.length;i++)
				column[i] = 1 - column[i];
		}
		return subset(data,row,column);
	}
		
		

	//cut classification
	public double[][] cut(double[][] data, double[] breaks, int rownum, int colnum) {
		// Bins each cell against ascending breaks: 0 at or below breaks[0], k for values in
		// (breaks[k-1], breaks[k]], and breaks.length above the last break. E.g. with breaks
		// {10,20}, 5 gives 0, 15 gives 1 and 25 gives 2.
		double[][] cuttedIndex = new double[rownum][colnum];
		
		for (int i=0;i<rownum;i++)
		{
			for (int j=0;j<colnum;j++)
			{
				if (data[i][j]<=breaks[0])
					cuttedIndex[i][j] = 0;
					for (int k=1;k<breaks.length;k++)
					{
						if (data[i][j]<=breaks[k] && data[i][j]>breaks[k-1])
							cuttedIndex[i][j] = k;
					}
				if (data[i][j]> breaks[breaks.length-1])
					cuttedIndex[i][j] = breaks.length;
			}
		}

		return cuttedIndex;
	}

	/**
	 * One-dimensional version that returns int bin indexes for the first len_data values.
	 */
	public int[] cut(double[] data, double[] breaks, int len_data) {
		int[] cuttedIndex = new int[len_data];
		
		for (int i=0;i<len_data;i++)
		{
			if (data[i]<=breaks[0])
				cuttedIndex[i] = 0;
			for (int k=1;k<breaks.length;k++)
			{
				if (data[i]<=breaks[k] && data[i]>breaks[k-1])
					cuttedIndex[i] = k;
			}
			if (data[i]> breaks[breaks.length-1])
				cuttedIndex[i] = breaks.length;
		}

		return cuttedIndex;
	}
		
	//cumsum
	public double[] cumsum(double[] data, int length){
		// Running totals, e.g. {1,2,3} becomes {1,3,6}; data must be non-empty because element 0
		// is copied first, and the int versions wrap on overflow.
		double[] cumsummedData = new double[length];
		cumsummedData[0] = data[0];
		for (int i=1;i<length;i++)
		{
			cumsummedData[i] = cumsummedData[i-1] + data[i];
		}
		return cumsummedData;
	}

	public double[] cumsum(double[] data){
		double[] cumsummedData = new double[data.length];
		cumsummedData[0] = data[0];
		for (int i=1;i<data.length;i++)
		{
			cumsummedData[i] = cumsummedData[i-1] + data[i];
		}
		return cumsummedData;
	}
		
	public int[] cumsum(int[] data, int length){
		int[] cumsummedData = new int[length];
		cumsummedData[0] = data[0];
		for (int i=1;i<length;i++)
		{
			cumsummedData[i] = cumsummedData[i-1] + data[i];
		}
		return cumsummedData;
	}

	public int[] cumsum(int[] data){
		int[] cumsummedData = new int[data.length];
		cumsummedData[0] = data[0];
		for (int i=1;i<data.length;i++)
		{
			cumsummedData[i] = cumsummedData[i-1] + data[i];
		}
		return cumsummedData;
	}	
		
	//linear interpolation of the (x,y) points at the positions xout
	public double[] approx(double[] x, double[] y, double[] xout)
	{
		// x must be ascending with y the same length, and xout is read in ascending order. xout
		// values below x[0] take y[0], those past the last x take the last y, and inner ones blend
		// the two bracketing y values. E.g. x {0,10}, y {0,100}, xout 4: f = (4-10)/(0-10) = 0.6,
		// giving 0.6*0 + 0.4*100 = 40.
		int i = 0, j = 0;
	    double f;
	    int len = xout.length;
	    double[] quantile = new double[len];
	    int x_len = x.length;
	    int y_len = y.length;
	    while (i < len && xout[i] < x[0])
	    	quantile[i++] = y[0];
	    while (j < x_len - 1) 
	    {
	      while (i < len && xout[i] >= x[j] && xout[i] <= x[j + 1]) 
	      {
	    	if (xout[i] == x[j])
	    		quantile[i++] = y[j];
	        else 
	        {
	          	// f is the weight of y[j]: 1 at x[j] and 0 at x[j+1].
	          	f = (xout[i]-x[j+1])/(x[j]-x[j+1]);
	          	quantile[i++] = f * y[j] + (1.0 - f) * y[j+1];
	        }
	        //restart the interval search for the next point
	        j = 0;
	      }
	      j++;
	    }
	    while (i < len && xout[i] > x[x_len - 1])
	    	quantile[i++] = y[y_len - 1];
	      
		return quantile;
	}

	/**
	 * Writes matched quantiles into a_quant[0] and b_quant[0] and returns false only when a sample
	 * is empty. The weights become cumulative probabilities that end at 1; e.g. aw {1,1,2} gives
	 * {0.25,0.5,1}. aw must be as long as a and non-negative so that approx sees ascending x.
	 */
	boolean quantile2(double[] a,double[] aw,double[] b,double[] bw,double[][] a_quant,double[][] b_quant)
	{
		if (a.length == 0 || b.length == 0)
			return false;
	
	  	int nmax = 100;
	    double[] a_cum = cumsum(aw);
	    for (int i=0;i<a_cum.length;i++)
	    {
	    	a_cum[i] = a_cum[i]/a_cum[a.length-1];
	    }

	    double[] b_cum = cumsum(bw);
	    for (int i=0;i<b_cum.length;i++)
	    {
	    	b_cum[i] = b_cum[i]/b_cum[b.length-1];
	    }
	    
	    // When the smaller sample has at most 100 values, it is kept as is and the larger one is
	    // interpolated at its probabilities, so both outputs take the smaller length.
	    if (Math.min(a.length, b.length) <= nmax) 
	    {
	      if (a.length <= b.length) 
	      {
	        b_quant[0] = approx(b_cum, b, a_cum);
	        a_quant[0] = a;
	      } 
	      else 
	      {
	        a_quant[0] = approx(a_cum, a, b_cum);
	        b_quant[0] = b;
	      }
	    } 
	    else 
	    {
	      // Otherwise both samples are interpolated at 100 evenly spaced probabilities from the
	      // larger first probability up to 1, with step (1 - percent0)/99, and the first raw value
	      // is prepended, giving 101 entries each.
	      double percent0 = Math.max(a_cum[0], b_cum[0]);
	      double[] c_cum = sequence(percent0, (1.0 - percent0)/(nmax - 1), nmax);

	      a_quant[0] = approx(a_cum, a, c_cum);  //a and a_cum have the same length!
	      b_quant[0] = approx(b_cum, b, c_cum); //b and b_cum have the same length!
	      a_quant[0] = connect(a[0], a_quant[0]);
	      b_quant[0] = connect(b[0], b_quant[0]);
	    }
	    return true;
    
	}

	/**
	 * Same procedure as quantile2, with p1 and p2 as the weights of a and b.
	 */
	boolean quantile3(double[] a,double[] b,double[] p1, double[] p2,double[][] a_quant,double[][] b_quant)
	{
		if (a.length == 0 || b.length == 0)
			return false;
	
	  	int nmax = 100;
	    double[] p1_cum = cumsum(p1);
	    for (int i=0;i<p1_cum.length;i++)
	    {
	    	p1_cum[i] = p1_cum[i]/p1_cum[a.length-1];
	    }

	    double[] p2_cum = cumsum(p2);
	    for (int i=0;i<p2_cum.length;i++)
	    {
	    	p2_cum[i] = p2_cum[i]/p2_cum[b.length-1];
	    }
	    
	    if (Math.min(a.length, b.length) <= nmax) 
	    {
	      if (a.length <= b.length) 
	      {
	        b_quant[0] = approx(p2_cum, b, p1_cum);
	        a_quant[0] = a;
	      } 
	      else 
	      {
	        a_quant[0] = approx(p1_cum, a, p2_cum);
	        b_quant[0] = b;
	      }
	    } 
	    else 
	    {
	      double percent0 = Math.max(p1_cum[0], p2_cum[0]);
	      double[] c_cum = sequence(percent0, (1.0 - percent0)/(nmax - 1), nmax);

	      a_quant[0] = approx(p1_cum, a, c_cum);  //a and p1_cum have the same length!
	      b_quant[0] = approx(p2_cum, b, c_cum); //b and p2_cum have the same length!
	      a_quant[0] = connect(a[0], a_quant[0]);
	      b_quant[0] = connect(b[0], b_quant[0]);
	    }
	    return true;
    
	}
	
	//quick sort
	private int partition(double[][] A, int p, int r,int byrow, int nrow) {
		// Hoare partition over columns p..r of A, keyed on row byrow with the first column's key
		// as pivot. A swap exchanges all nrow rows of the two columns, so each column moves as a
		// unit. The returned j leaves every key in p..j no greater than any key in j+1..r.
		double x = A[byrow][p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			while (A[byrow][--j] > x)
				;
			while (A[byrow][++i] < x)
				;
			if (i < j) {
				if (A[byrow][i] > A[byrow][j]){
					for (int k=0;k<nrow;k++)
					{
						double y = A[k][i];
						A[k][i] = A[k][j];
						A[k][j] = y;
					}
				}
			} else
				return j;
		}
	}

	/**
	 * r is inclusive, so a whole row is sorted with p 0 and r one less than the column count; the
	 * left call keeps q, as Hoare's split requires.
	 */
	void quickSort(double[][] A, int p, int r, int byrow, int nrow) {
		if (p < r) {
			int q = partition(A,p,r, byrow, nrow);
			quickSort(A,p,q,byrow, nrow);
			quickSort(A,q+1,r, byrow, nrow);
		}
	}

	//quick sort
	private int partition(double[] A, double[] B, int p, int r) {
		// The same partition on a one-dimensional key array; B gets every swap that A gets, so
		// each B entry stays paired with its key.
		double x = A[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			while (A[--j] > x)
				;
			while (A[++i] < x)
				;
			if (i < j) {
				if (A[i] > A[j]){
					double y = A[i];
					A[i] = A[j];
					A[j] = y;
					y = B[i];
					B[i] = B[j];
					B[j] = y;
				}
	        
			} else
				return j;
		}
	}

	/**
	 * Sorts A ascending over the inclusive range p..r and reorders B the same way, so B must reach
	 * index r.
	 */
	void quickSort(double[] A, double[] B, int p, int r) {
		if (p < r) {
			int q = partition(A, B, p, r);
			quickSort(A, B, p, q);
			quickSort(A, B, q + 1, r);
		}
	}
		
	//quick sort without X
	private int partition(double[] A, int p, int r) {
		// Key-only variant with no companion array.
		double x = A[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			while (A[--j] > x)
				;
			while (A[++i] < x)
				;
			if (i < j) {
				if (A[i] > A[j]){
					double y = A[i];
					A[i] = A[j];
					A[j] = y;
				}
	        
			} else
				return j;
		}
	}

	void quickSort(double[] A, int p, int r) {
		if (p < r) {
			int q = partition(A, p, r);
			quickSort(A, p, q);
			quickSort(A, q + 1, r);
		}
	}

	//quick sort
	private int partition(double[] A, int[] B, int p, int r) {
		// The same partition with an int companion array.
		double x = A[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			while (A[--j] > x)
				;
			while (A[++i] < x)
				;
			if (i < j) {
				if (A[i] > A[j]){
					double y = A[i];
					A[i] = A[j];
					A[j] = y;
					int temp = B[i];
					B[i] = B[j];
					B[j] = temp;
				}
	        
			} else
				return j;
		}
	}

	void quickSort(double[] A, int[] B, int p, int r) {
		if (p<r) {
			int q = partition(A, B, p, r);
			quickSort(A, B, p, q);
			quickSort(A, B, q + 1, r);
		}
	}
		
	//quick sort
	private int partition(String[] A, int[] B, int p, int r, String order) {
		// order "asc" sorts ascending by String.compareTo; any other value sorts descending by
		// reversing each comparison, and order must be non-null because equals is called on it.
		String  temp1;
		String temp2;
		int temp;
		temp1= A[p];
		int i = p - 1;
		int j = r + 1;
		if(order.equals("asc"))
		{
			while (true) 
			{
				while (A[--j].compareTo(temp1) > 0)
						;
				while (A[++i].compareTo(temp1) < 0)
						;
				if (i < j) 
				{	
					if (A[i].compareTo(A[j])> 0)
					{
					temp2 = A[i];
					A[i] = A[j];
					A[j] = temp2;
	        	
					temp = B[i];
					B[i] = B[j];
					B[j] = temp;
					}
				} 
				else
					return j;
			}
		}
		else
		{
			while (true) 
			{
				while (A[--j].compareTo(temp1) < 0)
						;
				while (A[++i].compareTo(temp1) > 0)
						;
				if (i < j) 
				{	
					if (A[i].compareTo(A[j])< 0)
					{
					temp2 = A[i];
					A[i] = A[j];
					A[j] = temp2;
	        	
					temp = B[i];
					B[i] = B[j];
					B[j] = temp;
					}
				} 
				else
					return j;
			}
		}
	}

	void quickSort(String[] A, int[] B, int p, int r, String order) {
		if (p < r) {
			int q = partition(A, B, p, r,order);
			quickSort(A, B, p, q,order);
			quickSort(A, B, q + 1, r,order);
		}
	}
			
	//round a value to a certain number of decimal places
	double round(double value, int iNumDecimals){
		
		// E.g. round(3.14159, 2): 314.159 rounds to 314, and dividing back gives 3.14; Math.round
		// takes halves upward.
		double ret = value * Math.pow(10.0, iNumDecimals);
		return Math.round(ret)/Math.pow(10.0, iNumDecimals);
	}
		
	//get minimum of an array
	double min(double A[], int length){
		// Scans only the first length entries, and A must be non-empty.
		double minimum=A[0];
		for(int i=1; i<length; i++)
			if(minimum>A[i])	
				minimum=A[i];
    	return minimum;
	}
	
	int min(int A[], int length){
		int minimum=A[0];
		for(int i=1; i<length; i++)
			if(minimum>A[i])	
				minimum=A[i];
    	return minimum;
	}
	
	/**
	 * Parses each element's toString as a double, so a non-numeric element raises
	 * NumberFormatException.
	 */
	double min(LinkedList A, int length){
		double minimum=Double.parseDouble(A.get(0).toString());
		for(int i=1; i<length; i++)
		{
			double tmpvalue = Double.parseDouble(A.get(i).toString());
			if(minimum>tmpvalue)	
				minimum=tmpvalue;
		}
		return minimum;
	}
		
	//get maximum of an array
	double max(double A[], int length){
		double maximum=A[0];
		for(int i=1; i<length; i++)
			if(maximum<A[i])	
				maximum=A[i];
    	return maximum;
	}
		
	int max(int A[], int length){
		int maximum=A[0];
		for(int i=1; i<length; i++)
			if(maximum<A[i])	
				maximum=A[i];
    	return maximum;
	}
	
	/**
	 * Returns B at the first index where A equals x, or 0 when x is not among the first length
	 * entries of A.
	 */
	int getypos(int A[], int B[], int length, int x){
		int ypos=0;
		for(int i=0;i<length;i++)
		{
			if(x==A[i])
			{
			    ypos=B[i];
			    break;
			}
		}
		return ypos;
	}
		
	/**
	 * minus and divide change A in place over its first length entries; dividing by 0 gives
	 * infinities or NaN under double rules.
	 */
	void minus(double A[], int length, double a){
		for(int i=0; i<length; i++)
			A[i]-=a;
	}
	
	void minus(int A[], int length, int a){
		for(int i=0; i<length; i++)
			A[i]-=a;
	}
	
	void divide(double A[], int length, double a){
		for(int i=0; i<length; i++)
			A[i]/=a;
	}					  	
	
	/**
	 * Widens a lower axis bound by 5% and truncates it to whole multiples of 10^scale. scale comes
	 * from log10 of the widened magnitude and is lowered for large magnitudes so that more leading
	 * digits survive. E.g. 1234 widens to 1172.3, scale 3 becomes 2, mod is 11, and the result is
	 * 1100; -1234 widens to 1295.7, mod is 12, and the result is -1300.
	 */
	public static double getNiceMin(double min)
	{
          if(min==0) return 0;
          double adjustMin=Math.abs(min-Math.abs(min)*0.05);

          int scale=(int)Math.log10(adjustMin);
          // Magnitudes below 10 give scale 0 or less: a positive minimum becomes 0, and a negative
          // one is rounded down in whole units of its scale, e.g. -5 becomes -6.
          if(scale<=0 && min>0) return 0;
          if(scale>=3 && scale<6) scale--;
          else if(scale>=6 && scale<8) scale-=2;
          else if(scale>=8) scale-=3;
          
          int mod=(int)(adjustMin/Math.pow(10,scale));
          if(min>0) return (int)((mod)*Math.pow(10,scale));
          else return -(mod+1)*Math.pow(10,scale);
	}

	/**
	 * Widens an upper bound by 5% and rounds it up to the next multiple of 10^scale, with scale
	 * chosen as in getNiceMin. Positive values under 30 can stop at the half step: 20 widens to
	 * 21, scale is 1, mod is 2, and 2.1 < 2.5 gives 25. 1234 gives 1300. A negative max truncates
	 * toward zero: -50 gives 47.5, mod 4, result -40.
	 */
	public static double getNiceMax(double max)
	{
          if(max==0) return 0;
          double adjustMax=Math.abs(max+Math.abs(max)*0.05);
	  
          int scale=(int)Math.log10(adjustMax);
          if(scale>=3 && scale<6) scale--;
          if(scale>=6 && scale<8) scale-=2;
          if(scale>=8) scale-=3;

          double mod=(int)(adjustMax/Math.pow(10,scale));
          if(max>0)
          {
            if(max<30)
            {
              if(adjustMax/Math.pow(10,scale)<mod+0.5) return (int)((mod+1+mod)/2*Math.pow(10,scale));
              else return (int)((mod+1)*Math.pow(10,scale));
            }
            else return (int)((mod+1)*Math.pow(10,scale));
          }
          else return (int)(-mod*Math.pow(10,scale));
	}

	/**
	 * Maps a count onto a step from 1 to 20 through descending exclusive thresholds; e.g. 2600
	 * gives 7 and exactly 400 gives 1.
	 */
	public static int shrinkScale(int i){
		if(i>8000) return 20;
		if(i>6000) return 16;
		if(i>4000) return 10;
		if(i>3500) return 9;
		if(i>3000) return 8;
		if(i>2500) return 7;
		if(i>2000) return 6;
		if(i>1500) return 5;
		if(i>1000) return 4;
		if(i>800) return 3;
		if(i>400) return 2;
		return 1;
	}
}
