import java.util.Vector;

/**
 * First-in, first-out queue backed by a Vector.
 */
public class Queue {
    // resize vector automatically
    private Vector items =new Vector();
    // add an item to the back of this queue
    public void enqueue(Object item) {
    	items.addElement(item);
    }

    // remove and return the item at the front of this queue
    public Object dequeue() {
        // Throws on an empty queue, so check isEmpty first.
        Object toReturn= items.elementAt(0);
        items.removeElementAt(0);
        return toReturn;
    } 

    // test if this queue is empty 
    public boolean isEmpty() {
    	if (items.size() == 0)
        {
    		return true;
    	}
    	return false;

  } // end of isEmpty()

}// end of Queue
