// Stand-in for GalleryFinal's PhotoPreviewActivity: shows the photos of the "photo_list" extra, starting at
// "photo_current"; a tap on the photo shows the next one.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoPreviewActivity extends Activity {
    private List<PhotoInfo> photos;
    private int current;
    private ImageView image;
    private TextView counter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = new ArrayList<>();
        Object extra = getIntent().getSerializableExtra("photo_list");
        if (extra instanceof List) for (PhotoInfo p : (List<PhotoInfo>) extra) if (p != null && p.getPhotoPath() != null) photos.add(p);
        current = getIntent().getIntExtra("photo_current", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        counter = new TextView(this);
        counter.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        // A tap moves to the next photo and wraps from the last back to the first; the real
        // GalleryFinal preview pages by swiping instead.
        image.setOnClickListener(v -> { if (!photos.isEmpty()) { current = (current + 1) % photos.size(); show(); } });
        root.addView(counter);
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        show();
    }

    private void show() {
        if (photos.isEmpty()) { counter.setText("0/0"); return; }
        current = Math.max(0, Math.min(current, photos.size() - 1));
        counter.setText((current + 1) + "/" + photos.size());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 2;
        image.setImageBitmap(BitmapFactory.decodeFile(photos.get(current).getPhotoPath(), o));
    }
}
