package COM.zenvenix.filter.classfile;

/**
 * Sorts one or more aggregates by quicksort, using the subclass's
 * <code>compare</code> and <code>swap</code> on element indices.
 */  
abstract class ArraySorter {

/**
   Default constructor - generate instance.
*/

protected ArraySorter() {
}

/**
	Compare elements numbered I. and J.
*/

abstract int compare(int i, int j);

/**
 The size of the aggregate(s).
*/

abstract int size();

/**
 Sort the aggregate(s).
*/

void sortArray() {
	// An empty aggregate gives sortArray(0, -1), which returns at once.
	sortArray (0, size() - 1);
}

/**
	Sort the elements from l to h inclusive; called by <code>sortArray()</code>.
*/

private void sortArray (int l, int h) {
	int i, j;

if (h <= l) return;

// The middle element becomes the pivot at l. For example, l=0 and h=4 uses index 2, which avoids
// the worst case on input that is already sorted.
swap (l, (l + h) / 2);

j = l;

// Invariant: elements l+1 through j compare less than the pivot.
for (i = l+1; i <= h; i++)
	if (compare(i, l) < 0)
		swap (++j, i);

// The pivot moves to index j, its final sorted position.
swap (l, j);

	// Recursion depth can reach size() in the worst case.
	sortArray(l, j - 1);
	sortArray(j + 1, h);
}

/**
	Swap data from I. with data in J.
*/

abstract void swap (int i, int j);

}
