// Stand-in for AdMob's AdRequest (obfuscated name e_2) and its Builder a, whose a() builds.
package d.f.b.a.a;

public class e_2 {
    public static class a {
        public e_2 a() {
            return new e_2();
        }
    }
}
