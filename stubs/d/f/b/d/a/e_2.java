// Stand-in for the Mobile Ads SDK's AdRequest and its builder, under the names the app calls.
package d.f.b.d.a;

public class e_2 {
    public e_2(a_2 builder, Object unused) {
    }

    // AdRequest.Builder
    public static class a_2 {
    }
}
