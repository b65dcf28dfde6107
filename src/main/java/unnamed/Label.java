package unnamed;

class Label {  
  private final Core core;  
  String text;  
  int value;  
  /**
   * The later assignments overwrite the empty string and zero, so text and value end up as s and
   * i.
   */
  Label( Core core, String s,  int i) {  
    this.core =  core;  
    this.text =  new String();  
    this.value =  0;  
    this.text =  s;  
    this.value =  i;  
  }  
  static {
	// Registered under "a", a name ClassManager does not dispatch on.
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
