// Stand-in for the image slider library, which no registry here serves. It shows the slides'
// images in turn, each loaded from its URL off the main thread, and reports a tap by the position
// of the slide shown.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSlider extends ImageView {
    private static final long PERIOD_MS = 3000;
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SlideModel> slides = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private int current;
    private ItemClickListener itemClickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % slides.size();
            setImageBitmap(images.get(current));
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(v -> {
            if (itemClickListener != null && !slides.isEmpty()) {
                itemClickListener.onItemSelected(current);
            }
        });
    }

    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        handler.removeCallbacks(next);
        slides.clear();
        slides.addAll(imageList);
        images.clear();
        current = 0;
        for (int i = 0; i < slides.size(); i++) {
            images.add(null);
            final int index = i;
            final String url = slides.get(i).getImageUrl();
            LOADER.execute(() -> {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.d("ImageSlider", "cannot load " + url + ": " + e);
                }
                final Bitmap loaded = bitmap;
                handler.post(() -> {
                    if (index < images.size()) {
                        images.set(index, loaded);
                        if (index == current) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            });
        }
        if (!slides.isEmpty()) {
            handler.postDelayed(next, PERIOD_MS);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
