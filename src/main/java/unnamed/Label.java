/*
 * Pairs a text with an int value, keeps its Core, and registers with CalraRel under "a".
 */
package unnamed;

class Label {  
  private final Core core;  
  String text;  
  int value;  
  Label( Core core, String s,  int i) {  
    this.core =  core;  
    this.text =  s;  
    this.value =  i;  
  }  
  static {
	calrarel.CalraRel.classLoaded("a");
	}
public static void staticClinitSuperClone()
	{
	calrarel.CalraRel.classLoaded("a");
	}

public static void staticSuperCleaningRoutine()
	{
	}

}
