/*
 * Stores a polyline as a linked list of two-element double arrays {x, y}, alongside per-path
 * attributes: an ID, an inclusion flag, a year index, current, next, previous and risk values,
 * first and second differences, an explanatory value and a slider range. Points enter through the
 * constructors or appendElement. getMin and getMax scan one coordinate while skipping NaN, and
 * modifyScale maps every point into a target rectangle in place. The list is raw, so every reader
 * casts each element back to double[].
 */
import java.util.LinkedList;

public class LaPath extends LinkedList {
    private String ID = null;
    /**
     * These values start at TCmaps.Missingdata, while the risk and previous values below start at
     * the Java default of 0.0.
     */
    private double currentValue = TCmaps.Missingdata;
    private double nextValue = TCmaps.Missingdata;
    private boolean included = true;
    /**
     * Stays -1 until setYearIndex is called.
     */
    private int yearIndex = -1;
    private double firstDif = TCmaps.Missingdata;
    private double secondDif = TCmaps.Missingdata;
    private double currentRiskValue;
    private double nextRiskValue;
    private double previousValue;
    private SubViewTemplate.SliderRange sliderRange;
    private double explanatoryValue = TCmaps.Missingdata;
    
    public LaPath(){
        super();
    }
    
    /**
     * The int coordinates are stored as double arrays like every other point.
     */
    public LaPath(int[] x, int[] y){
        super();
        // Pairs are read for x.length entries, so y must be at least as long as x.
        appendElements(x, y);
    }
    
    public LaPath(double[] x, double[] y, String ID){
		super();
        this.setID(ID);
        // Extra entries in the longer array are dropped: an x of length 3 and a y of length 2 give
        // two points.
        int len = x.length<y.length?x.length:y.length;
        for ( int i=0; i<len; i++)
        {
        	double[] tmp = { x[i], y[i] };
            this.add(tmp);
        }	
	}
    
	public void appendElement(double x, double y)
    {
		double[] tmp = { x, y };
        this.add(tmp);
    }
    	
    public void appendElement(int x, int y)
    {
        double[] tmp = { x, y };
        this.add(tmp);
    }
    
    public void appendElements(int[] x, int[] y)
    {
        for (int i =0; i <x.length; i++)
            appendElement(x[i], y[i]);
    }
       
    /**
     * Any string other than "x" selects the y coordinate. An empty path yields NaN, because min
     * then receives a zero-length array.
     */
    public double getMin(String s)
    {
        int len = this.size();
        double [] temp = new double[len];

        for ( int i=0; i<len; i++){

            double[] d = (double[])this.get(i);
            if(s.equals("x"))
                temp[i] = d[0];
            else
                temp[i] = d[1];
			
        }

        return min(temp);
		
    }
   
    /**
     * Mirrors getMin. It returns NaN when the path is empty or every chosen coordinate is NaN.
     */
    public double getMax(String s)
    {
        int len = this.size();
        double [] temp = new double[len];

        for ( int i=0; i<len; i++){

            double[] d = (double[])this.get(i);
            if(s.equals("x"))
                temp[i] = d[0];
            else
                temp[i] = d[1];
			
        }

        return max(temp);
		
    }
	
    /**
     * The first loop skips leading NaN entries to seed the result, and the second ignores later
     * NaN entries. So {NaN, 3, NaN, 1} gives 1, and an all-NaN or empty array gives NaN.
     */
    private double min(double[] data) {
        double result = Double.NaN;
        int index = 0;
        while (Double.isNaN(result) && (index < data.length)) {
            result = data[index++];
        }
        while (index < data.length) {
            if (!Double.isNaN(data[index])) {
                result = Math.min(result, data[index]);
            }
            index++;
        }
        return result;
    }

    /**
     * calculates max of array, skipping NaN values. Returns NaN if all
     * values are NaN.
     * @param data array to find max of
     * @return max of array
     */
    private double max(double[] data) {
        double result = Double.NaN;
        int index = 0;
        while (Double.isNaN(result) && (index < data.length)) {
            result = data[index++];
        }
        while (index < data.length) {
            if (!Double.isNaN(data[index])) {
                result = Math.max(result, data[index]);
            }
            index++;
        }
        return result;
    }
    
	public void setID(String t) {
		this.ID = t;
	}
	
	public void setCurrentValue(double currentval) {
		this.currentValue = currentval;
	}
	
	public void setNextValue(double nextval) {
		this.nextValue = nextval;
	}
	
	public void setYearIndex(int yr) {
		this.yearIndex = yr;
	}
	
	public void setInclusion(boolean b){
		this.included = b;
	}
	
	public String getID() {
		return this.ID;
	}
	
	public double getCurrentValue() {
		return this.currentValue;
	}
	
	public double getNextValue() {
		return this.nextValue;
	}
	
	public int getYearIndex() {
		return this.yearIndex;
	}
	
	public boolean isIncluded() {
		return this.included;
	}
	
	/**
	 * Prints the ID, then one line per point with the x and y texts run together.
	 */
	public void printPath(){
		System.out.println(ID);
		for(int i=0; i<this.size(); i++){
			 double xy[] = (double[])(this.get(i));
	         System.out.print("x="+xy[0]);
	         System.out.println("y="+xy[1]);
		}
	}

	public double getFirstDif() {
		return firstDif;
	}

	public void setFirstDif(double firstDif) {
		this.firstDif = firstDif;
	}

	public double getSecondDif() {
		return secondDif;
	}

	public void setSecondDif(double secondDif) {
		this.secondDif = secondDif;
	}

	public double getCurrentRiskValue() {
		return currentRiskValue;
	}

	public void setCurrentRiskValue(double currentRiskValue) {
		this.currentRiskValue = currentRiskValue;
	}

	public double getNextRiskValue() {
		return nextRiskValue;
	}

	public void setNextRiskValue(double nextRiskValue) {
		this.nextRiskValue = nextRiskValue;
	}

	public void setPreviousValue(double previousValue) {
		this.previousValue = previousValue;
	}
	
	public double getPreviousValue() {
		return this.previousValue;
	}
	
	/**
	 * Maps each point linearly from the source box to the target box, writing into the stored
	 * arrays, so any other holder of these arrays sees the new coordinates. With xmin 0, xmax 10,
	 * targetXmin 0 and targetXmax 100, x = 2.5 becomes 25. xmax must differ from xmin and ymax
	 * from ymin, or the division gives infinite or NaN coordinates.
	 */
	public void modifyScale(double targetXmin, double targetXmax,
			double targetYmin, double targetYmax, double xmin, double xmax,
			double ymin, double ymax) {
		int len = this.size();
		        
        for ( int i=0; i<len; i++)
        {
        	double[] d = (double[])this.get(i);
        	d[0]= targetXmin + ( d[0] -xmin )/(xmax-xmin)*(targetXmax-targetXmin);
        	d[1]= targetYmin + ( d[1] -ymin )/(ymax-ymin)*(targetYmax-targetYmin);
        }	
	}

	public void setSliderRange(SubViewTemplate.SliderRange sliderRange) {
		this.sliderRange = sliderRange;
	}
	
	public SubViewTemplate.SliderRange getSliderRange() {
		return this.sliderRange;
	}

	public void setExplanatoryValue(double explanatoryValue) {
		this.explanatoryValue = explanatoryValue;
	}
	
	public double getExplanatoryValue() {
		return this.explanatoryValue;	
	}
}
