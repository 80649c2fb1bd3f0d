/*
 * Central SDK implementation that builds the shared services and hands them to the pages it
 * creates. internalGlobalInit must run before the page factories, setGlobalExtraProperties and
 * setLogLevel, because it builds the session, network, events, exception, config, timer and
 * monitor objects in dependency order. Each page factory builds a new page per call, reloads
 * configuration first and passes the shared pageExtraProperties map. setGlobalExtraProperties
 * routes each key either to a native global flag, an events, exception-handler or timer setting,
 * or into pageExtraProperties. reportTaboolaEvent forwards mobile events to the events manager
 * under that manager's lock.
 */
package lib.page.core;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taboola.android.ITBLImpl;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.taboola.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.taboola.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.taboola.android.global_components.eventsmanager.TBLSessionInfo;
import com.taboola.android.global_components.eventsmanager.events.TBLEvent;
import com.taboola.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.taboola.android.global_components.network.TBLNetworkManager;
import com.taboola.android.tblnative.TBLNativePage;
import com.taboola.android.tblweb.TBLWebPage;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SdkImpl implements ITBLImpl {
    public EventsManager eventsManager;
    public TBLNetworkManager networkManager;
    public TBLGlobalUncaughtExceptionHandler globalExceptionHandler;
    public TBLPublisherInfo publisherInfo;
    public ConfigManager configManager;
    public TimerHelper timerHelper;
    public SdkDetails sdkDetails;
    public AppSession appSession;
    public TBLAdvertisingIdInfo advertisingIdInfo;
    public Context context;
    public SessionHolder sessionHolder;
    /**
     * Within this class this is written only by setGlobalExtraProperties and read by
     * getIsScrollSwitchEnabled; it stays false until a matching key arrives.
     */
    public boolean scrollSwitchEnabled = false;

    /**
     * Collects extra properties whose key has no dedicated case in setGlobalExtraProperties; the
     * classic, native and web page factories each pass this same map to their page.
     */
    public final HashMap<String, String> pageExtraProperties = new HashMap<>();
    /**
     * Created lazily by ensureNativeGlobalEPs, so it stays null until a native page, a
     * getNativeGlobalEPs call or a flag-setting extra property needs it.
     */
    public NativeGlobalEPs nativeGlobalEPs;
    public MonitorHelper monitorHelper;
    /**
     * Built in the constructor, so debug modes can be recorded before internalGlobalInit runs.
     */
    public final DebugController debugController;

    public SdkImpl() {
        Logger2.d("pk4", "TaboolaImpl constructed.");
        debugController = new DebugController();
    }

    /**
     * Every read or write of nativeGlobalEPs in this class is preceded by this call.
     */
    public final void ensureNativeGlobalEPs() {
        if (this.nativeGlobalEPs == null) {
            this.nativeGlobalEPs = new NativeGlobalEPs();
        }
    }

    @Override
    public int getImplementationId() {
        return 0;
    }

    @Override
    public final void enableDebug(int... modes) {
        // The toast check looks at the whole enabled set, not the mode just added, so once mode 0
        // is present, the toast also appears on later calls that enable other modes.
        for (int mode : modes) {
            HashSet<Integer> enabledModes = debugController.enabledModes;
            enabledModes.add(mode);
            if (enabledModes.contains(0)) {
                Toast.makeText(ContextHolder.getInstance().context, "Taboola - Debug mode,\nDon't forget to remove on Release", 1).show();
            }
        }
    }

    @Override
    public final TBLAdvertisingIdInfo getAdvertisingIdInfo() {
        return this.advertisingIdInfo;
    }

    @Override
    public final String getAppSession(Context context) {
        // A missing preference returns the supplied empty default, which is logged and returned as
        // is.
        String appSessionId = SharedPrefsHelper.getString(context, "appSessionId", "");
        Logger2.d("uj2", "AppSession | Session queried: " + appSessionId);
        return appSessionId;
    }

    @Override
    public final TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        // loadAndGetConfigManager reloads configuration before the page receives the config
        // manager, and the shared pageExtraProperties map is attached last.
        return new TBLClassicPage(
                networkManager,
                loadAndGetConfigManager(),
                publisherInfo,
                advertisingIdInfo,
                monitorHelper,
                sessionHolder,
                null
        ).setPageUrl(pageUrl)
                .setPageType(pageType)
                .setPageExtraProperties(pageExtraProperties);
    }

    @Override
    public final DebugController getDebugController() {
        return debugController;
    }

    @Override
    public final EventsManager getEventsManager() {
        return this.eventsManager;
    }

    @Override
    public final TBLGlobalUncaughtExceptionHandler getGlobalExceptionHandler() {
        return this.globalExceptionHandler;
    }

    @Override
    public TBLGlobalUncaughtExceptionHandler getGuehImpl(TBLNetworkManager networkManager, Context context) {
        TBLGlobalUncaughtExceptionHandler globalExceptionHandler = new DefaultGuehImpl(networkManager, context);
        globalExceptionHandler.b();
        return globalExceptionHandler;
    }

    @Override
    @Nullable
    public final DemandViewManager getDemandViewManager() {
        return null;
    }

    @Override
    @Nullable
    public final HomePage getHomePage(@NonNull HomePageCallback callback, @Nullable HomePageListener listener) {
        new HomePage(
                networkManager,
                loadAndGetConfigManager(),
                monitorHelper,
                advertisingIdInfo,
                publisherInfo,
                sessionHolder
        );
        throw null;
    }

    @Override
    public final boolean getIsScrollSwitchEnabled() {
        return this.scrollSwitchEnabled;
    }

    @Override
    public final MonitorHelper getMonitorHelper() {
        return this.monitorHelper;
    }

    @Override
    public final NativeGlobalEPs getNativeGlobalEPs() {
        ensureNativeGlobalEPs();
        return this.nativeGlobalEPs;
    }

    @Override
    public final TBLNativePage getNativePage(String placementName, String url) {
        // Unlike the classic and web factories, this one makes sure nativeGlobalEPs exists before
        // the page is built.
        ensureNativeGlobalEPs();
        return new TBLNativePage(
                networkManager,
                loadAndGetConfigManager(),
                monitorHelper,
                publisherInfo,
                advertisingIdInfo,
                sessionHolder
        ).setSourceType(placementName)
                .setPageUrl(url)
                .setPageExtraProperties(pageExtraProperties);
    }

    @Override
    public final TBLNetworkManager getNetworkManager() {
        return this.networkManager;
    }

    @Override
    public final TBLPublisherInfo getPublisherInfo() {
        return this.publisherInfo;
    }

    @Override
    public final SessionHolder getSessionHolder() {
        return this.sessionHolder;
    }

    @Override
    public final TBLWebPage getWebPage() {
        return new TBLWebPage(
                networkManager,
                loadAndGetConfigManager(),
                advertisingIdInfo,
                monitorHelper,
                false,
                sessionHolder,
                null
        ).setPageExtraProperties(pageExtraProperties);
    }

    @Override
    public final void init(TBLPublisherInfo publisherInfo) {
        this.publisherInfo = publisherInfo;
    }

    @Override
    public void internalGlobalInit(Context context) {
        Logger2.d("pk4", "TaboolaImpl | init called..");
        this.context = context;
        appSession = new AppSession(context);
        advertisingIdInfo = new TBLAdvertisingIdInfo(context);
        // The session holder must exist before the network manager, which receives it; the network
        // manager in turn feeds the events manager, the exception handler and the config manager.
        sessionHolder = new SessionHolder();
        networkManager = new TBLNetworkManager(context, sessionHolder);
        eventsManager = new EventsManager(networkManager, context);
        globalExceptionHandler = getGuehImpl(networkManager, context);
        // The config manager takes the exception handler and events manager, so both are built
        // first; the timer helper and SDK details depend on the config manager, so they follow it.
        configManager = new ConfigManager(networkManager, globalExceptionHandler, eventsManager);
        timerHelper = new TimerHelper(configManager);
        sdkDetails = new SdkDetails(configManager, TBLSdkDetailsHelper.getPackageInfo(context));
        new SdkDetailsBinder(sdkDetails);
        // The monitor helper is created last, so getMonitorHelper returns null until init has
        // finished.
        monitorHelper = new MonitorHelper();
        monitorHelper.init(context, null);
    }

    @Override
    public final boolean isKillSwitchEnabled(String killSwitchServerKey) {
        // Before internalGlobalInit, configManager is null and the answer is false. Otherwise the
        // given server key and the killSwitch name are looked up, with false as the last argument.
        if (configManager != null) {
            return configManager.getBoolean(killSwitchServerKey, "killSwitch", false);
        } else {
            return false;
        }
    }

    @Override
    public final ConfigManager loadAndGetConfigManager() {
        // This runs load on every call, so each page factory triggers a config load; configManager
        // must already exist, which internalGlobalInit ensures.
        configManager.load();
        return configManager;
    }

    @Override
    public void registerTaboolaExceptionHandler(TBLExceptionHandler tblExceptionHandler) {
        // Before internalGlobalInit the global handler is null, and the registration is only
        // logged and dropped, not kept for later.
        if (globalExceptionHandler != null) {
            globalExceptionHandler.d.add(tblExceptionHandler);
        } else {
            Logger2.d("pk4", "registerTaboolaExceptionHandler | not registering handler, mGlobalExceptionHandler is null.");
        }
    }

    @Override
    public void setGlobalExtraProperties(@NonNull Map<String, String> map) {
        // Null and empty maps are ignored. Each key is mapped through ExtraPropertyKeys to an
        // ordinal, and ordinals without a case go to the default branch. If one value throws, keys
        // the map iterated earlier stay applied and the remaining ones are skipped.
        if (map != null) {
            if (!map.isEmpty()) {
                Iterator<String> keyIterator = map.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = map.get(key);
                    switch (ExtraPropertyKeys.ordinalOf(ExtraPropertyKeys.fromKey(key))) {
                        case 0:
                            ensureNativeGlobalEPs();
                            // Pattern for the boolean flags: Boolean.parseBoolean yields true only
                            // for a case-insensitive "true", with null giving false. That result
                            // becomes the last argument of the config lookup keyed by the property
                            // name, the slot where isKillSwitchEnabled passes its false default.
                            nativeGlobalEPs.debugEnabled = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 1:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.logEnabled = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 2:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.cacheEnabled = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 3:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.trackingEnabled = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 5:
                            ensureNativeGlobalEPs();
                            // Both the looked-up string and the raw value are parsed. putAll lets
                            // the config-derived entries overwrite same-named ones from the raw
                            // value, so if both define key a, the config-derived a wins.
                            String extraPropertiesString = configManager.getString(null, key, value);
                            HashMap<String, String> parsedProperties = NativeGlobalEPs.parseExtraProperties(extraPropertiesString);
                            HashMap<String, String> overrideProperties = NativeGlobalEPs.parseExtraProperties(value);
                            overrideProperties.putAll(parsedProperties);
                            nativeGlobalEPs.pageExtraProperties = overrideProperties;
                            break;
                        case 7:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.sdkEnabled = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 8:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.customData = configManager.getString(null, key, value);
                        break;
                        case 9:
                            ensureNativeGlobalEPs();
                            // Uses the same lookup as the previous case, but applies the result
                            // through setCustomData instead of writing the field directly.
                            nativeGlobalEPs.setCustomData(configManager.getString(null, key, value));
                        break;
                        case 10:
                            if (globalExceptionHandler != null) {
                                // The lookup uses the fixed name setGUEH, not the incoming key.
                                // The handler's e flag is compared with the requested state, and
                                // only a mismatch acts: enabling calls b(), while disabling
                                // installs the handler's b field as the default uncaught-exception
                                // handler and clears e.
                                boolean guehEnabled = configManager.getBoolean(null, "setGUEH", Boolean.parseBoolean(value));
                                if (guehEnabled && !globalExceptionHandler.e) {
                                    globalExceptionHandler.b();
                                } else if (!guehEnabled && globalExceptionHandler.e) {
                                    Thread.setDefaultUncaughtExceptionHandler(globalExceptionHandler.b);
                                    globalExceptionHandler.e = false;
                                }
                            } else {
                                Logger2.w("pk4", "Trying to enable/disable GUEH before initialization. mGlobalExceptionHandler = null.");
                            }
                        break;
                        case 15:
                            if (eventsManager != null) {
                                EventsManager tblEventManager = eventsManager;
                                // Written under the events manager's own lock, the same lock
                                // reportTaboolaEvent holds while reading eventsEnabled.
                                boolean eventsManagerEnable = configManager.getBoolean(null, "eventsManagerEnable", Boolean.parseBoolean(value));
                                synchronized (tblEventManager) {
                                    tblEventManager.eventsEnabled = eventsManagerEnable;
                                }
                            }
                        break;
                        case 16:
                            if (eventsManager != null) {
                                EventsManager tblEventManager = eventsManager;
                                // Integer.parseInt throws NumberFormatException for a null or
                                // non-numeric value, which ends setGlobalExtraProperties.
                                // EventsQueue.maxQueueSize is a class-wide static, and it is set
                                // only when this manager already holds a queue.
                                int eventsManagerMaxQueue = Integer.parseInt(value);
                                int eventsMaxQueue = Integer.parseInt(configManager.getString(null, "eventsManagerMaxQueue", String.valueOf(eventsManagerMaxQueue)));
                                synchronized (tblEventManager) {
                                    if (tblEventManager.eventsQueue != null) {
                                        EventsQueue.maxQueueSize = eventsMaxQueue;
                                    }
                                }
                            }
                        break;
                        case 19:
                            ensureNativeGlobalEPs();
                            nativeGlobalEPs.extraProperties = configManager.getBoolean(null, key, Boolean.parseBoolean(value));
                        break;
                        case 28:
                            // removeCallbacksAndMessages cancels pending callbacks and messages
                            // whose token is timerHelper.task. The helper is marked stopped even
                            // when it has no handler.
                            Handler timerHandler = timerHelper.handler;
                            if (timerHandler != null) {
                                timerHandler.removeCallbacksAndMessages(timerHelper.task);
                            }
                            timerHelper.stopped = true;
                        break;
                        case 29:
                            ensureNativeGlobalEPs();
                            // Unlike the other flags, this one skips the config lookup and takes
                            // the caller's value directly; handleItemClick reads it to choose
                            // between a click notification and opening the URL.
                            nativeGlobalEPs.clickNotifyEnabled = Boolean.parseBoolean(value);
                        break;
                        case 30:
                            ensureNativeGlobalEPs();
                            Boolean.parseBoolean(value);
                            break;
                        case 32:
                            // This also skips the config lookup; the value is read back through
                            // getIsScrollSwitchEnabled.
                            scrollSwitchEnabled = Boolean.parseBoolean(value);
                            break;
                        case 35:
                        break;
                        case 37:
                        break;
                        default:
                            // The value is stored as given, and a later call with the same key
                            // replaces the earlier value.
                            pageExtraProperties.put(key, value);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void reportTaboolaEvent(TBLSessionInfo sessionInfo, TBLEvent... tBLEventArr) {
        // Uses the publisher info stored by init. Before init it is null, so enabled mobile events
        // are dropped with a warning instead of sent.
        TBLPublisherInfo publisherInfo = this.publisherInfo;
        reportTaboolaEvent(publisherInfo, sessionInfo, tBLEventArr);
    }

    @Override
    public final void setLogLevel(int level) {
        // Verbose monitoring forces level 3 whatever was requested. With clampLevel set, the level
        // is capped at 3, so setLogLevel(5) stores 3 and setLogLevel(1) stores 1. monitorHelper
        // must exist, so this needs internalGlobalInit first.
        if (monitorHelper.isVerbose()) {
            level = 3;
        }
        if (Logger2.clampLevel) {
            Logger2.level = Math.min(3, level);
        } else {
            Logger2.level = level;
        }
    }

    @Override
    public final void reportTaboolaEvent(TBLPublisherInfo publisher, TBLSessionInfo sessionInfo, TBLEvent... events) {
        // Only TBLMobileEvent instances are forwarded; any other element, including null, is
        // logged and skipped. A null array, or one holding no mobile events, sends nothing.
        if (events != null) {
            List<TBLMobileEvent> tblMobileEventLinkedList = new ArrayList<>();
            for (TBLEvent event : events) {
                if(event instanceof TBLMobileEvent){
                    tblMobileEventLinkedList.add((TBLMobileEvent) event);
                }
                else {
                    Logger2.w("pk4","Taboola event type is unrecognizable.");
                }
            }
            if (!tblMobileEventLinkedList.isEmpty()) {
                EventsManager eventsManager = this.eventsManager;
                TBLMobileEvent[] mobileEvents = tblMobileEventLinkedList.toArray(new TBLMobileEvent[0]);
                // Locks on the events manager itself, matching the write in
                // setGlobalExtraProperties; while events are disabled the batch is dropped without
                // a log.
                synchronized (eventsManager) {
                    if (eventsManager.eventsEnabled) {
                        if (publisher == null) {
                            Logger2.w("zj4", "Cannot report events, publisherInfo is null. Did you call Taboola.init()?");
                        } else {
                            // Sending is handed to the session manager as a task built from the
                            // events manager, the mobile events and the publisher.
                            eventsManager.sessionManager.requestSession(publisher, sessionInfo,
                                    new SendEventsTask(eventsManager, mobileEvents, publisher));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final HomePage getHomePage(TBLPublisherInfo testPublisherInfo, @NonNull HomePageCallback callback, @Nullable HomePageListener listener) {
        new HomePage(
                networkManager,
                loadAndGetConfigManager(),
                monitorHelper,
                advertisingIdInfo,
                testPublisherInfo,
                sessionHolder
        );
        throw null;
    }
}
