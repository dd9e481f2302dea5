// Stand-in for the GalleryFinal photo picker. The gallery is a multiple-choice dialog over the image files on the
// device (DCIM and Pictures, newest first, already picked ones pre-checked, at most the configured number); OK reports
// the checked photos through the caller's callback. The camera (none here) saves a blank frame as the taken photo.
package cn.finalteam.galleryfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) { coreConfig = config; }

    public static CoreConfig getCoreConfig() { return coreConfig; }

    public static void openGalleryMuti(final int requestCode, FunctionConfig config, final OnHanlderResultCallback callback) {
        if (coreConfig == null || config == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal 未初始化");
            return;
        }
        final Context context = coreConfig.context;
        final int max = Math.max(1, config.maxSize);
        final Map<String, PhotoInfo> photos = new LinkedHashMap<>();   // path -> photo, picked ones keep their id
        for (PhotoInfo p : config.selected) if (new File(p.getPhotoPath()).isFile()) photos.put(p.getPhotoPath(), p);
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES})
            collect(Environment.getExternalStoragePublicDirectory(dir), files, 3);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        int preselected = photos.size();
        for (File f : files) if (!photos.containsKey(f.getPath())) {
            PhotoInfo p = new PhotoInfo();
            p.setPhotoPath(f.getPath());
            p.setPhotoId(f.getPath().hashCode());
            photos.put(f.getPath(), p);
        }
        if (photos.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有找到照片");
            return;
        }
        final List<PhotoInfo> list = new ArrayList<>(photos.values());
        final boolean[] checked = new boolean[list.size()];
        Arrays.fill(checked, 0, preselected, true);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = new File(list.get(i).getPhotoPath()).getName();
        // The real GalleryFinal opens its own photo-grid activity for this; this stub shows a
        // system multi-choice dialog of file names instead.
        new AlertDialog.Builder(context).setTitle("选择照片")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    int n = 0;
                    for (boolean c : checked) if (c) n++;
                    if (isChecked && n > max) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        Toast.makeText(context, "最多选择" + max + "张照片", Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    List<PhotoInfo> result = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) if (checked[i]) result.add(list.get(i));
                    callback.onHanlderSuccess(requestCode, result);
                })
                .setNegativeButton("取消", null).show();
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] fs = dir == null ? null : dir.listFiles();
        if (fs == null) return;
        for (File f : fs) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory() && depth > 0) collect(f, out, depth - 1);
            else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp") || n.endsWith(".gif")) out.add(f);
        }
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (coreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal 未初始化");
            return;
        }
        File dir = new File(coreConfig.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "GalleryFinal");
        File file = new File(dir, "IMG" + System.currentTimeMillis() + ".jpg");
        // The real GalleryFinal starts the device camera; this stub never does, and writes a
        // 640x480 dark-grey JPEG into app storage as the shot.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            callback.onHanlderFailure(requestCode, "拍照失败");
            return;
        }
        PhotoInfo p = new PhotoInfo();
        p.setPhotoPath(file.getPath());
        p.setPhotoId(file.getPath().hashCode());
        callback.onHanlderSuccess(requestCode, new ArrayList<>(Collections.singletonList(p)));
    }
}
