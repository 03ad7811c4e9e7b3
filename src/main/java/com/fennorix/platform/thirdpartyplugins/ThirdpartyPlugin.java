package com.fennorix.platform.thirdpartyplugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennorix.CIL.system.IDisposable;
import com.fennorix.platform.entry.Application;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThirdpartyPlugin implements IDisposable
{

    private Object pluginInstance;
    private Method setActivityMethod;
    private Method onCreateMethod;

    @SuppressLint("NewApi")
    public ThirdpartyPlugin(Application application, String dexPath, String optimizedDirectory) throws ClassNotFoundException,
            IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        ClassLoader classloader = ClassLoader.getSystemClassLoader();
        // The parent is the system loader's parent, so plugin classes are not resolved through the
        // system loader.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, null, classloader.getParent());
        PackageManager packageManager = application.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
        // Only the first declared activity is used. With none, both methods stay null and invoke
        // throws a NullPointerException.
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            Class clazz = dexClassLoader.loadClass(packageInfo.activities[0].name);
            pluginInstance = clazz.getConstructor().newInstance();
            // getDeclaredMethod finds only methods the class declares itself. Inherited
            // setActivity or onCreate methods are not found.
            setActivityMethod = clazz.getDeclaredMethod("setActivity", new Class[] { Activity.class, Object[].class });
            setActivityMethod.setAccessible(true);

            onCreateMethod = clazz.getDeclaredMethod("onCreate", new Class[] { Bundle.class });
            onCreateMethod.setAccessible(true);
        }
    }

    /**
     * setActivity always runs before onCreate. The application is passed where an Activity
     * parameter is declared.
     */
    public void invoke(Application application, Bundle bundle, Object[] args) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        setActivityMethod.invoke(pluginInstance, application, args);
        onCreateMethod.invoke(pluginInstance, bundle);
    }

    @Override
    public void dispose() {
        pluginInstance = null;
        onCreateMethod = null;
        setActivityMethod = null;
    }
}
