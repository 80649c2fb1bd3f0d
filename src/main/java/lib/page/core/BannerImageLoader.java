/*
 * Image target for a banner view. Both callbacks start the same request. That request loads the
 * URL under the JSON "img" key as a drawable through view.E, with the default request options and
 * an opaque white placeholder (color -1), into view.b.
 */
package lib.page.core;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.mobon.sdk.RectBannerView;

import org.json.JSONObject;

public final class BannerImageLoader implements ImageTarget<Drawable> {

    public final RectBannerView view;
    public final JSONObject data;

    public BannerImageLoader(RectBannerView view, JSONObject jSONObject) {
        this.view = view;
        this.data = jSONObject;
    }

    @Override
    public final void showPlaceholder() {
        ((MobonRequestBuilder) ((MobonRequestBuilder) view.E.load(data.optString("img")).asDrawable()).apply(RequestOptionsHelper.defaultOptions()).placeholder(new ColorDrawable(-1))).into(view.b);
    }

    @Override
    public final void showImage(Drawable image) {
        ((MobonRequestBuilder) ((MobonRequestBuilder) view.E.load(data.optString("img")).asDrawable()).apply(RequestOptionsHelper.defaultOptions()).placeholder(new ColorDrawable(-1))).into(view.b);
    }
}
