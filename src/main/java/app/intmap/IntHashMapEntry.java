package app.intmap;

/**
 * One link of an IntHashMap bucket chain.
 */
final class IntHashMapEntry {
	final int key;
	String value;
	IntHashMapEntry next;

	IntHashMapEntry(int key, String value, IntHashMapEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
