package unnamed;

import calrarel.CalraRel;

class FileEntry {
	static{
		CalraRel.classLoaded("c");
	}
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("c");
	}public static void staticSuperCleaningRoutine() {
	}
	/**
	 * Size of the file.
	 */
	int size;
	/**
	 * Offset of the data stream corresponding to the file.
	 */
	int offset;
	
	/**
	 * Mode and flags of the file.
	 */
	int flags;
	int mode;
	
	/**
	 * Starting line of the file.
	 */
	int startLine;
	/**
	 * Ending line of the file.
	 */
	int endLine;
	/**
	 * Name of the file.
	 */
	String name;
	
	private final Core owner;
	
	/**
	 * Constructor.
	 *
	 * @param size		Size of the file.
	 * @param offset	Offset of the data stream corresponding to the file.
	 */
	FileEntry(final Core owner, final int size, final int offset) {
		this(owner, size, offset, -1, -1, null,-1,-1);
	}

	/**
	 * Constructor.
	 *
	 * @param size		Size of the file.
	 * @param offset	Offset of the data stream corresponding to the file.
	 * @param startLn	Starting line of the file.
	 * @param endLn		Ending line of the file.
	 * @param name		Name of the file.
	 */
	FileEntry(final Core owner, final int size, final int offset, final int startLn,
			final int endLn, final String name,final int mode,final int flags) {
		this.owner = owner;
		this.size = size;
		this.offset = offset;
		this.startLine = startLn;
		this.endLine = endLn;
		this.name = name;
		this.mode = mode;
		this.flags = flags;
	}


}
