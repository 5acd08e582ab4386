/*
 * One row of positional parameter values; Parameters fills it and clones it to start new rows.
 */
package com.ralvaria.rdsa;

import java.util.Vector;

class ParameterSet extends Vector<Object>
{
	private static final long serialVersionUID = 2L;
}
