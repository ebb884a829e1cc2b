/*
 * In the main process, the application stores itself as the static instance, sets the API base URL
 * and tracks open activities and foreground state. Once KEY_PRIVACY holds a value, it also starts
 * the device-id library, verification and X5 web SDKs. In every process, onCreate then tries to
 * configure the Unicorn SDK from a cached JSON config. It first decrypts the config's app key with
 * crypt. attachBaseContext installs multidex and crash capture before onCreate runs.
 */
package proj.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import multidex.MultiDexInstaller;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.bun.miitmdid.core.JLibrary;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.tencent.smtt.sdk.QbSdk;
import com.yq.pay.price.bean.PriceWrap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import codec.HexUtil;
import prefs.PrefUtils;
import core.AppConfig;
import core.AppVersionHelper;
import core.GsonUtil;

import proj.loader.GlideGifImagerLoader;
import proj.loader.ProjEventHandler;
import proj.loader.UnicornInitCallback;

import xcrash.XCrash;

public class ProjApplication extends Application {

    /**
     * Assigned in onCreate only in the main process, so getInstance returns null in other
     * processes.
     */
    public static ProjApplication instance;
    public boolean unicornConfigured = false;

    public List<Activity> activities = new ArrayList<>();
    /**
     * Counts activities that are started but not yet stopped. inBackground becomes true when the
     * count drops to zero and false on any start.
     */
    public int startedActivityCount = 0;
    public boolean inBackground = false;

    /**
     * Reads /proc/<pid>/cmdline. trim removes the trailing NUL bytes that the file ends with, and
     * a read failure returns null.
     */
    public static String getProcessName() {
        BufferedReader cmdlineReader = null;
        String processName;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/"
                + android.os.Process.myPid() + "/cmdline"));
            processName = cmdlineReader.readLine().trim();
        } catch (IOException ignored) {
            return null;
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    public static ProjApplication getInstance() {
        return instance;
    }

    public static boolean isMainProcess(Context mContext) {
        String mainProcessPackageName = mContext.getApplicationInfo().processName;
        String processPackageName = getProcessName();
        // TextUtils.equals counts two nulls as equal and a null against a non-null name as
        // different.
        return TextUtils.equals(mainProcessPackageName, processPackageName);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Multidex is installed before super so classes in secondary dex files can load. Crash
        // capture starts once the base context is attached.
        MultiDexInstaller.install(base);
        super.attachBaseContext(base);
        XCrash.init(this);
    }

    /**
     * To encrypt, UTF-8 text goes in and hex comes out. To decrypt, hex goes in and the bytes come
     * back as a string in the default charset. The algorithm string serves as both the Cipher
     * transformation and the key algorithm, so a bare "DES" uses the provider's default mode and
     * padding.
     */
    public String crypt(String text, String key, String algorithm, boolean isEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), algorithm));
        byte[] textBytes = cipher.doFinal(!isEncrypt ? HexUtil.decode(text) : text.getBytes(StandardCharsets.UTF_8));
        return isEncrypt ? HexUtil.encode(textBytes) : new String(textBytes);
    }

    public final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // activities keeps every created and not yet destroyed activity, in creation
                // order.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                inBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    inBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public void initUnicorn() {
        // Returns early when no config is cached. Each nested field is null-checked before the app
        // key is read.
        String content = PrefUtils.getString(this, "KEY_GLOBAL_CONFIG");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        PriceWrap wrap = GsonUtil.fromJson(content, PriceWrap.class);
        if (wrap != null && wrap.getData() != null && wrap.getData().kfKey != null && wrap.getData().kfKey.qiyu != null) {
            String appKey = wrap.getData().kfKey.qiyu.appKey;
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            String result = null;
            try {
                result = crypt(appKey, "CHANGEME", "DES", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(result)) {
                Unicorn.config(this, result, buildYsfOptions(), new UnicornInitCallback(this));
                unicornConfigured = true;
            }
        }
    }

    public final YSFOptions buildYsfOptions() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.gifImageLoader = new GlideGifImagerLoader(this);
        options.sdkEvents = new SDKEvents();
        options.sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int type) {
                // Only event type 5 gets a handler, and every other type returns null.
                if (type == 5) {
                    return new ProjEventHandler(instance);
                }
                return null;
            }
        };
        return options;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Non-main processes skip everything here and go straight to initUnicorn.
        if (isMainProcess(this)) {
            instance = this;
            AppConfig.init(this);
            AppConfig.baseUrl = "https://rec.portal.example/api1/";
            registerLifecycleCallbacks();
            // The SDK and ANDROID_ID steps run only when KEY_PRIVACY holds a non-empty value.
            if (!TextUtils.isEmpty(PrefUtils.getString(this, "KEY_PRIVACY"))) {
                try {
                    JLibrary.InitEntry(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppVersionHelper.init(this);
                AppVersionHelper.check(this);

                String aid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                PrefUtils.setAndroidId(this, aid);

                JCollectionAuth.setAuth(this, true);
                JVerificationInterface.setDebugMode(true);
                JVerificationInterface.init(this);

                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                // The X5 settings are applied before initX5Environment starts the core, and the
                // callbacks ignore both results.
                QbSdk.initTbsSettings(map);
                QbSdk.setDownloadWithoutWifi(true);
                QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                    }
                });
            }
        }
        // Runs in every process, after the main-process setup where that applies.
        initUnicorn();
    }
}
