package com.beldetro.android.caa.config;

import android.content.Context;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.utils.Logger;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetManager {
    private static final String TAG = AssetManager.class.getSimpleName();

    private final Context mContext;

    @Inject
    public AssetManager(@AppModule.ForApplication Context context) {
        mContext = context;
    }

    /**
     * Load a properties file contained in the assets. The properties are loaded without an encryption key.
     *
     * @param configFile the path of the properties file to load, relative to the assets directory
     * @return the loaded properties or null if the path is null or there was an error loading the properties file.
     */
    public EncryptedProperties loadProperties(String configFile) {
        if (configFile == null) {
            return null;
        }
        InputStream in = null;
        try {
            android.content.res.AssetManager assetManager = mContext.getResources().getAssets();
            EncryptedProperties ep = new EncryptedProperties(null);
            in = assetManager.open(configFile);
            ep.load(in);
            return ep;
        } catch (Exception e) {
            Logger.e(TAG, "Error loading properties file: " + configFile, e);
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        return null;
    }
}
