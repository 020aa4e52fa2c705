// Stand-in for AdMob's AdListener (obfuscated name c_2): a() closed, c(m) failed, f() loaded, g() opened.
package d.f.b.a.a;

public abstract class c_2 {
    public void a() {
    }

    public void c(m error) {
    }

    public void f() {
    }

    public void g() {
    }
}
