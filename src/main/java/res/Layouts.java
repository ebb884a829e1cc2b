/*
 * Names the two pay layouts' resource ids for the pay code.
 */
package res;

import com.yq.recovery.wnhfw.R;

/** The pay screens' layouts. */
public class Layouts {

    public static final int SELECT_WAY = R.layout.pay;
    public static final int UNLOCK_WX_ID = R.layout.unlock_pay;
}
