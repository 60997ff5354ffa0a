// Stand-in for androidx core's NotificationCompat.BigTextStyle under its short names.
package b.g.c;

public class j_2 {
    public CharSequence bigText;
    public k_2 builder;

    // bigText
    public j_2 i(CharSequence text) {
        bigText = text;
        return this;
    }

    // setBuilder
    public void h(k_2 builder) {
        if (this.builder != builder) {
            this.builder = builder;
            builder.k = this;
        }
    }
}
