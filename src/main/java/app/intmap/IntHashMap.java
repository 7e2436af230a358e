package app.intmap;

/**
 * Open-addressing-free int-to-String map: each bucket is a singly linked chain, and the bucket
 * index is key & mask, which needs a power-of-two table length.
 */
final class IntHashMap {
	
	/**
	 * The table, resized as necessary. Length MUST Always be a power of two.
	 */
	private transient IntHashMapEntry table[];

	/**
	 * The number of key-value mappings contained in this map.
	 */
	private transient int size;

	/**
	 * The next size value at which to resize (capacity * load factor).
	 */
	private int threshold;

	/**
	 * The load factor for the hash table.
	 */
	private float loadFactor;
	
	/**
	 * Mask value for indexing into arrays. It is one less than the table
	 * length, which is a power of two.
	 */
	private int mask;

	/**
	 * Constructs an empty <tt>HashMap</tt> with the default capacity (16) and
	 * the default load factor (0.75).
	 */
	public IntHashMap() {
		// 15 is rounded up to a capacity of 16, giving a threshold of (int)(16 * 0.75) = 12.
		this(15, 0.75f);
	}

	/**
	 * Constructs an empty <tt>HashMap</tt> with the specified initial capacity
	 * and load factor.
	 * @param initialCapacity the initial capacity
	 * @param loadFactor   the load factor
	 */
	public IntHashMap(int initialCapacity, float loadFactor) {
		int capacity; // Find a power of 2 >= initialCapacity
		
		this.loadFactor = loadFactor;
		
		// Doubles from 1 until it reaches initialCapacity, e.g. 15 -> 16 and 17 -> 32. A value of
		// 1 or less gives 1.
		for (capacity = 1; capacity < initialCapacity; capacity <<= 1) ;
		
		threshold = (int) (capacity * loadFactor);
		table = new IntHashMapEntry[capacity];
		mask = capacity - 1;
	}

	/**
	 * Returns the value to which the specified key is mapped, or {@code null}
	 * if this map contains no mapping for the key.
	 */
	public final String get(int key) {
		// The mask is non-negative, so negative keys still land in range, e.g. -1 & 15 = 15.
		for (IntHashMapEntry entry = table[mask & key];
			 entry != null;
			 entry = entry.next)
			if (key == entry.key)
				return entry.value;
		
		return null;
	}

	/**
	 * Associates the specified value with the specified key in this map.
	 * If the map previously contained a mapping for the key, the old value is
	 * replaced.
	 * @return the previous value associated with {@code key} or
	 *		   {@code null} if there was no mapping for {@code key}
	 */
	public final String put(int key, String value) {
		int index;
		
		index = key & mask;
		for (IntHashMapEntry entry = table[index];
			 entry != null;
			 entry = entry.next) {
			
			if (key == entry.key) {
				String oldValue = entry.value;
				entry.value = value;
				return oldValue;
			}
		}

		// New entries are prepended to the bucket chain.
		table[index] = new IntHashMapEntry(key, value, table[index]);
		
		// The check uses size before the increment. With threshold 12, the 13th insert doubles the
		// table to 32, and the threshold becomes 24.
		if (size++ >= threshold) { // Resize
			int oldCapacity = table.length;

			// Double size of table
			IntHashMapEntry[] oldTable = table;
			table = new IntHashMapEntry[oldCapacity << 1];
			mask = table.length - 1;
			
			for (int i = 0, N = oldTable.length; i < N; i++) {
				for (IntHashMapEntry entry = oldTable[i], next;
					 entry != null;
					 entry = next) {
					
					// Save the successor first because the next line overwrites entry.next.
					// Relinking reverses the order of each chain.
					next = entry.next;
					index = entry.key & mask;
					entry.next = table[index];
					table[index] = entry;
				}
			}

			threshold = (int)(table.length * loadFactor);
		}
		
		return null;
	}
}
