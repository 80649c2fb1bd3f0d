/*
 * Binds recommendation images to their views and runs the click flow for a native recommendation
 * item. bindItemImage attaches the item to its image view and, unless the item is a holdout,
 * starts an image load whose listener gets the item's weakly held native listener. handleItemClick
 * sends the pre-click report and click pixels first. It then lets the publisher's listener veto
 * the default action. Finally it either opens the item URL or sends a click notification,
 * depending on the item's origin, the global click-notify flag and the item's override permission.
 */
package lib.page.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taboola.android.Taboola;
import com.taboola.android.global_components.network.TBLNetworkManager;
import com.taboola.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.taboola.android.listeners.TBLNativeListener;
import com.taboola.android.tblnative.TBLImageView;
import com.taboola.android.tblnative.TBLItemModel;
import com.taboola.android.tblnative.TBLPlacement;
import com.taboola.android.tblnative.TBLRecommendationItem;
import com.taboola.android.utils.TBLOnClickHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ItemClickHelper {

    public static final int DEFAULT_MODE = 0;

    /**
     * Any exception, including one from a null view or item, is logged and swallowed, so a failed
     * bind leaves the view without an image instead of reaching the caller.
     */
    public static void bindItemImage(TBLImageView tblImageView, TBLRecommendationItem tblRecommendationItem, String imageUrl, boolean isHoldOut, ImageLoader imageLoader) {
        try {
            tblImageView.setAdjustViewBounds(true);
            tblImageView.setRecommendationItem(tblRecommendationItem);

            // Holdout items still have their recommendation item set on the view, but no image is
            // requested for them.
            if (!isHoldOut) {
                WeakReference<TBLNativeListener> tblNativeListenerRef = tblRecommendationItem.getTBLNativeListener();
                // TextUtils.isEmpty treats null and empty alike, so a missing URL skips the load
                // without error.
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(imageUrl, tblImageView, true,
                            new ImageLoadListener(imageUrl, tblNativeListenerRef));
                }
            }
        } catch (Exception e) {
            Logger2.e("pl4", e.getMessage(), e);
        }
    }

    public static void handleItemClick(Context context,
                                TBLPlacement placement,
                                TBLItemModel tblItem,
                                WeakReference<TBLNativeListener> tblNativeListenerRef,
                                MonitorHelper monitorHelper,
                                TBLNetworkManager networkManager,
                                TBLRecommendationsHandler tblRecommendationsHandler,
                                Handler mainThreadHandler) {
        final String requestId = placement.getRequestId();
        // Origin matching differs: organic ignores case while network must match exactly, so an
        // origin of "Network" counts as neither.
        boolean isOrganic = "organic".equalsIgnoreCase(tblItem.getOrigin());
        boolean isNetwork = "network".equals(tblItem.getOrigin());
        // This is read once, before any reporting. SdkImpl.setGlobalExtraProperties writes this
        // flag straight from the caller's value.
        boolean clickNotifyEnabled = Taboola.getTaboolaImpl().getNativeGlobalEPs().clickNotifyEnabled;
        List<String> clickTrackingPixels = tblItem.getClickTrackingPixels();
        String currentCustomData = tblItem.getCustomData();

        // In verbose mode, the monitor message carrying the request id is posted to the
        // main-thread handler instead of being sent inline.
        if (monitorHelper.isVerbose()) {
            mainThreadHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            MonitorMessenger messenger = monitorHelper.messenger;
                            Bundle bundle = new Bundle();
                            bundle.putString("PLACEMENT_ID_BUNDLE_KEY", requestId);
                            messenger.sendMessage(124, bundle, null);
                        }
                    });
        }

        // The pre-click report and click pixels go out before the listener is consulted, so they
        // are sent even when the listener suppresses the default action.
        networkManager.getTrackingHandler().reportPreClick(context.getApplicationContext(), tblItem.getPublisherName(), tblItem.getUrl(), "Taboola Android SDK - API");
        networkManager.getPixelHandler().sendTrackingPixel(mainThreadHandler, monitorHelper, clickTrackingPixels, "c");
        // This starts as true, so a null or cleared listener reference falls through to opening
        // the URL after the warning.
        boolean shouldPerformDefaultClickAction = true;
        if (tblNativeListenerRef != null && tblNativeListenerRef.get() != null) {
            shouldPerformDefaultClickAction = tblNativeListenerRef.get().onItemClick(
                    placement.getName(),
                    tblItem.getId(),
                    tblItem.getUrl(),
                    isOrganic,
                    currentCustomData);
        } else {
            Logger2.w("pl4",
                    tblItem.getWasBuiltFromParcelIn()
                            ? "Taboola detected item created using the Parcel mechanism but setTBLNativeListener was not called post Parcel in."
                            : "Item built using constructor with null TBLNativeListener.");
        }

        if (shouldPerformDefaultClickAction) {
            TBLOnClickHelper.openClickUrl(context, tblItem.getUrl(), tblItem.getForceClickOnPackage());
        } else {
            // Here the listener has returned false. Examples: a network item with click-notify on
            // only notifies; an organic item with click-notify off also only notifies; a
            // non-organic item without override permission opens the URL anyway.
            if (clickNotifyEnabled && isNetwork) {
                tblRecommendationsHandler.onNotifyClick(mainThreadHandler, monitorHelper, tblItem.getOverrideBaseUrl(), tblItem.getPublisherName(), tblItem.getApiKey(), requestId,
                        tblItem.getType(), tblItem.getId());
            } else {
                if (!isOrganic && !tblItem.getShouldAllowNonOrganicClickOverride()) {
                    Logger2.d("pl4", "onItemClick: Performing default click action " +
                            "even though click handler returned “false”." +
                            "Can only override default click action for organic items");
                    TBLOnClickHelper.openClickUrl(context, tblItem.getUrl(), tblItem.getForceClickOnPackage());
                } else {
                    tblRecommendationsHandler.onNotifyClick(mainThreadHandler, monitorHelper, tblItem.getOverrideBaseUrl(), tblItem.getPublisherName(), tblItem.getApiKey(), requestId,
                            tblItem.getType(), tblItem.getId());
                }
            }
        }
    }
}
