package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * Blocking FIFO between submitters and the shell thread.
 */
public class CommandQueue {
    Vector items = null;

    static {
        CalraRel.classLoaded("j");
    }

    public CommandQueue() {
        items = new Vector();
    }

    public synchronized void enqueue(Object o) {
        items.addElement(o);
        notify();
    }

    /**
     * Blocks until an item exists. The head is removed after being read, so each item is returned
     * once; an interrupted wait returns null and removes nothing.
     */
    public synchronized Object dequeue() {
        try {
            while (items.isEmpty())
                wait();

            Object o = items.firstElement();
            items.removeElementAt(0);
            return o;
        } catch (Exception x) {
            return null;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
