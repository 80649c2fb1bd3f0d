/*
 * Receives the outcome of one HTTP image request and turns it into a bitmap result for a callback.
 * A response with a body is decoded on the downloader's executor, scaled to the target ImageView,
 * rejected if decoding gives null or the bitmap is too large, and otherwise delivered as a
 * success. A network error starts one more download through ImageDownloader with the attempt count
 * increased, and an error on that later attempt is delivered as a failure.
 */
package lib.page.core;

import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.ImageView;

import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

public final class ImageDownloadListener implements HttpManager.NetworkResponse {
    public final ImageDownloader loader;
    public final BitmapCallback callback;
    /**
     * Attempt number of this request; it decides in onError whether another download is started.
     */
    public final int retryCount;
    public final ImageView imageView;
    public final String url;

    public ImageDownloadListener(int retryCount, ImageView imageView, ImageDownloader loader, BitmapCallback callback, String url) {
        this.loader = loader;
        this.callback = callback;
        this.imageView = imageView;
        this.url = url;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResponse(HttpResponse httpResponse) {
        if (httpResponse != null && httpResponse.mMessageAsBytes != null) {
            // Decoding runs on the downloader's executor instead of the thread that calls
            // onResponse, and the result is delivered from that executor thread.
            this.loader.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        Pair pair = ImageViewUtils.getTargetSize(imageView);
                        // Passes the view's target size as two integers so the decoder can size
                        // the bitmap for that view.
                        bitmap = loader.bitmapDecoder.decodeBitmap(httpResponse, (Integer) pair.first, (Integer) pair.second);
                    } catch (Exception | OutOfMemoryError e) {
                        BitmapResults.deliver(null, callback, e.getMessage(), false);
                        return;
                    }
                    BitmapCallback resultCallback = callback;
                    try {
                        if (bitmap == null) {
                            BitmapResults.deliver(null, resultCallback, "Could not decode response as Bitmap.", false);
                        } else {
                            int allocationByteCount = bitmap.getAllocationByteCount();
                            // 104857600 bytes is 100 × 1024 × 1024, so bitmaps of 100 MiB or more
                            // are logged and refused.
                            if (allocationByteCount >= 104857600) {
                                ImageViewUtils.logOversizedBitmap(allocationByteCount, url);
                                BitmapResults.deliver(null, resultCallback, "Server returned a too large Bitmap.", false);
                            } else {
                                BitmapResults.deliver(bitmap, resultCallback, null, true);
                            }
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        BitmapResults.deliver(null, resultCallback, e.getMessage(), false);
                    }
                }
            });
            return;
        }
        // Reached when the response or its byte body is null.
        BitmapResults.deliver(null, this.callback, "Could not decode response as Bitmap. Server response is null.", false);
    }

    @Override
    public final void onError(HttpError httpError) {
        BitmapCallback resultCallback = this.callback;
        int attempt = this.retryCount;
        // Starting at 0 allows exactly one retry: attempt 0 fails and retries as 1, and a failure
        // at 1 is delivered to the callback.
        if (attempt < 1) {
            int flags = ImageDownloader.flags;
            Logger2.log("y52", "downloadAndCacheImage() | Error: " + httpError.toString() + " | Retrying..");
            ImageDownloader.downloadAndCacheImage(attempt + 1, this.imageView, this.loader, resultCallback, this.url);
            return;
        }
        BitmapResults.deliver(null, resultCallback, httpError.toString(), false);
    }
}
