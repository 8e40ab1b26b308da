/**
 * The position of a label: the point where its text is drawn.
 */
public class LabelPosition {
	private int x;
	private int y;

	/**
	 * The position can be moved after creation through setX and setY.
	 */
	public LabelPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
