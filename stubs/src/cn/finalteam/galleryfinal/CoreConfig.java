// Stand-in for GalleryFinal's CoreConfig: the context the picker opens in, the app's image loader, theme and functions.
package cn.finalteam.galleryfinal;

import android.content.Context;

/**
 * Holds the picker's context, loader, theme and options; Builder fills one instance in place and
 * build() returns that same instance.
 */
public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;
    final ThemeConfig theme;
    FunctionConfig functionConfig;
    PauseOnScrollListener pauseOnScrollListener;
    boolean noAnimation;

    CoreConfig(Context context, ImageLoader imageLoader, ThemeConfig theme) {
        this.context = context; this.imageLoader = imageLoader; this.theme = theme;
    }

    public FunctionConfig getFunctionConfig() { return functionConfig; }

    public static class Builder {
        private final CoreConfig c;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) { c = new CoreConfig(context, imageLoader, theme); }
        public Builder setFunctionConfig(FunctionConfig f) { c.functionConfig = f; return this; }
        public Builder setPauseOnScrollListener(PauseOnScrollListener l) { c.pauseOnScrollListener = l; return this; }
        public Builder setNoAnimcation(boolean b) { c.noAnimation = b; return this; }
        public CoreConfig build() { return c; }
    }
}
