/*
 * Pairs a UI action code (add, update or remove) with an untyped parameter that GetParam returns.
 */
package norvatec.mp;

public class UICommand extends Command {

    public static final int UIADD = 1;
    public static final int UIUPDATE = 2;
    public static final int UIREMOVE = 3;

    private Object param;

    public UICommand(int code, Object p) {
        Cmd = code;
        param = p;
    }

    public Object GetParam() {
        return param;
    }
}
