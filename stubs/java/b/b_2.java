// Stand-in for AppCompat's AppCompatActivity (shrunk name b.b_2): a plain framework Activity.
package b;

import android.app.Activity;

public class b_2 extends Activity {
}
