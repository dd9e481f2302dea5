// Stand-in for GalleryFinal's ThemeConfig: the picker's colours (the stand-in picker uses the system dialog look).
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig GRAY = new ThemeConfig();

    public static class Builder {
        public ThemeConfig build() { return new ThemeConfig(); }
    }
}
