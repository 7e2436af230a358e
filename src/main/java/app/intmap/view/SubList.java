package app.intmap.view;

import java.util.List;

/**
 * A read-only window of size elements of list, starting at fromIndex.
 */
final class SubList {
	final List list;
	final int fromIndex;
	final int size;

	SubList(List list, int fromIndex, int toIndex) {
		this.list = list;
		this.fromIndex = fromIndex;
		this.size = toIndex - fromIndex;
	}

	final int toListIndex(int offset) {
		return fromIndex + offset;
	}
}
