/* Stand-in for the game engine library (see README). */
package game.equipment.container.board;

import game.equipment.container.Container;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grid of rows x cols sites; site = row * cols + col, row 0 on top.
 */
public class Board extends Container
{
	private final int rows;
	private final int cols;
	private final Map<String, int[]> tracks = new LinkedHashMap<String, int[]>();

	public Board(final int rows, final int cols)
	{
		super("Board", null);
		this.rows = rows;
		this.cols = cols;
	}

	public int numSites()
	{
		return rows * cols;
	}

	public int rows()
	{
		return rows;
	}

	public int cols()
	{
		return cols;
	}

	/**
	 * @return Named site lists, in their order.
	 */
	public Map<String, int[]> tracks()
	{
		return tracks;
	}

	/**
	 * @return SVG of the empty board, one unit per cell.
	 */
	public String getSVGImage()
	{
		final StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 " + cols + " " + rows + "\">");
		sb.append("<rect width=\"" + cols + "\" height=\"" + rows + "\" fill=\"#e8c88f\" stroke=\"#000\" stroke-width=\"0.06\"/>");
		for (int c = 1; c < cols; c++)
			sb.append("<line x1=\"" + c + "\" y1=\"0\" x2=\"" + c + "\" y2=\"" + rows + "\" stroke=\"#000\" stroke-width=\"0.03\"/>");
		for (int r = 1; r < rows; r++)
			sb.append("<line x1=\"0\" y1=\"" + r + "\" x2=\"" + cols + "\" y2=\"" + r + "\" stroke=\"#000\" stroke-width=\"0.03\"/>");
		return sb.append("</svg>").toString();
	}
}
