package com.lanbera.energify.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource, sampled down to about width x height, off the main thread and sets
 * it on the image view.
 */
public class EGBitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    public int width;
    public int height;

    private final Context context;
    private final WeakReference<ImageView> imageViewReference;

    public EGBitmapWorkerTask(Context context, ImageView imageView) {
        this.context = context.getApplicationContext();
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), params[0], options);

        // Largest power of two that keeps both sides at least the requested size
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), params[0], options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
