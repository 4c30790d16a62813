/*
 * Base type holding the integer command code that subclasses set and getCmd reads.
 */
package norvatec.mp;

public abstract class Command {

        protected int Cmd;

        public int getCmd() {
            return Cmd;
        }
}
