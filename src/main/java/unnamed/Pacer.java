package unnamed;

/**
 * The constructor leaves start, end and step at 0. The class registers as "b".
 */
class Pacer {  
  private final Core core;  
  int start;  
  int end;  
  int step;  
  Pacer( Core core) {  
    this.core =  core;  
  }  
  static {
	calrarel.CalraRel.classLoaded("b");
	}
public static void staticClinitSuperClone()
	{
	calrarel.CalraRel.classLoaded("b");
	}

public static void staticSuperCleaningRoutine()
	{
	}

}
