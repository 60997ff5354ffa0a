// Stand-in for Braze's (Appboy's) immersive in-app message, under the names the app calls.
package d.b.i0;

import java.util.ArrayList;
import java.util.List;

public class l_2 implements b_2 {
    // the buttons
    public List<o> K = new ArrayList<>();
}
