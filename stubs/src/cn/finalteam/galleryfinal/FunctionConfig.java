// Stand-in for GalleryFinal's FunctionConfig: what the picker allows (camera, crop, ...), how many photos may be
// picked and which are already picked.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.Collection;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {
    boolean camera, edit, crop, rotate, cropSquare, preview;
    int maxSize = 1;
    final ArrayList<PhotoInfo> selected = new ArrayList<>();

    public static class Builder {
        private final FunctionConfig c = new FunctionConfig();

        public Builder setEnableCamera(boolean b) { c.camera = b; return this; }
        public Builder setEnableEdit(boolean b) { c.edit = b; return this; }
        public Builder setEnableCrop(boolean b) { c.crop = b; return this; }
        public Builder setEnableRotate(boolean b) { c.rotate = b; return this; }
        public Builder setCropSquare(boolean b) { c.cropSquare = b; return this; }
        public Builder setEnablePreview(boolean b) { c.preview = b; return this; }
        public Builder setMutiSelectMaxSize(int n) { c.maxSize = n; return this; }

        /** Photos shown as already picked; entries without a path (list placeholders) are skipped. */
        public Builder setSelected(Collection<PhotoInfo> photos) {
            c.selected.clear();
            if (photos != null) for (PhotoInfo p : photos) if (p != null && p.getPhotoPath() != null) c.selected.add(p);
            return this;
        }

        public FunctionConfig build() { return c; }
    }
}
