/*
 * Collects rows of 1-based positional parameter values and exports them as arrays. addObject
 * writes into the current row and pads it with nulls as needed. addSet makes the next addObject
 * start a new row copied from the current one, so unchanged values carry over. rowCount and
 * colCount size the arrays that getArray1 and getArray2 return.
 */
package com.ralvaria.rdsa;

import java.util.Vector;

public class Parameters extends Vector<ParameterSet>
{
	private static final long serialVersionUID = 2L;
	private int rowCount, colCount;
	private ParameterSet currentSet;
	private boolean anotherPSet;

	public Parameters(){
		clear();
	}

	@Override
	public void clear() {
		super.clear();
		colCount = 0;
		// clear always leaves one empty row, so rowCount starts at 1.
		rowCount = 1;
		currentSet =new ParameterSet(); 
		
		add(currentSet);
		anotherPSet = false;
	};

	public void addSet() {
		anotherPSet = true;
	}

	public boolean addObject(int index, Object p)
	{
		if (anotherPSet)	{
			// The copy is shallow: the new row starts with the previous row's values.
			currentSet = (ParameterSet) currentSet.clone();
			add(currentSet);
			rowCount++;
			anotherPSet = false;
		}
		
		// Example: on an empty row, addObject(3, x) pads two nulls, appends x and raises colCount
		// to 3; a later addObject(2, y) overwrites slot 1.
		while (currentSet.size() < (index - 1))
		{
			currentSet.add(null);
		}
		if (currentSet.size() == (index - 1)) {
			currentSet.add(p);
			if ( colCount < index)
				colCount = index;
		}
		else
			currentSet.set(index - 1, p);

		return true;
	}

	public Object[] getCurrent()
	{
		if (currentSet != null)
			return currentSet.toArray();
		return null;
	}

	public int getRows() {
		return rowCount;
	}

	public int getCols() {
		return colCount;
	}

	public Object[] getArray1() {
		if ( rowCount <= 0 ) return null;
		if ( colCount <= 0 ) return null;
		if ( currentSet == null ) return null;
		Object[] result = new Object[colCount];
		currentSet.copyInto(result);
		return result;
	}

	public Object[][] getArray2() {
		if ( rowCount <= 0 ) return null;
		if ( colCount <= 0 ) return null;
		ParameterSet[] rows = new ParameterSet[rowCount];
		// Rows shorter than colCount keep trailing nulls in the result.
		Object[][] result = new Object[rowCount][colCount];
		super.copyInto( rows);
		int actrow = 0;
		for ( Vector<Object> r : rows  ) {
			Object[] resultrow = result[actrow];
			r.copyInto(resultrow);
			actrow++;
		}
		return result;
	}
}
