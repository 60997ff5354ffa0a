// Stand-in for a Play services platform check.
package d.f.b.d.k.p;

public class h6 {
    // whether the process runs 64-bit
    public static boolean T() {
        return android.os.Process.is64Bit();
    }
}
