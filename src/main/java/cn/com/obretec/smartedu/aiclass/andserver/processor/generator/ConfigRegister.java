/*
 * Applies the web config chosen for a hostname to an AndServer Register. It runs the config
 * against a fresh Delegate, then adds each collected website as an adapter and passes on the
 * multipart settings.
 */
package cn.com.obretec.smartedu.aiclass.andserver.processor.generator;

import android.content.Context;

import cn.com.obretec.smartedu.aiclass.server.StorageWebConfig;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the websites and multipart settings of the web config.
 */
public final class ConfigRegister implements OnRegister {

    /**
     * Holds only the "default" entry, so every hostname falls back to StorageWebConfig.
     */
    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new StorageWebConfig());
    }

    @Override
    public void onRegister(Context context, String hostname, Register register) {
        WebConfig webConfig = mMap.get(hostname);
        if (webConfig == null)
            webConfig = mMap.get("default");
        if (webConfig == null)
            return;

        Delegate delegate = Delegate.newInstance();
        webConfig.onConfig(context, delegate);

        // A null or empty website list registers no adapters, but the multipart settings are still
        // set.
        List<Website> websites = delegate.getWebsites();
        if (websites != null && !websites.isEmpty()) {
            for (Website website : websites) {
                register.addAdapter(website);
            }
        }

        register.setMultipart(delegate.getMultipart());
    }
}
