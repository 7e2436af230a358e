/*
 * Mutable pair of integer grid coordinates, x and y.
 */
package com.sylavel.app.home;

final class CellPoint {
	int x;
    int y;
    
	public CellPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
