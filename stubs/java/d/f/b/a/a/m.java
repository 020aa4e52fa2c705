// Stand-in for AdMob's LoadAdError (obfuscated name m): b = code, d_4 = message.
package d.f.b.a.a;

public class m {
    public int b;
    public String d_4;

    public m(int code, String message) {
        b = code;
        d_4 = message;
    }
}
