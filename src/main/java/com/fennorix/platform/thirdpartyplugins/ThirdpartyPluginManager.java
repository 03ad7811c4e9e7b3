package com.fennorix.platform.thirdpartyplugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennorix.CIL.security.Decrypt;
import com.fennorix.CIL.system.IDisposable;
import com.fennorix.platform.entry.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies plugin APKs from assets/plugins into app storage on first use and keeps one loaded plugin
 * per path.
 */
public class ThirdpartyPluginManager implements IDisposable
{
    private Handler handler;
    private Application application;
    private String storagePath;
    private HashMap<String, ThirdpartyPlugin> thirdpartyPlugins;
    private Bundle bundle;

    @SuppressLint("HandlerLeak")
    public ThirdpartyPluginManager(Application application) {
        this.application = application;
        // Plugins are loaded from here and written by openFileOutput, which writes into the same
        // files directory.
        this.storagePath = application.getStoragePath();
        bundle = new Bundle();
        thirdpartyPlugins = new HashMap<String, ThirdpartyPlugin>();
        // The Handler binds to the constructing thread's looper. Plugins are created and invoked
        // there, not on the caller's thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0: {
                    ArgMsg argMsg = (ArgMsg) msg.obj;
                    invokePlugin(argMsg.pluginPath, argMsg.args);
                    argMsg = null;
                }
                    break;
                }
            }
        };
    }

    /**
     * For "foo", the asset is "plugins/foo.apk" and the file is storagePath + "foo.apk".
     */
    public void invoke(String pluginName, Object... args) {
        StringBuilder stringBuilder = (new StringBuilder(pluginName)).append(".apk");
        String pluginAssetsPath = stringBuilder.toString();
        stringBuilder.insert(0, storagePath);
        String pluginPath = stringBuilder.toString();
        stringBuilder = null;
        // The copy runs on the caller's thread before the message is posted, so the file exists
        // when the handler loads it. Copy failures are only logged.
        copyPlugin(pluginPath, pluginAssetsPath);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = new ArgMsg(pluginPath, args);
        handler.sendMessage(msg);

    }

    private void copyPlugin(String pluginPath, String pluginAssetsPath) {
        try {
            File plugin = new File(pluginPath);
            // An existing file is never replaced, so a changed asset is ignored until the stored
            // copy is deleted.
            if (!plugin.exists()) {
                StringBuilder stringBuilder = new StringBuilder("plugins/");
                stringBuilder.append(pluginAssetsPath);
                copyAssetFileToRom(stringBuilder.toString(), pluginAssetsPath);
                stringBuilder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean copyAssetFileToRom(String assetPath, String romPath) throws IOException {
        // Asset bytes are decrypted before writing. If reading fails, buffer is null and no file
        // is made, so the next invoke tries again.
        byte[] buffer = getFileBytesFromAssets(this.application, assetPath);
        if (buffer == null)
            return false;
        // openFileOutput takes a bare file name and rejects path separators.
        try (FileOutputStream fos = this.application.openFileOutput(romPath, Context.MODE_PRIVATE)) {
            fos.write(buffer);
            fos.flush();
        }
        return true;
    }

    private byte[] getFileBytesFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        byte[] buf = null;
        try (InputStream assetInput = assetManager.open(fileName)) {
            buf = Decrypt.getInstance().decrypt(assetInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
        assetManager = null;
        context = null;
        return buf;
    }

    private void invokePlugin(String pluginPath, Object[] args) {
        try {
            // Cached by full path. A failed load caches nothing, so the next call tries again.
            ThirdpartyPlugin plugin = thirdpartyPlugins.get(pluginPath);
            if (plugin == null) {
                plugin = new ThirdpartyPlugin(this.application, pluginPath, this.storagePath);
                thirdpartyPlugins.put(pluginPath, plugin);
            }
            plugin.invoke(this.application, this.bundle, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        handler = null;
        bundle = null;
        this.storagePath = null;
        this.application = null;
        if (thirdpartyPlugins != null) {
            for (Map.Entry<String, ThirdpartyPlugin> entry : thirdpartyPlugins.entrySet()) {
                entry.getValue().dispose();
            }
            thirdpartyPlugins.clear();
            thirdpartyPlugins = null;
        }
    }

    public class ArgMsg {
        public Object[] args;
        public String pluginPath;

        public ArgMsg(String pluginPath, Object[] args) {
            this.args = args;
            this.pluginPath = pluginPath;
        }
    }
}
