/*
 * Work that returns one Object result; TaskRunner runs it off the main thread.
 */
package functions;

public interface Task {
   Object execute();
}
