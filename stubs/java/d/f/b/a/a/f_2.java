// Stand-in for AdMob's AdSize (obfuscated name f_2): f = BANNER 320x50, j = MEDIUM_RECTANGLE 300x250 (dp).
package d.f.b.a.a;

public class f_2 {
    public static final f_2 f = new f_2(320, 50);
    public static final f_2 j = new f_2(300, 250);
    public int width;
    public int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
