/*
 * Pairs an integer tag with an arbitrary object, both set at construction and read only through
 * getters, since no setters exist.
 */
package unnamed;

import calrarel.CalraRel;

public class TaggedValue{
	static{
		CalraRel.classLoaded("e");
	}
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("e");
	}public static void staticSuperCleaningRoutine() {
	}
	private int tag;
	/**
	 * May hold null, as the constructor does not check it.
	 */
	private Object value;
	
	public TaggedValue(final int theTag, final Object o){
		this.tag = theTag;
		this.value = o;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public int getTag(){
		return this.tag;
	}

}
