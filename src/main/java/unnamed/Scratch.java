package unnamed;

import calrarel.CalraRel;

class Scratch {
	static{
		CalraRel.classLoaded("d");
	}
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("d");
	}public static void staticSuperCleaningRoutine() {
	}
	/**
	 * Line being edited.
	 */
	String text;
	private final Core session;
	/**
	 * Length of the current line being edited.
	 */
	int count;

	/**
	 * Constructs a scratch object.
	 *
	 */
	Scratch(final Core core) {
		session = core;

		this.text = new String();
		this.count = 0;
	}
}
