/*
 * Builds a list of every integer from inStart to inEnd inclusive in shuffled order, using the
 * given Random, or the default source when it is null; inStart above inEnd gives an empty list.
 */
package torrozo.software.matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandomUtils
{
	public static List shuffledRange(Random inRandom, int inStart, int inEnd)
	{
		List list = new ArrayList();
		for (int n = inStart; n <= inEnd; n++)
			list.add(n);
		if (inRandom != null)
			Collections.shuffle(list, inRandom);
		else
			Collections.shuffle(list);
		return list;
	}
}
